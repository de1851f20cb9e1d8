/*
 * Server-side entry point for explosions: burst first sends the visual to clients through
 * FlightPacket.explosion and then damages targets within the size's radius. The shorter overloads
 * pass no callback and a density of 1. visualSpec turns an ExplosionSize into a FlightSpec whose
 * length is in ground-ring units, and ExplosionVisual uses it during client playback.
 */
package com.bk.arts.vfx.flight;

import com.bk.arts.vfx.effect.Bursts;
import com.bk.arts.vfx.effect.ExplosionSize;

import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Explosion release: sends the visual to clients and applies the area damage.
 */
public final class ExplosionFx {

    private ExplosionFx() {}

    /**
     * Show a release and apply the caster's damage to everything in range.
     */
    public static void burst(
            final ServerLevel level,
            final LivingEntity caster,
            final FlightSpec visual,
            final Vec3 at,
            final Vec3 direction,
            final ExplosionSize size,
            final float damage
    ) {
        burst(level, caster, visual, at, direction, size, damage, null);
    }

    /** Same release with an optional callback for each target that was actually hurt. */
    public static void burst(
            final ServerLevel level,
            final LivingEntity caster,
            final FlightSpec visual,
            final Vec3 at,
            final Vec3 direction,
            final ExplosionSize size,
            final float damage,
            final Consumer<LivingEntity> onSuccessfulHit
    ) {
        burst(level, caster, visual, at, direction, size, damage, onSuccessfulHit, 1.0F);
    }

    /**
     * Same release with a given emission density for the visual.
     */
    public static void burst(
            final ServerLevel level,
            final LivingEntity caster,
            final FlightSpec visual,
            final Vec3 at,
            final Vec3 direction,
            final ExplosionSize size,
            final float damage,
            final Consumer<LivingEntity> onSuccessfulHit,
            final float density
    ) {
        Objects.requireNonNull(level, "level");
        Objects.requireNonNull(caster, "caster");
        Objects.requireNonNull(at, "at");
        Objects.requireNonNull(direction, "direction");
        Objects.requireNonNull(size, "size");
        // The spec is checked before any packet is sent, so a null visual throws
        // IllegalArgumentException and nothing is shown or damaged.
        requireSupported(visual);
        FlightPacket.explosion(level, visual, at, direction, size, density);
        // Zero or negative damage still shows the visual but hurts nobody.
        if (damage <= 0.0F) {
            return;
        }
        // Without a callback Bursts.hit applies the damage. With one, each target is hurt
        // separately so the callback runs only for hits that landed.
        if (onSuccessfulHit == null) {
            Bursts.hit(level, caster, at, size.radius(), damage);
            return;
        }
        final DamageSource source = Bursts.damage(caster);
        for (final LivingEntity victim : Bursts.targets(level, caster, at, size.radius())) {
            victim.f_19802_ = 0;
            if (victim.m_6469_(source, damage)) {
                onSuccessfulHit.accept(victim);
            }
        }
    }

    /** Any non-null visual spec can be shown. */
    public static boolean supports(final FlightSpec visual) {
        return visual != null;
    }

    private static void requireSupported(final FlightSpec visual) {
        if (!supports(visual)) {
            throw new IllegalArgumentException("Missing explosion visual");
        }
    }

    /** World width supplied for every point of the ground ring's path length. */
    public static float ringWidthPerL(final FlightSpec visual, final boolean surface) {
        requireSupported(visual);
        return 2.2F;
    }

    /** Translate an absolute blast size into the ground ring's path units. */
    public static FlightSpec visualSpec(
            final FlightSpec visual,
            final ExplosionSize size,
            final boolean surface
    ) {
        Objects.requireNonNull(size, "size");
        // The length is the diameter divided by 2.2, so a diameter of 6.6 gives a length of 3.
        final float length = size.diameter() / ringWidthPerL(visual, surface);
        // Shock is weakened more as the length grows, up to a length of 2.4. A length of 1.2
        // divides shock by 1.125, and any length of 2.4 or more divides it by 1.25.
        final float shock = visual.shock() / (1.0F + 0.25F * Math.min(1.0F, length / 2.4F));
        // Copies every other field as it is, and always fixes the last two arguments to true and
        // 1.0.
        return new FlightSpec(
                visual.school(), visual.tier(), length, visual.bodyL(), visual.ribbonWidth(), visual.ribbon(),
                visual.trail(), visual.burst(), visual.rays(), visual.smokeMul(), visual.pool(),
                visual.pillar(), shock, visual.afterburn(), visual.shatter(), visual.figure(),
                visual.tilt(), visual.roll(), visual.sideStretch(), visual.streak(), true, 1.0F
        );
    }

}
