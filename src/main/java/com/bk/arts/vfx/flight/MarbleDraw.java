package com.bk.arts.vfx.flight;

import com.bk.arts.vfx.flight.FlightParticle.Course;
import com.bk.arts.vfx.flight.FlightParticle.Fade;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Ghosts: what a dissolved body leaves, a faint cloud rising from the spot for a few more ticks. */
@OnlyIn(Dist.CLIENT)
public final class MarbleDraw {
    private MarbleDraw() {}

    private static final class Ghost {
        final FlightSpec spec;
        final Vec3 at;
        final int ticks;
        int left;

        Ghost(FlightSpec spec, Vec3 at, int ticks) {
            this.spec = spec;
            this.at = at;
            this.ticks = ticks;
            this.left = ticks;
        }
    }

    private static final List<Ghost> GHOSTS = new ArrayList<>();

    static void ghost(FlightSpec spec, Vec3 at, int ticks) {
        GHOSTS.add(new Ghost(spec, at, ticks));
    }

    /** One puff per ghost a tick, smaller as it runs out: 8 ticks go from 0.3 to 0.04. */
    public static void tickGhosts() {
        GHOSTS.removeIf(ghost -> {
            Flight.spawn(Flight.family(ghost.spec, "cloud"), ghost.at.m_82549_(Flight.jitter(0.15)),
                    new Vec3(0.0, 0.02, 0.0), 0.3F * ghost.left / ghost.ticks, 8, Course.CLOUD, Fade.EARLY, 0);
            return --ghost.left <= 0;
        });
    }

    public static void clearGhosts() {
        GHOSTS.clear();
    }
}
