/*
 * Plays an explosion on the client by setting the shared Flight.emissionDensity for the duration
 * of the call, checking whether the point sits on a floor, and passing the size-scaled spec to
 * Flight.landing.
 */
package com.bk.arts.vfx.flight;

import com.bk.arts.vfx.effect.ExplosionSize;

import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-side playback of explosion visuals.
 */
@OnlyIn(Dist.CLIENT)
public final class ExplosionVisual {

    private ExplosionVisual() {}

    /** Play one local detonation at full emission density. */
    public static void play(
            final FlightSpec visual,
            final Vec3 at,
            final Vec3 dir,
            final ExplosionSize size
    ) {
        play(visual, at, dir, size, 1.0F);
    }

    /** Play a local detonation with the given emission density. */
    public static void play(
            final FlightSpec visual,
            final Vec3 at,
            final Vec3 dir,
            final ExplosionSize size,
            final float density
    ) {
        // The old density is restored in finally, so an exception during playback cannot leave the
        // shared value changed.
        final float previous = Flight.emissionDensity;
        Flight.emissionDensity = density;
        try {
            final Vec3 normal = Flight.surface(at, dir);
            // Probes 0.05 against the vector from Flight.surface, and the result picks the surface
            // mode that visualSpec receives.
            final boolean grounded = Flight.onFloor(at.m_82546_(normal.m_82490_(0.05D)));
            Flight.landing(ExplosionFx.visualSpec(visual, size, grounded), at, dir, false, 4);
        } finally {
            Flight.emissionDensity = previous;
        }
    }
}
