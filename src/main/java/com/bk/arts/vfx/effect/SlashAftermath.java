package com.bk.arts.vfx.effect;

/// Afterimage geometry of the slash aftermaths, in local space at unit size (no client classes,
/// so the server can read arc counts, lifetimes and bounds).
///
/// Each kind is a stack of flat arcs around the origin, symmetric about local +Z. Arc i is born
/// `stagger·i` ticks in, sweeps its angle over 4 ticks, then fades until the lifetime ends. Arcs
/// shrink inward by 14% each and stack 0.18 apart in height.
public final class SlashAftermath {
    public enum Kind { DESTINED_DEATH, WATERFOWL, WATERFOWL_FINISHER }

    public enum ParticleKind { AIR_STREAK, AIR_WISP, AIR_MOTE, DEATH_EMBER, DEATH_WISP }

    /** Receives one quad: a colour, per-corner alpha, the normal and the four corners in drawing order. */
    @FunctionalInterface
    public interface QuadSink {
        void accept(int rgb, float a0, float a1, float a2, float a3, double nx, double ny, double nz,
                    double x0, double y0, double z0, double x1, double y1, double z1,
                    double x2, double y2, double z2, double x3, double y3, double z3);
    }

    /** Receives one authored particle with a stable per-particle seed. */
    @FunctionalInterface
    public interface ParticleSink {
        void accept(ParticleKind particle, int id, double x, double y, double z, double vx, double vy, double vz);
    }

    private record Shape(int arcs, int lifetime, double radius, double width, int stagger, double sweep,
                         int colour, int shade) {}

    private static final int GROW = 4, SEGMENTS = 10;

    private SlashAftermath() {}

    /// Destined Death's outer arc matches its 4-block damage radius; the waterfowl kinds keep their
    /// own white shades, which the entity tint multiplies.
    private static Shape shape(Kind kind) {
        return switch (kind) {
            case DESTINED_DEATH -> new Shape(3, 24, 4.0, 0.5, 2, Math.toRadians(220), 0x9A1028, 0x3A0A18);
            case WATERFOWL -> new Shape(3, 16, 2.2, 0.28, 2, Math.toRadians(160), 0xFFFFFF, 0xDDEEFF);
            case WATERFOWL_FINISHER -> new Shape(5, 22, 3.0, 0.34, 2, Math.toRadians(200), 0xFFFFFF, 0xDDEEFF);
        };
    }

    public static int arcCount(Kind kind) {
        return shape(kind).arcs();
    }

    public static int lifetime(Kind kind) {
        return shape(kind).lifetime();
    }

    /** Outer edge of the outermost arc: waterfowl 2.2 + 0.14 = 2.34. */
    public static double boundsRadius(Kind kind) {
        Shape s = shape(kind);
        return s.radius() + s.width() / 2.0;
    }

    /** Arcs drawn at ageTicks as ribbons of quads, brighter toward the head and softer on the outer edge. */
    public static void emit(Kind kind, float ageTicks, float size, int arcs, QuadSink sink) {
        Shape s = shape(kind);
        for (int i = 0; i < Math.min(arcs, s.arcs()); i++) {
            float phase = ageTicks - i * s.stagger();
            if (phase < 0.0F) continue;
            float head = Math.min(1.0F, phase / GROW);
            // Fading starts when the sweep is done: an arc born at 2 in a 16-tick life fades over 10 ticks.
            float fade = Math.max(0.0F, Math.min(1.0F, 1.0F - (phase - GROW) / Math.max(1, s.lifetime() - i * s.stagger() - GROW)));
            if (fade <= 0.0F) continue;
            double r = s.radius() * (1.0 - 0.14 * i) * size, w = s.width() * size / 2.0, y = height(s, i) * size;
            int drawn = Math.max(1, (int) Math.ceil(SEGMENTS * head));
            for (int j = 0; j < drawn; j++) {
                double a = angle(s, i, head * j / drawn), b = angle(s, i, head * (j + 1) / drawn);
                float near = fade * (0.35F + 0.65F * j / drawn), far = fade * (0.35F + 0.65F * (j + 1) / drawn);
                sink.accept(i % 2 == 0 ? s.colour() : s.shade(), near, near * 0.6F, far * 0.6F, far, 0.0, 1.0, 0.0,
                        (r - w) * Math.sin(a), y, (r - w) * Math.cos(a), (r + w) * Math.sin(a), y, (r + w) * Math.cos(a),
                        (r + w) * Math.sin(b), y, (r + w) * Math.cos(b), (r - w) * Math.sin(b), y, (r - w) * Math.cos(b));
            }
        }
    }

    /// Particles for one whole tick: while an arc sweeps, streaks (embers) trail along its head and
    /// wisps and motes drift off it; every other tick while it fades, one wisp leaves a random
    /// point of it. Full density; the client thins them.
    public static void emitParticles(Kind kind, int age, float size, ParticleSink sink) {
        Shape s = shape(kind);
        boolean death = kind == Kind.DESTINED_DEATH;
        for (int i = 0; i < s.arcs(); i++) {
            int phase = age - i * s.stagger();
            if (phase < 0 || age >= s.lifetime()) continue;
            double r = s.radius() * (1.0 - 0.14 * i) * size, y = height(s, i) * size;
            int seed = ((kind.ordinal() * 31 + i) * 1009 + age) * 8;
            if (phase <= GROW) {
                double a = angle(s, i, Math.min(1.0, phase / (double) GROW));
                // The sweep's tangent: arcs alternate direction, so odd arcs run the other way.
                double turn = i % 2 == 0 ? 1.0 : -1.0, speed = 0.35 * size;
                for (int j = 0; j < 5; j++) {
                    ParticleKind particle = j < 2 ? (death ? ParticleKind.DEATH_EMBER : ParticleKind.AIR_STREAK)
                            : j < 4 ? (death ? ParticleKind.DEATH_WISP : ParticleKind.AIR_WISP)
                            : (death ? ParticleKind.DEATH_EMBER : ParticleKind.AIR_MOTE);
                    double at = a - turn * 0.08 * j, spread = (noise(seed + j) - 0.5) * 0.2 * size;
                    sink.accept(particle, seed + j, (r + spread) * Math.sin(at), y + spread, (r + spread) * Math.cos(at),
                            turn * speed * Math.cos(at), death ? 0.04 : 0.01, -turn * speed * Math.sin(at));
                }
            } else if (age % 2 == 0) {
                double at = angle(s, i, noise(seed));
                sink.accept(death ? ParticleKind.DEATH_WISP : ParticleKind.AIR_MOTE, seed, r * Math.sin(at), y,
                        r * Math.cos(at), 0.05 * size * Math.sin(at), 0.02, 0.05 * size * Math.cos(at));
            }
        }
    }

    /** Angle of a point at fraction t of arc i's sweep; even arcs run left to right, odd ones back. */
    private static double angle(Shape s, int i, double t) {
        return (i % 2 == 0 ? -1.0 : 1.0) * s.sweep() * (0.5 - t);
    }

    private static double height(Shape s, int i) {
        return 0.18 * (i - (s.arcs() - 1) / 2.0);
    }

    /** A fixed [0, 1) value per seed, so replayed ticks place particles identically. */
    private static double noise(int seed) {
        int h = seed * 0x9E3779B1;
        h ^= h >>> 15;
        h *= 0x85EBCA6B;
        h ^= h >>> 13;
        return (h >>> 8) / (double) (1 << 24);
    }
}
