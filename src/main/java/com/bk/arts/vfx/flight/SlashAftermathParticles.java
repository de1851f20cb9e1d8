/*
 * Drives the client-side particles for slash aftermath effects, once per game tick for each
 * VfxEntity whose style enables aftermath. Per-entity counters in STATES persist across ticks;
 * each age step asks SlashAftermath.emitParticles for its particles, thins them by a scale factor,
 * rotates each offset and velocity by the entity's roll and yaw, and hands them to
 * AirParticles.spawn.
 */
package com.bk.arts.vfx.flight;

import com.bk.arts.vfx.effect.SlashAftermath;
import com.bk.arts.vfx.entity.VfxEntity;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class SlashAftermathParticles {
    private SlashAftermathParticles() {}

    /**
     * Weak keys let entries vanish once an entity is no longer referenced elsewhere; entries are
     * also removed explicitly when the age leaves the lifetime.
     */
    private static final Map<VfxEntity, EmissionState> STATES = new WeakHashMap<>();

    private static final class EmissionState {
        int lastAge = -1;
        final int[] authored = new int[SlashAftermath.ParticleKind.values().length];
        final int[] emitted = new int[SlashAftermath.ParticleKind.values().length];
    }

    public static void tick(VfxEntity entity) {
        if (!(entity.m_9236_() instanceof ClientLevel level)) return;
        if (!entity.getStyle().aftermath()) return;
        int age = (int) entity.getAge(0f);
        if (age < 0 || age >= entity.getLifetime()) {
            STATES.remove(entity);
            return;
        }
        EmissionState state = STATES.computeIfAbsent(entity, ignored -> new EmissionState());
        // The age is truncated to whole ticks, so repeated calls within one tick emit nothing
        // further.
        if (state.lastAge == age) return;
        state.lastAge = age;

        Minecraft mc = Minecraft.m_91087_();
        // lastAge is already updated here, so an age skipped by this 64-block squared-distance
        // cull is never retried, and its authored counts are not advanced.
        if (entity.m_20182_().m_82557_(mc.f_91063_.m_109153_().m_90583_()) > 64.0 * 64.0) return;

        float size = Math.max(0f, Math.min(2f, entity.getFrom()));
        float fade = Math.max(0f, Math.min(1f, entity.getIntensity()));
        if (!Float.isFinite(size) || size <= 0f || !Float.isFinite(fade) || fade <= 0f) return;
        SlashAftermath.Kind kind = kind(entity);
        boolean halved = Flight.halved.getAsBoolean();
        // Example: the third authored AIR_STREAK gives round(3 * 0.35) = 1, raised to the floor of
        // 2, so two have been emitted by then.
        double scale = 0.35 * (halved ? 0.5 : 1.0);
        int floor = halved ? 1 : 2;
        float yaw = (float) Math.toRadians(entity.getYaw());
        float roll = (float) Math.toRadians(entity.getRoll());
        Vec3 base = entity.m_20182_();
        SlashAftermath.emitParticles(kind, age, size, (particle, id, x, y, z, vx, vy, vz) -> {
            boolean hasFloor = particle == SlashAftermath.ParticleKind.AIR_STREAK
                    || particle == SlashAftermath.ParticleKind.DEATH_EMBER;
            int ordinal = particle.ordinal();
            // Counts every particle the effect asks for, spawned or not; the target is derived
            // from this running total.
            int authoredValue = ++state.authored[ordinal];
            int target = Math.max(hasFloor ? floor : 0, (int) Math.round(authoredValue * scale));
            if (state.emitted[ordinal] >= target) return;
            Vec3 position = new Vec3(x, y, z).m_82535_(-roll).m_82524_(yaw).m_82549_(base);
            Vec3 direction = new Vec3(vx, vy, vz).m_82535_(-roll).m_82524_(yaw);
            // emitted only advances on a successful spawn, so a refused particle is retried on the
            // next authored one of that kind.
            if (AirParticles.spawn(particle, level, position, direction, id, size, fade)) {
                state.emitted[ordinal]++;
            }
        });
    }

    private static SlashAftermath.Kind kind(VfxEntity entity) {
        return switch (entity.getStyle()) {
            case WATERFOWL_AFTERMATH -> SlashAftermath.Kind.WATERFOWL;
            case WATERFOWL_FINISHER -> SlashAftermath.Kind.WATERFOWL_FINISHER;
            // Any other style falls back to the DESTINED_DEATH pattern.
            default -> SlashAftermath.Kind.DESTINED_DEATH;
        };
    }
}
