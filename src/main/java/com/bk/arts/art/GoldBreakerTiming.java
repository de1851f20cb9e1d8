package com.bk.arts.art;

/**
 * Gold Breaker leaps, then lands: the landing stage cuts into the airborne clip at its strike
 * moment instead of waiting for the clip's end, and the landing explosion lands ahead of the caster.
 */
public final class GoldBreakerTiming {
    private static final String AIRBORNE = "biped_weapon_skill_gold_breaker_attack1";
    private static final String LANDING = "biped_weapon_skill_gold_breaker_attack1_end";
    /** Seconds into the 1.2 s airborne clip when the blade comes down. */
    private static final double STRIKE = 0.8D;
    /** The landing clip's explosion event. */
    private static final int EXPLOSION_EVENT = 12;

    private GoldBreakerTiming() {}

    public static boolean shouldStrike(String clipId, double elapsedSeconds) {
        return AIRBORNE.equals(clipId) && elapsedSeconds >= STRIKE;
    }

    public static boolean accepts(String clipId, int sourceEvent) {
        return LANDING.equals(clipId) && sourceEvent == EXPLOSION_EVENT;
    }
}
