/*
 * Runs a ticking fire attack of sixteen lanes that spread out from a point in front of the caster.
 * cast() checks the inputs and registers an instance with EffectTicker. The constructor fixes each
 * lane's direction around the flattened forward vector, tilted 3 degrees down. Each tick advances
 * every open lane from the previous time to the current time along the RedmanesBallistics distance
 * and lift curves. A lane stops at its first block, and living targets crossed by a segment are
 * damaged at most once per cast. The effect ends at 1.22 seconds, or earlier if the caster is
 * removed or changes level.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.ReviewedFireSounds;
import com.bk.arts.vfx.VfxPoise;
import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightSpec;
import com.bk.arts.vfx.flight.School;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Sixteen fire lanes fanned out from the caster. Each lane follows the
 * closed-form path of RedmanesBallistics and stops at the first block it hits.
 */
public final class RedmanesFire implements TickingEffect {
    private static final FlightSpec VISUAL = FlightSpec.of(
            School.FIRE, FlightSpec.Tier.MID, 1.0F, 1.0F, 0, 0.0F, 0, 0);
    private final ServerLevel level;
    private final LivingEntity caster;
    private final Vec3 origin;
    /**
     * All three arrays are indexed by lane 0 to 15 and must keep the same length, since tick()
     * loops over directions.length.
     */
    private final Vec3[] directions = new Vec3[16];
    private final boolean[] blocked = new boolean[16];
    private final Vec3[] visualPrevious = new Vec3[16];
    /**
     * One set is shared by all lanes, so a target crossed by several lanes is still damaged only
     * once per cast.
     */
    private final Set<UUID> hit = new HashSet<>();
    private final float damage;
    private final EffectCombatProfile profile;
    private int age;
    private boolean impactSound;

    private RedmanesFire(ServerLevel level, LivingEntity caster, Vec3 origin,
                         Vec3 forward, float damage, EffectCombatProfile profile) {
        this.level = level;
        this.caster = caster;
        this.origin = origin;
        this.damage = damage;
        this.profile = profile;
        // forward is flattened and normalised, and side is its cross product with straight up.
        // Both are unit length and perpendicular, so every lane direction is unit length. For
        // example, yaw 0 gives about 0.9986 along horizontal and -0.052 vertically.
        Vec3 horizontal = new Vec3(forward.f_82479_, 0.0D, forward.f_82481_).m_82541_();
        Vec3 side = horizontal.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
        double frontPitch = Math.toRadians(-3.0D);
        for (int i = 0; i < directions.length; i++) {
            double yaw = RedmanesBallistics.yaw(i);
            visualPrevious[i] = origin;
            directions[i] = horizontal.m_82490_(Math.cos(yaw) * Math.cos(frontPitch))
                    .m_82549_(side.m_82490_(Math.sin(yaw) * Math.cos(frontPitch)))
                    .m_82520_(0.0D, Math.sin(frontPitch), 0.0D);
        }
        ReviewedFireSounds.swing(level, origin);
    }

    public static void cast(ServerLevel level, LivingEntity caster, Vec3 origin,
                            Vec3 forward, float damage, EffectCombatProfile profile) {
        // A missing level or caster, or a caster in another level, is ignored silently. Bad
        // numbers throw instead: a non-finite vector, a forward with almost no horizontal part (x²
        // + z² below 1e-8, which could not be normalised), or damage that is non-finite or
        // negative.
        if (level == null || caster == null || caster.m_9236_() != level)
            return;
        if (!Double.isFinite(origin.m_82556_()) || !Double.isFinite(forward.m_82556_())
                || forward.f_82479_ * forward.f_82479_
                + forward.f_82481_ * forward.f_82481_ < 1.0E-8D
                || !Float.isFinite(damage) || damage < 0.0F)
            throw new IllegalArgumentException("Invalid Redmanes cast");
        origin = ForwardArcAim.frontOrigin(caster, origin);
        EffectTicker.add(new RedmanesFire(level, caster, origin, forward, damage, profile));
    }

    /**
     * The lane position after the given seconds is origin + direction × distance(s), raised by
     * lift(s).
     */
    private Vec3 point(int index, double seconds) {
        return origin.m_82549_(directions[index]
                .m_82490_(RedmanesBallistics.distance(seconds)))
                .m_82520_(0.0D, RedmanesBallistics.lift(seconds), 0.0D);
    }

    @Override
    public boolean tick() {
        if (caster.m_213877_() || caster.m_9236_() != level) return true;
        // Ticks become seconds at 20 per second, and current is capped at 1.22. At age 24 the
        // segment runs from 1.20 to 1.22, and tick() then returns true.
        double previous = age / 20.0D;
        double current = Math.min(++age / 20.0D, 1.22D);
        if (previous >= 1.22D) return true;

        for (int i = 0; i < directions.length; i++) {
            if (blocked[i]) continue;
            Vec3 start = point(i, previous), end = point(i, current);
            BlockHitResult block = level.m_45547_(
                    new ClipContext(start, end,
                            ClipContext.Block.COLLIDER,
                            ClipContext.Fluid.NONE, caster));
            // The segment is cut short at the block and the lane is closed for all later ticks.
            if (block.m_6662_() != HitResult.Type.MISS) {
                end = block.m_82450_();
                blocked[i] = true;
            }
            // With zero damage, no entity is searched, but the visuals still play.
            if (damage > 0.0F) {
                for (LivingEntity target : level.m_6443_(LivingEntity.class,
                        new AABB(start, end).m_82400_(0.4D),
                        this::canHit)) {
                    // The box query is only a coarse filter. The exact segment-against-box test
                    // uses the same 0.4 margin. A clear ray to the target's centre is also
                    // required, so no damage passes through walls.
                    if (!FlamingStrikeFire.intersects(start, end,
                            target.m_20191_(), 0.4D)) continue;
                    Vec3 center = target.m_20191_().m_82399_();
                    BlockHitResult wall = level.m_45547_(
                            new ClipContext(start, center,
                                    ClipContext.Block.COLLIDER,
                                    ClipContext.Fluid.NONE, caster));
                    if (wall.m_6662_() != HitResult.Type.MISS)
                        continue;
                    // The target is recorded only when the damage call returns true, so a target
                    // that refused damage can be tried again on a later tick.
                    if (target.m_6469_(Bursts.damage(caster), damage)) {
                        hit.add(target.m_20148_());
                        if (profile != null)
                            VfxPoise.fixedHit(target, caster, profile.poise(),
                                    profile.stance(), profile.reaction(), origin);
                        if (!impactSound) {
                            ReviewedFireSounds.impact(level, end);
                            impactSound = true;
                        }
                    }
                }
            }
            // Packets go only on odd ages, and each one runs from the last sent point to the
            // current end. On the tick a lane hits a block, no packet is sent for that lane.
            if (!blocked[i] && (age & 1) == 1) {
                FlightPacket.redmanes(level, VISUAL, visualPrevious[i], end, directions[i]);
                visualPrevious[i] = end;
            }
        }
        return current >= 1.22D;
    }

    /**
     * Excludes the caster, targets that fail the two built-in state checks, targets already hit,
     * and allies in either direction. Between two players, the attacker's own player check must
     * also allow the hit.
     */
    private boolean canHit(LivingEntity target) {
        return target != caster && target.m_6084_() && !target.m_5833_()
                && !hit.contains(target.m_20148_()) && !target.m_7307_(caster)
                && !caster.m_7307_(target)
                && (!(caster instanceof Player attacker)
                || !(target instanceof Player victim)
                || attacker.m_7099_(victim));
    }
}
