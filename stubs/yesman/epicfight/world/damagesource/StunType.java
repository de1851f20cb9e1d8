// Stand-in for Epic Fight's StunType: the hit reactions a stun can play.
package yesman.epicfight.world.damagesource;

public enum StunType { NONE, SHORT, LONG }
