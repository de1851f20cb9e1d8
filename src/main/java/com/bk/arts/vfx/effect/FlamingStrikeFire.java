/*
 * Validates a cast request, then builds a fire effect whose constructor fixes six spread-out
 * launch directions and sends their launch visuals and one sound. Each tick call advances a
 * counter kept in twentieths of a second. While in flight, every wave sweeps a thin capsule from
 * its previous position to its current one; after that it holds a wider sphere at its flight end
 * point until the total time runs out. hitSegment finds candidates through canHit and confirms
 * them with intersects and a block line-of-sight test from the origin. It records each damaged
 * target in one shared set that canHit consults.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.Sfx;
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
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/// Flaming Strike: 6 independent heated waves in a jittered cone, each lingering 0.6s
/// after a 0.17s launch flight with radii 0.1/0.8. One hit registry is shared
/// across all waves so no target is damaged more than once.
public final class FlamingStrikeFire implements TickingEffect {
    public static final int SHOTS = 6;
    public static final double SPEED = 8;
    public static final double FLIGHT_SECONDS = 0.17;
    public static final double LINGER_SECONDS = 0.6;
    public static final double FLIGHT_RADIUS = 0.1;
    public static final double LINGER_RADIUS = 0.8;
    public static final double SOURCE_STANCE = 10;
    public static final double MOD_POISE = 100;
    private static final FlightSpec VISUAL = FlightSpec.of(School.FIRE,
            FlightSpec.Tier.MID, 0.60f, 0.20f, 0, 0.00f, 14, 4);

    private final ServerLevel level;
    private final LivingEntity caster;
    private final Vec3 origin;
    private final Vec3[] directions = new Vec3[SHOTS];
    /**
     * UUIDs of targets whose damage was accepted; canHit rejects them, so a target is struck at
     * most once across all waves and ticks.
     */
    private final Set<UUID> hit = new HashSet<>();
    private final float damage;
    private final double poise;
    private final double stance;
    private final String reaction;
    private int age;
    private boolean lingerDrawn;

    private FlamingStrikeFire(ServerLevel level, LivingEntity caster, Vec3 origin, Vec3 direction,
                              float damage, double poise, double stance, String reaction) {
        this.level = level;
        this.caster = caster;
        this.origin = origin;
        this.damage = damage;
        this.poise = poise;
        this.stance = stance;
        this.reaction = reaction;
        Vec3 forward = direction.m_82541_();
        Vec3 side = forward.m_82537_(new Vec3(0, 1, 0));
        // When direction is vertical the side vector degenerates, so the x axis is used instead to
        // keep a usable basis.
        if (side.m_82556_() < 1.0E-8) side = new Vec3(1, 0, 0);
        side = side.m_82541_();
        Vec3 up = side.m_82537_(forward).m_82541_();
        for (int i = 0; i < SHOTS; i++) {
            // Azimuths start at -90 degrees and step by 36, giving -90, -54, -18, 18, 54 and 90
            // for i = 0..5. Each is shifted by (r * 2 - 1) * 5 degrees, which for r between 0 and
            // 1 is a jitter within ±5.
            double azimuth = Math.toRadians(-90 + 36 * i
                    + (level.f_46441_.m_188500_() * 2 - 1) * 5);
            double elevation = Math.toRadians((level.f_46441_.m_188500_() * 2 - 1) * 15);
            directions[i] = forward.m_82490_(Math.cos(azimuth) * Math.cos(elevation))
                    .m_82549_(side.m_82490_(Math.sin(azimuth) * Math.cos(elevation)))
                    .m_82549_(up.m_82490_(Math.sin(elevation))).m_82541_();
            FlightPacket.hand(level, VISUAL, origin, directions[i], 7);
        }
        Sfx.moment(level, origin, Sfx.Family.FIRE, Sfx.Moment.BREATH, 1.1f);
    }

    public static void cast(ServerLevel level, LivingEntity caster, Vec3 origin,
                            Vec3 direction, float healthDamage) {
        cast(level, caster, origin, direction, healthDamage, MOD_POISE, SOURCE_STANCE, "medium");
    }

    public static void cast(ServerLevel level, LivingEntity caster, Vec3 origin,
                            Vec3 direction, float healthDamage, double poiseDamage,
                            double stanceDamage, String reaction) {
        // Missing arguments or a caster in another level end the cast silently, while non-finite
        // or negative numbers and a near-zero direction throw.
        if (level == null || caster == null || origin == null || direction == null
                || caster.m_9236_() != level) return;
        if (!finite(origin) || !finite(direction) || direction.m_82556_() < 1.0E-8
                || !Float.isFinite(healthDamage) || healthDamage < 0
                || !Double.isFinite(poiseDamage) || poiseDamage < 0
                || !Double.isFinite(stanceDamage) || stanceDamage < 0) {
            throw new IllegalArgumentException("Invalid Flaming Strike fire stage");
        }
        EffectTicker.add(new FlamingStrikeFire(level, caster, origin, direction,
                healthDamage, poiseDamage, stanceDamage, reaction == null ? "medium" : reaction));
    }

    @Override
    public boolean tick() {
        if (!caster.m_6084_() || caster.m_213877_() || caster.m_9236_() != level) return true;
        double before = age / 20.0;
        double now = ++age / 20.0;
        // At 20 ticks per second the run covers 0.77 seconds. Tick 4 moves from 0.15 to 0.2
        // seconds, so it both finishes the flight and starts the linger; tick 16 reaches 0.8 and
        // reports completion.
        if (before >= FLIGHT_SECONDS + LINGER_SECONDS) return true;
        for (Vec3 direction : directions) {
            // Flight end point: 8 blocks per second times 0.17 seconds puts it 1.36 blocks from
            // the origin.
            Vec3 end = origin.m_82549_(direction.m_82490_(SPEED * FLIGHT_SECONDS));
            if (before < FLIGHT_SECONDS) {
                Vec3 from = origin.m_82549_(direction.m_82490_(SPEED * before));
                // Caps the sweep at the flight end, so on tick 4 the segment runs from 1.2 to 1.36
                // blocks instead of overshooting to 1.6.
                Vec3 to = origin.m_82549_(direction.m_82490_(SPEED * Math.min(now, FLIGHT_SECONDS)));
                hitSegment(from, to, FLIGHT_RADIUS);
            }
            if (now >= FLIGHT_SECONDS) {
                // lingerDrawn flips only after the loop, so every wave draws its linger visual on
                // the same first tick.
                if (!lingerDrawn) {
                    FlightPacket.hand(level, VISUAL, end, direction, 8);
                }
                // A zero-length segment turns the capsule test into a sphere of radius 0.8 around
                // the end point, repeated every linger tick; the hit set keeps repeats from
                // damaging again.
                hitSegment(end, end, LINGER_RADIUS);
            }
        }
        if (now >= FLIGHT_SECONDS) {
            lingerDrawn = true;
        }
        return now >= FLIGHT_SECONDS + LINGER_SECONDS;
    }

    private void hitSegment(Vec3 from, Vec3 to, double radius) {
        if (damage <= 0) return;
        AABB broad = new AABB(from, to).m_82400_(radius);
        for (LivingEntity target : level.m_6443_(LivingEntity.class, broad, this::canHit)) {
            AABB box = target.m_20191_();
            if (!intersects(from, to, box, radius)) continue;
            // Nearest point of the target's box to the origin, found by clamping each origin
            // coordinate into the box's range on that axis.
            Vec3 contact = new Vec3(
                    Math.max(box.f_82288_, Math.min(origin.f_82479_, box.f_82291_)),
                    Math.max(box.f_82289_, Math.min(origin.f_82480_, box.f_82292_)),
                    Math.max(box.f_82290_, Math.min(origin.f_82481_, box.f_82293_)));
            ClipContext line = new ClipContext(origin, contact, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, caster);
            // Any block between the origin and that point cancels the hit, even when the wave's
            // segment touched the target.
            if (level.m_45547_(line).m_6662_() != HitResult.Type.MISS) continue;
            // Poise and the hit record follow only when the damage call reports success, so a
            // rejected target can still be struck by a later wave or tick.
            if (!target.m_6469_(Bursts.damage(caster), damage)) continue;
            hit.add(target.m_20148_());
            VfxPoise.fixedHit(target, caster, poise, stance, reaction, origin);
        }
    }

    private boolean canHit(LivingEntity target) {
        if (target == caster || !target.m_6084_() || target.m_5833_()
                || hit.contains(target.m_20148_()) || target.m_7307_(caster)
                || caster.m_7307_(target)) return false;
        return !(caster instanceof Player player && target instanceof Player other
                && !player.m_7099_(other));
    }

    /**
     * Ternary search for the segment parameter in [0,1] closest to the box. Squared distance to a
     * box is convex along a line, so keeping two thirds of the interval each pass converges; 32
     * passes shrink it to about 2.3e-6 of its length.
     */
    static boolean intersects(Vec3 from, Vec3 to, AABB box, double radius) {
        Vec3 step = to.m_82546_(from);
        double lo = 0, hi = 1;
        for (int i = 0; i < 32; i++) {
            double a = (2 * lo + hi) / 3, b = (lo + 2 * hi) / 3;
            double fa = distanceSquared(from.m_82549_(step.m_82490_(a)), box);
            double fb = distanceSquared(from.m_82549_(step.m_82490_(b)), box);
            if (fa <= fb) hi = b;
            else lo = a;
        }
        double best = Math.min(distanceSquared(from, box), distanceSquared(to, box));
        best = Math.min(best, distanceSquared(from.m_82549_(step.m_82490_((lo + hi) * 0.5)), box));
        return best <= radius * radius + 1.0E-9;
    }

    private static double distanceSquared(Vec3 p, AABB box) {
        // Per axis, the gap is how far the point lies below the minimum or above the maximum, else
        // 0: x = 5 against a box spanning 0 to 2 gives max(-5, max(0, 3)) = 3.
        double dx = Math.max(box.f_82288_ - p.f_82479_, Math.max(0, p.f_82479_ - box.f_82291_));
        double dy = Math.max(box.f_82289_ - p.f_82480_, Math.max(0, p.f_82480_ - box.f_82292_));
        double dz = Math.max(box.f_82290_ - p.f_82481_, Math.max(0, p.f_82481_ - box.f_82293_));
        return dx * dx + dy * dy + dz * dz;
    }

    private static boolean finite(Vec3 p) {
        return Double.isFinite(p.f_82479_) && Double.isFinite(p.f_82480_) && Double.isFinite(p.f_82481_);
    }
}
