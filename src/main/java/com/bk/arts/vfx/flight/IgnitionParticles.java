package com.bk.arts.vfx.flight;

import com.bk.arts.vfx.flight.FlightParticle.Course;
import com.bk.arts.vfx.flight.FlightParticle.Fade;
import com.bk.arts.vfx.flight.FlightParticle.Mode;

import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** The ignition seed's smoulder and the frozen ground under a frost ignition pillar. */
@OnlyIn(Dist.CLIENT)
public final class IgnitionParticles {
    private IgnitionParticles() {}

    /** Refreshed every other tick by the server: two licks, the second a tick late, and a spark. */
    public static void seed(FlightSpec spec, Vec3 at) {
        for (int i = 0; i < 2; i++)
            Flight.spawn(Flight.family(spec, "spew"), at.m_82549_(Flight.jitter(0.12).m_82542_(1.0, 0.0, 1.0)),
                    new Vec3(0.0, 0.03, 0.0), 0.25F * Flight.vary(), 6, Course.NONE, Fade.LATE, i);
        Flight.spawn(Flight.family(spec, "ray"), at, Flight.jitter(0.05).m_82520_(0.0, 0.08, 0.0), 0.12F, 4,
                Course.NONE, Fade.LATE, 0);
    }

    /** A frost disc lasting as long as the pillar, with flakes settling on it one after another. */
    public static void frozenGround(FlightSpec spec, Vec3 at, int ticks) {
        Vec3 up = new Vec3(0.0, 1.0, 0.0);
        Flight.spawn("frost_afterglow", at.m_82520_(0.0, 0.015, 0.0), Vec3.f_82478_, 1.6F * spec.length(), ticks,
                Course.NONE, Fade.LATE, Mode.FLAT, up, 4, 0);
        for (int i = 0; i < 6; i++)
            Flight.spawn("frost_flake", at.m_82549_(Flight.jitter(0.7).m_82542_(1.0, 0.0, 1.0)).m_82520_(0.0,
                    0.4 + 0.6 * Flight.rnd().m_188500_(), 0.0), up.m_82490_(-0.02), 0.12F, 20, Course.NONE,
                    Fade.LATE, 2 * i);
    }
}
