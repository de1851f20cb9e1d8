package com.bk.arts.vfx.effect;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/// Forward arc origins keep their real height but are centered on the actor's
/// heading line, at least 0.8 blocks ahead, so reciprocal left/right gestures
/// share the same base.
///
/// Ordinary arcs clamp pitch of the launch direction to ±20°.
/// Blade of Death alone clamps pitch to ±60°.
public final class ForwardArcAim {
    public static final float ORDINARY_PITCH_LIMIT = 20.0f;
    public static final float BLADE_OF_DEATH_PITCH_LIMIT = 60.0f;

    private ForwardArcAim() {
    }

    public static Vec3 centeredOrigin(Vec3 point, Vec3 actorCenter, Vec3 heading) {
        double horizontalLengthSqr = heading.f_82479_ * heading.f_82479_ + heading.f_82481_ * heading.f_82481_;
        // A vertical heading has no horizontal part, so the origin falls back to the actor's
        // column.
        if (horizontalLengthSqr < 1.0E-12) {
            return new Vec3(actorCenter.f_82479_, point.f_82480_, actorCenter.f_82481_);
        }
        // This is the projection parameter along heading, which need not be unit length. It is
        // floored so the origin sits at least 0.8 blocks ahead. For example, heading (1,0,0), an
        // actor at (0,0,0) and a point at (0.3, 5, 2) give (0.8, 5, 0).
        double along = Math.max(0.8 / Math.sqrt(horizontalLengthSqr),
                ((point.f_82479_ - actorCenter.f_82479_) * heading.f_82479_
                        + (point.f_82481_ - actorCenter.f_82481_) * heading.f_82481_) / horizontalLengthSqr);
        return new Vec3(actorCenter.f_82479_ + heading.f_82479_ * along,
                point.f_82480_,
                actorCenter.f_82481_ + heading.f_82481_ * along);
    }

    public static Vec3 frontOrigin(LivingEntity caster, Vec3 point) {
        // Pitch 0 keeps the heading level.
        return centeredOrigin(point, caster.m_20182_(), direction(caster.m_146908_(), 0.0f, false));
    }

    public static Vec3 direction(LivingEntity caster) {
        return direction(caster, false);
    }

    public static Vec3 direction(LivingEntity caster, boolean bladeOfDeath) {
        return direction(caster.m_146908_(), caster.m_146909_(), bladeOfDeath);
    }

    public static Vec3 direction(float yaw, float pitch, boolean bladeOfDeath) {
        float limit = bladeOfDeath
                ? BLADE_OF_DEATH_PITCH_LIMIT
                : ORDINARY_PITCH_LIMIT;
        // Non-finite angles fall back to 0, and pitch is clamped, so -75° becomes -20° on an
        // ordinary arc.
        float safeYaw = Float.isFinite(yaw) ? yaw : 0.0f;
        float safePitch = Float.isFinite(pitch)
                ? Math.max(-limit, Math.min(limit, pitch))
                : 0.0f;
        return Vec3.m_82498_(safePitch, safeYaw).m_82541_();
    }
}
