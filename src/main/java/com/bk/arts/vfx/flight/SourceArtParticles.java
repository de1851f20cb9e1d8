/*
 * Spawns one-off particle bursts for source arts through the Flight helpers. charge places a
 * single drifting cloud near a point, while play reads a packet and chooses one of three fixed
 * layouts from its first float: a thundercloud shell with rays, a flat frost afterglow with flakes
 * and clouds, or a row of spew puffs with an afterglow. Both reset Flight.SIZE to 1 before
 * spawning.
 */
package com.bk.arts.vfx.flight;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/** Particle-only source-art events. */
public final class SourceArtParticles {

    private SourceArtParticles() {}

    public static void charge(Vec3 at, School school) {
        Flight.SIZE = 1f;
        RandomSource r = Flight.rnd();
        // Jitters the spawn point by up to 0.175 on each horizontal axis.
        Flight.spawn(Flight.family(SkillFx.spec(school, FlightSpec.Tier.MID, 1f, 12, 6), "cloud"),
                at.m_82520_((r.m_188500_() - 0.5) * 0.35, 0, (r.m_188500_() - 0.5) * 0.35),
                new Vec3(0, 0.012, 0), 0.35f, 8, FlightParticle.Course.CLOUD,
                FlightParticle.Fade.EARLY, 0);
    }

    public static void play(FlightPacket p) {
        // The kind is rounded from a float field; values other than 0, 1 or 2 spawn nothing.
        int kind = Math.round(p.f[0]);
        RandomSource r = Flight.rnd();
        Flight.SIZE = 1f;
        if (kind == 0) { // Thundercloud shell around the point, plus two rays.
            for (int i = 0; i < 12; i++) {
                double angle = r.m_188500_() * Math.PI * 2;
                // Points lie on a ring of radius 0.62 with a vertical spread of plus or minus
                // 0.775.
                Vec3 off = new Vec3(Math.cos(angle) * .62, (r.m_188500_() - .5) * 1.55, Math.sin(angle) * .62);
                Flight.spawn("thundercloud", p.at.m_82549_(off), new Vec3(0, .015, 0),
                        1f, 12, FlightParticle.Course.CLOUD, FlightParticle.Fade.EARLY, 0);
                // Only the first two shell points also get a ray, moving outward at 0.08 times the
                // offset.
                if (i < 2) Flight.spawn(Flight.family(p.spec, "ray"), p.at.m_82549_(off),
                        off.m_82490_(.08), .22f, 5, FlightParticle.Course.NONE,
                        FlightParticle.Fade.LATE, 0);
            }
        } else if (kind == 1) { // Flat frost afterglow on the ground, plus flakes and clouds.
            float radius = p.f[1];
            Flight.spawn("frost_afterglow", p.at.m_82520_(0, .012, 0), Vec3.f_82478_,
                    2f * radius, 21, FlightParticle.Course.NONE, FlightParticle.Fade.LATE,
                    FlightParticle.Mode.FLAT, new Vec3(0, 1, 0), 21, 0);
            for (int i = 0; i < 12; i++) {
                double angle = r.m_188500_() * Math.PI * 2;
                // Taking the square root of the uniform sample spreads points evenly over the
                // disc's area instead of bunching them at the centre.
                double distance = radius * .7 * Math.sqrt(r.m_188500_());
                Vec3 at = p.at.m_82520_(Math.cos(angle) * distance, .16, Math.sin(angle) * distance);
                // Indices 0, 3, 6 and 9 give four flakes and eight clouds.
                Flight.spawn(i % 3 == 0 ? "frost_flake" : "frost_cloud", at, new Vec3(0, .012, 0),
                        i % 3 == 0 ? .18f : .8f, 17, FlightParticle.Course.CLOUD,
                        FlightParticle.Fade.EARLY, 0);
            }
        } else if (kind == 2) { // Row of spew puffs plus a flat afterglow.
            for (int i = 0; i < 3; i++) {
                // Offsets of -0.2, 0 and 0.2 along the cross product of dir with up; a vertical
                // dir makes that product zero and stacks all three puffs.
                Vec3 off = p.dir.m_82537_(new Vec3(0, 1, 0)).m_82490_((i - 1) * .2);
                Flight.spawn(Flight.family(p.spec, "spew"), p.at.m_82549_(off),
                        new Vec3(0, .055, 0), .65f, 9, FlightParticle.Course.NONE,
                        FlightParticle.Fade.LATE, 0);
            }
            Flight.spawn(Flight.family(p.spec, "afterglow"), p.at, Vec3.f_82478_, 1f, 10,
                    FlightParticle.Course.NONE, FlightParticle.Fade.LATE, FlightParticle.Mode.FLAT,
                    new Vec3(0, 1, 0), 10, 0);
        }
    }
}
