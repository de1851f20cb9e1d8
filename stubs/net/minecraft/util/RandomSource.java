// Stand-in for Minecraft's RandomSource (1.20.1, SRG names), over java.util.Random.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /**
     * Wraps java.util.Random; Minecraft instead returns a uniquely seeded LegacyRandomSource.
     */
    static RandomSource m_216327_() {
        Random random = new Random();
        return new RandomSource() {
            @Override public boolean m_188499_() { return random.nextBoolean(); }

            @Override public double m_188500_() { return random.nextDouble(); }

            @Override public float m_188501_() { return random.nextFloat(); }

            @Override public int m_188502_() { return random.nextInt(); }

            @Override public int m_188503_(int bound) { return random.nextInt(bound); }

            @Override public double m_188583_() { return random.nextGaussian(); }
        };
    }

    boolean m_188499_();

    double m_188500_();

    float m_188501_();

    int m_188502_();

    int m_188503_(int bound);

    double m_188583_();
}
