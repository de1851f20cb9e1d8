// Stand-in for Iron's Spells' AnimationHolder: the caster animation a spell plays.
package io.redspace.ironsspellbooks.api.util;

public class AnimationHolder {
    private static final AnimationHolder NONE = new AnimationHolder();

    public static AnimationHolder none() { return NONE; }
}
