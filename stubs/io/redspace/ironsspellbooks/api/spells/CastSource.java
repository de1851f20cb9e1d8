// Stand-in for Iron's Spells' CastSource.
package io.redspace.ironsspellbooks.api.spells;

public enum CastSource { SPELLBOOK, SCROLL }
