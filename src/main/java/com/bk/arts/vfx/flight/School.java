package com.bk.arts.vfx.flight;

/**
 * The element a flight visual is drawn in. Names are load-bearing: they match the effect config's
 * school choices and lower-case into particle family names ({@code flight_fire_spew}).
 */
public enum School {
    FIRE(0xFFE9A0, 0xB32200),
    FROST(0xF2FBFF, 0x3F8FD8),
    LIGHTNING(0xFFFFE6, 0xE0B400),
    HOLY(0xFFFDF0, 0xE8B040),
    GLINT(0xE8F4FF, 0x3A5BD6),
    GRAVITY(0xE6DDFF, 0x5A2CA0),
    DARK(0x9A8CB0, 0x1A1030),
    BLOOD(0xFF9A9A, 0x7A0010),
    POISON(0xE4FFB0, 0x5A8A10),
    WIND(0xFFFFFF, 0x9FC8C0),
    DEATH(0xD8B0FF, 0x300050),
    FRENZY(0xFFF0A0, 0xD06000),
    VELVET(0xFFD0E8, 0x801848);

    /** Colour at stop 0, the hot core. */
    private final int core;
    /** Colour at stop 10, the deepest edge. */
    private final int deep;

    School(int core, int deep) {
        this.core = core;
        this.deep = deep;
    }

    /**
     * The 0xRRGGBB colour at a point of this school's ramp, 0 (core) to 10 (edge), clamped. Each
     * channel is blended on its own: FIRE at stop 5 is halfway, 0xD98650.
     */
    public int stop(double at) {
        double t = Math.max(0.0, Math.min(1.0, at / 10.0));
        int rgb = 0;
        for (int shift = 16; shift >= 0; shift -= 8) {
            int a = core >> shift & 0xFF, b = deep >> shift & 0xFF;
            rgb |= (int) Math.round(a + (b - a) * t) << shift;
        }
        return rgb;
    }
}
