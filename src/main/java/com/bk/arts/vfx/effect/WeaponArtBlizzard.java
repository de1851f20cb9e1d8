package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightSpec;
import com.bk.arts.vfx.flight.School;
import com.bk.arts.vfx.flight.SkillFx;

import java.util.function.BiConsumer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/// A standing blizzard: a 3-block-radius, 2.5-high column of frost at a fixed point that strikes
/// everyone inside every hitEveryTicks ticks. Zero damage shows the storm only.
public final class WeaponArtBlizzard {
    private static final float RADIUS = 3.0F, HEIGHT = 2.5F;
    /** Motes per tick the client storm emits at full strength (BlizzardFlight allows 1..48). */
    private static final int DENSITY = 24;

    private WeaponArtBlizzard() {}

    public static void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage, int durationTicks,
                            int hitEveryTicks, int soundClass, BiConsumer<LivingEntity, Vec3> onHit) {
        int duration = Math.max(1, Math.min(1200, durationTicks));
        FlightSpec spec = SkillFx.spec(School.FROST, FlightSpec.Tier.MID, 1.0F, 12, 6);
        FlightPacket.send(level, new FlightPacket(FlightPacket.Kind.BLIZZARD, spec, at, new Vec3(0.0, 1.0, 0.0), 0,
                duration, RADIUS, HEIGHT, DENSITY, soundClass));
        if (damage > 0.0F) EffectTicker.add(new Storm(level, caster, at, damage, duration,
                Math.max(1, hitEveryTicks), onHit));
    }

    private static final class Storm implements TickingEffect {
        final ServerLevel level; final LivingEntity caster; final Vec3 at; final float damage;
        final int duration, every; final BiConsumer<LivingEntity, Vec3> onHit;
        int age;

        Storm(ServerLevel level, LivingEntity caster, Vec3 at, float damage, int duration, int every,
              BiConsumer<LivingEntity, Vec3> onHit) {
            this.level = level; this.caster = caster; this.at = at; this.damage = damage;
            this.duration = duration; this.every = every; this.onHit = onHit;
        }

        @Override public boolean tick() {
            if (!caster.m_6084_() || caster.m_9236_() != level || age >= duration) return true;
            // Strikes on ages 0, every, 2·every ...: a 100-tick storm striking every 20 hits 5 times.
            if (age++ % every != 0) return false;
            DamageSource source = Bursts.damage(caster);
            AABB column = new AABB(at.f_82479_ - RADIUS, at.f_82480_, at.f_82481_ - RADIUS,
                    at.f_82479_ + RADIUS, at.f_82480_ + HEIGHT, at.f_82481_ + RADIUS);
            for (LivingEntity target : Bursts.targets(level, caster, at, RADIUS + HEIGHT)) {
                AABB box = target.m_20191_();
                // Inside the column: the box reaches within RADIUS of the centre line and overlaps its height.
                double dx = Math.max(box.f_82288_ - at.f_82479_, Math.max(0.0, at.f_82479_ - box.f_82291_));
                double dz = Math.max(box.f_82290_ - at.f_82481_, Math.max(0.0, at.f_82481_ - box.f_82293_));
                if (!box.m_82381_(column) || dx * dx + dz * dz > RADIUS * RADIUS) continue;
                target.f_19802_ = 0;
                if (target.m_6469_(source, damage) && onHit != null) onHit.accept(target, at);
            }
            return false;
        }
    }
}
