package com.bk.arts.vfx.flight;

/**
 * A flight visual's recipe: which school draws it and how big each part is. Lengths are in blocks,
 * counts are particles; the factories fill the parts a caller does not name with neutral values.
 *
 * @param length      overall length (a landing's ring reach; an explosion's ring path length)
 * @param bodyL       length of a travelling body (a spear's head, a crescent's span)
 * @param ribbonWidth ribbon width of a crescent (0 for a spear)
 * @param ribbon      points along a crescent's ribbon (0 draws a spear)
 * @param trail       wake particles per tick behind a travelling body
 * @param burst       puffs in a landing or hand burst
 * @param rays        streaks in a burst
 * @param smokeMul    smoke puffs relative to the default three
 * @param pool        extra radius of the ground afterglow
 * @param pillar      height of the column a landing raises (0 for none)
 * @param shock       how fast a landing's rings leave (ring speed grows 0.08 per unit)
 * @param afterburn   embers a landing leaves rising
 * @param shatter     chips a landing throws
 * @param figure      ring layers per shock wave
 * @param tilt        crescent tilt about its heading, radians
 * @param roll        crescent roll, radians
 * @param sideStretch sideways stretch of a burst
 * @param streak      length factor of ray streaks
 * @param surface     whether the ring may hug a surface
 * @param size        global draw scale
 */
public record FlightSpec(School school, Tier tier, float length, float bodyL, float ribbonWidth, int ribbon,
        float trail, int burst, int rays, float smokeMul, float pool, float pillar, float shock, float afterburn,
        float shatter, int figure, float tilt, float roll, float sideStretch, float streak, boolean surface,
        float size) {

    /** Emission weight; every visual draws at MID, the full particle count. */
    public enum Tier { MID }

    /** A burst-and-wake visual: (school, tier, length, bodyL, ribbon, trail, burst, rays). */
    public static FlightSpec of(School school, Tier tier, float length, float bodyL, int ribbon, float trail,
                                int burst, int rays) {
        return arc(school, tier, length, bodyL, 0.0F, ribbon, trail, burst, rays, 0.0F);
    }

    /** A crescent: as {@link #of} with a ribbon width and a roll in radians. */
    public static FlightSpec arc(School school, Tier tier, float length, float bodyL, float ribbonWidth,
                                 int ribbon, float trail, int burst, int rays, float roll) {
        return new FlightSpec(school, tier, length, bodyL, ribbonWidth, ribbon, trail, burst, rays, 1.0F, 0.0F,
                0.0F, 1.0F, 0.0F, 0.0F, 1, 0.0F, roll, 1.0F, 1.0F, false, 1.0F);
    }
}
