package com.bk.arts.vfx.effect;

/// Blast size by level: each level adds 3.3 blocks of diameter, so level 1 (the default) is 6.6
/// across with a 3.3 radius, and level 3 is 13.2 across. The level is what travels to clients.
public record ExplosionSize(int level, float diameter) {
    private static final int MAX_LEVEL = 3;

    /// Out-of-range levels are clamped, not refused: clients rebuild sizes from packet floats.
    public static ExplosionSize fromLevel(int level) {
        int clamped = Math.max(0, Math.min(MAX_LEVEL, level));
        return new ExplosionSize(clamped, 3.3F * (clamped + 1));
    }

    public double radius() {
        return diameter / 2.0;
    }
}
