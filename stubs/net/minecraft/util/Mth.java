// Stand-in for Minecraft's Mth (1.20.1, SRG names).
package net.minecraft.util;

public class Mth {
    public static double m_14008_(double v, double min, double max) { return v < min ? min : Math.min(v, max); }

    public static float m_14036_(float v, float min, float max) { return v < min ? min : Math.min(v, max); }

    public static float m_14031_(float radians) { return (float) Math.sin(radians); }

    public static float m_14089_(float radians) { return (float) Math.cos(radians); }

    /// lerp(delta, start, end).
    public static double m_14139_(double delta, double start, double end) { return start + delta * (end - start); }

    /// clampedLerp(start, end, delta): start below 0, end above 1.
    public static float m_144920_(float start, float end, float delta) {
        return delta < 0 ? start : delta > 1 ? end : start + delta * (end - start);
    }
}
