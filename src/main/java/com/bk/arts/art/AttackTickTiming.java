package com.bk.arts.art;

/**
 * Epic Fight advances an animation 0.05 s per tick, so an attack window opens and closes on the
 * first tick at or after its clip time: 0.23 s opens at 0.25 s. The small tolerance keeps a time
 * already on the grid there, since 0.7 / 0.05 is 13.999... in double arithmetic.
 */
public final class AttackTickTiming {
    private static final double TICK = 0.05D, TOLERANCE = 1.0E-6D;

    private AttackTickTiming() {}

    public static double open(double seconds) {
        return Math.ceil(seconds / TICK - TOLERANCE) * TICK;
    }

    public static double close(double seconds) {
        return open(seconds);
    }
}
