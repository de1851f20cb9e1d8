package com.bk.arts.vfx.flight;

/** Preset flight specs for skills. A weapon without an element (a null school) draws as GLINT. */
public final class SkillFx {
    private SkillFx() {}

    /** A skill's visual in its school: scale is the length, the body half of it, with a light wake. */
    public static FlightSpec spec(School school, FlightSpec.Tier tier, float scale, int burst, int rays) {
        return FlightSpec.of(orGlint(school), tier, scale, 0.5F * scale, 0, 2.0F, burst, rays);
    }

    /** The thrown projectile ("pebble"): a spear head 1.2 long with a dense wake. */
    public static FlightSpec spear(School school) {
        return FlightSpec.of(orGlint(school), FlightSpec.Tier.MID, 1.0F, 1.2F, 0, 3.0F, 10, 4);
    }

    /** The spear thrown from a weapon; heavy makes it half again as long, with a fuller landing. */
    public static FlightSpec weaponSpearSpec(School school, boolean heavy) {
        float k = heavy ? 1.5F : 1.0F;
        return FlightSpec.of(orGlint(school), FlightSpec.Tier.MID, k, 1.2F * k, 0, 3.0F, Math.round(10 * k), 4);
    }

    private static School orGlint(School school) {
        return school == null ? School.GLINT : school;
    }
}
