package com.bk.arts.vfx.flight;

import com.bk.arts.vfx.flight.FlightParticle.Course;
import com.bk.arts.vfx.flight.FlightParticle.Fade;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** One Redmanes flame lane segment, sent every other tick, so each draw fills two ticks. */
@OnlyIn(Dist.CLIENT)
public final class RedmanesFlight {
    private RedmanesFlight() {}

    /**
     * Flames along at → at + span leaning down the lane, three a block, the far half a tick late;
     * now and then a puff of smoke at the head. A 2-block segment gives 6 tongues.
     */
    public static void draw(Vec3 at, Vec3 span, Vec3 lane) {
        RandomSource random = Flight.rnd();
        int n = Math.max(1, (int) Math.ceil(span.m_82553_() * 3.0));
        for (int i = 0; i < n; i++)
            Flight.spawn(i % 2 == 0 ? "fire_flame" : "flight_fire_spew",
                    at.m_82549_(span.m_82490_((i + random.m_188500_()) / n)),
                    lane.m_82490_(0.06).m_82520_(0.0, 0.03, 0.0), Flight.wakeWidth(0.4F, random), 8,
                    Course.FLAMING_STRIKE, Fade.LATE, 2 * i / n);
        if (random.m_188503_(3) == 0)
            Flight.spawn("fire_smoke", at.m_82549_(span), new Vec3(0.0, 0.02, 0.0), 0.5F * Flight.vary(), 16,
                    Course.SMOKE, Fade.LATE, 1);
    }
}
