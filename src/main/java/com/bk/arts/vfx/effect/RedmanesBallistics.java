package com.bk.arts.vfx.effect;

/// Closed-form flight of the sixteen Redmanes fire lanes over 0..1.22 s. Both distance and lift
/// are 0 at t = 0, so every lane starts exactly at the origin.
public final class RedmanesBallistics {
    /** Half the fan's spread: lanes span -40° to +40° around the caster's heading. */
    private static final double SPREAD = Math.toRadians(40.0);
    private static final double SPEED = 14.0, DRAG = 1.2, RISE = 0.6;

    private RedmanesBallistics() {}

    /// Lane yaw in radians, evenly spaced: lane 0 is -40°, lane 15 is +40°, lanes 7 and 8 sit
    /// about 2.7° either side of straight ahead.
    public static double yaw(int lane) {
        return -SPREAD + 2.0 * SPREAD * lane / 15.0;
    }

    /// Distance along the lane with drag: 14·(1 - e^(-1.2t))/1.2, about 8.97 blocks at 1.22 s.
    public static double distance(double seconds) {
        return SPEED * (1.0 - Math.exp(-DRAG * seconds)) / DRAG;
    }

    /// Flames climb as they slow: 0.6·t², about 0.89 blocks at 1.22 s.
    public static double lift(double seconds) {
        return RISE * seconds * seconds;
    }
}
