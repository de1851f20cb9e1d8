/*
 * Runs a damaging beam that is stored as a per-tick effect and redrawn and applied on each tick
 * until its duration ends or the caster or animation stops it. Four static entry points check
 * their arguments, build the beam and register it with EffectTicker; the single-hit variants also
 * set the singleHit, fixed origin, fixed direction or blade-following state before registration.
 * Each tick resolves an origin and direction, casts a block ray to find where the beam stops,
 * sends a beam packet, and on pulse ticks damages entities along the part of the beam that has
 * grown in so far. finish sends one end packet under the same id.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightSpec;
import com.bk.arts.vfx.flight.School;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class SelectedBeam implements TickingEffect {

    /**
     * Ids are handed out downward from -1, so the first beam gets -1 and the next -2; on reaching
     * Integer.MIN_VALUE the counter restarts at -1 rather than overflowing into positive values.
     */
    private static final AtomicInteger IDS = new AtomicInteger(-1);

    private final ServerLevel level;
    private final LivingEntity caster;

    private final FlightSpec visual;
    private final EffectCombatProfile profile;
    private final AnimationRelease.Token animation;

    private final int duration;
    private final int every;

    private final int id;
    private final float damage;
    private final float width;
    private final double reach;
    private int age;
    private boolean ended;
    private boolean singleHit;
    private boolean followBlade;
    private final Set<UUID> hitOnce = new HashSet<>();
    /**
     * Holds the origin of the most recent draw, so the end packet has a point to use even if the
     * beam ends before its first draw.
     */
    private Vec3 lastFrom;
    private Vec3 fixedFrom;
    private Vec3 fixedDirection;

    private SelectedBeam(ServerLevel level, LivingEntity caster, School school,
                         float damage, int duration, int every,
                         EffectCombatProfile profile, float width, double reach,
                         boolean bindToAnimation) {

        this.level = level;
        this.caster = caster;
        this.damage = damage;
        this.duration = duration;
        this.lastFrom = caster.m_20182_();

        this.every = every;
        this.profile = profile;
        this.width = width;
        this.reach = reach;
        // With no captured token, the animation cancel check in tick is skipped entirely.
        this.animation = bindToAnimation ? AnimationRelease.capture(caster) : null;

        this.id = IDS.getAndUpdate(value ->
                value == Integer.MIN_VALUE ? -1 : value - 1);

        // Each beam gets its own FlightSpec at the MID tier, built from the school with constant
        // numeric settings; only the school varies between beams.
        this.visual = FlightSpec.of(
                school,
                FlightSpec.Tier.MID,
                0.4f,
                0.16f,
                8,
                0f,
                12,
                8
        );
    }

    public static void cast(ServerLevel level, LivingEntity caster,
                            Element element, float damage,
                            int duration, int every,
                            EffectCombatProfile profile, float width,
                            double reach, boolean bindToAnimation) {

        // A missing level or caster, or a caster in another level, drops the cast silently, while
        // bad numeric arguments below throw instead.
        if (level == null || caster == null || caster.m_9236_() != level) return;

        // A damage of zero is accepted without a profile, which gives a visual-only beam since
        // tick only calls hit when damage is above zero; duration is capped at 1200 ticks, width
        // at 20 and reach at 128.
        if (element == null
                || element == Element.NONE
                || !Float.isFinite(damage)
                || damage < 0f
                || damage > 0f && profile == null
                || duration < 1
                || duration > 1200
                || every < 1
                || !Float.isFinite(width)
                || width <= 0f
                || width > 20f
                || !Double.isFinite(reach)
                || reach <= 0d
                || reach > 128d) {

            throw new IllegalArgumentException("Invalid selected beam stage");
        }

        SelectedBeam effect = new SelectedBeam(
                level,
                caster,
                element.school(),
                damage,
                duration,
                every,
                profile,
                width,
                reach,
                bindToAnimation
        );

        EffectTicker.add(effect);
    }

    public static void castOnce(ServerLevel level, LivingEntity caster,
                                Element element, float damage,
                                int duration, EffectCombatProfile profile,
                                float width, double reach,
                                boolean bindToAnimation) {

        if (level == null || caster == null || caster.m_9236_() != level) return;

        if (element == null
                || element == Element.NONE
                || !Float.isFinite(damage)
                || damage < 0f
                || damage > 0f && profile == null
                || duration < 1
                || duration > 1200
                || !Float.isFinite(width)
                || width <= 0f
                || width > 20f
                || !Double.isFinite(reach)
                || reach <= 0d
                || reach > 128d) {

            throw new IllegalArgumentException("Invalid single-hit beam");
        }

        // Pulse interval is forced to 1, so damage is attempted every tick and hitOnce alone keeps
        // each target to one successful hit.
        SelectedBeam effect = new SelectedBeam(
                level,
                caster,
                element.school(),
                damage,
                duration,
                1,
                profile,
                width,
                reach,
                bindToAnimation
        );

        effect.singleHit = true;
        EffectTicker.add(effect);
    }

    /**
     * Single-hit beam along a fixed direction; when bound, its origin and
     * direction follow the blade tip each tick.
     */
    public static void castForwardOnce(ServerLevel level, LivingEntity caster,
                                       Element element, float damage,
                                       int duration, EffectCombatProfile profile,
                                       float width, double reach,
                                       boolean bound, Vec3 from, Vec3 direction) {
        // Unlike castFixedOnce, a missing or degenerate origin or direction here returns quietly
        // instead of throwing.
        if (level == null || caster == null || caster.m_9236_() != level
                || from == null || !Double.isFinite(from.m_82556_()) || direction == null
                || !Double.isFinite(direction.m_82556_()) || direction.m_82556_() < 1.0E-8D) {
            return;
        }
        if (element == null || element == Element.NONE
                || duration < 1 || duration > 1200
                || !Float.isFinite(width) || width <= 0f || width > 20f
                || !Double.isFinite(reach) || reach <= 0D || reach > 128D
                || !Float.isFinite(damage) || damage < 0f
                || damage > 0f && profile == null) {
            throw new IllegalArgumentException("Invalid forward weapon beam");
        }
        SelectedBeam beam = new SelectedBeam(level, caster, element.school(), damage,
                duration, 1, profile, width, reach, bound);
        beam.singleHit = true;
        beam.fixedFrom = from;
        beam.followBlade = bound;
        // When bound, this stored direction and fixedFrom are only the starting values, since tick
        // replaces both with the blade segment each tick.
        beam.fixedDirection = direction.m_82541_();
        EffectTicker.add(beam);
    }

    /**
     * Single-hit beam from a centred origin along a fixed direction. If a wall
     * lies between the caster's eye and the origin, the origin is moved just
     * in front of that wall.
     */
    public static void castFixedOnce(ServerLevel level, LivingEntity caster,
                                     School school, float damage, int duration,
                                     EffectCombatProfile profile, float width,
                                     double reach, boolean bound,
                                     Vec3 from, Vec3 direction) {
        // The origin and direction checks come after this early return, so with a valid caster a
        // bad origin or direction throws.
        if (level == null || caster == null || caster.m_9236_() != level) {
            return;
        }
        if (school == null || from == null || !Double.isFinite(from.m_82556_())
                || direction == null || !Double.isFinite(direction.m_82556_())
                || direction.m_82556_() < 1.0E-8D || duration < 1 || duration > 1200
                || !Float.isFinite(width) || width <= 0f || width > 20f
                || !Double.isFinite(reach) || reach <= 0D || reach > 128D
                || !Float.isFinite(damage) || damage < 0f
                || damage > 0f && profile == null) {
            throw new IllegalArgumentException("Invalid fixed weapon beam");
        }
        SelectedBeam beam = new SelectedBeam(level, caster, school, damage, duration,
                1, profile, width, reach, bound);
        beam.singleHit = true;
        beam.fixedFrom = ForwardArcAim.centeredOrigin(from, caster.m_20182_(), direction);
        Vec3 eye = caster.m_146892_();
        BlockHitResult launchSpace = level.m_45547_(new ClipContext(eye, beam.fixedFrom,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        if (launchSpace.m_6662_() != HitResult.Type.MISS) {
            // The new origin is the wall hit point pushed 0.1 blocks back along the line toward
            // the eye.
            beam.fixedFrom = launchSpace.m_82450_()
                    .m_82549_(eye.m_82546_(beam.fixedFrom).m_82541_().m_82490_(0.1D));
        }
        beam.fixedDirection = direction.m_82541_();
        EffectTicker.add(beam);
    }

    @Override
    public boolean tick() {

        // Once ended, every later call reports completion again without sending another end
        // packet.
        if (ended) return true;

        if (age >= duration
                || !caster.m_6084_()
                || caster.m_213877_()
                || caster.m_9236_() != level
                || animation != null && animation.cancelled()) {
            return finish();
        }

        try {

            // A live direction sample can throw WeaponDirection.Unavailable, which the catch below
            // turns into a normal finish.
            Vec3 direction = fixedDirection == null
                    ? WeaponDirection.sample(caster).direction()
                    : fixedDirection;

            Vec3 from = fixedFrom == null
                    ? ElementalArts.origin(caster)
                    : fixedFrom;

            if (followBlade) {
                WeaponPathSample.Segment blade = WeaponPathSample.current(caster);
                from = blade.tip();
                direction = blade.direction();
                Vec3 eye = caster.m_146892_();
                BlockHitResult wall = level.m_45547_(new ClipContext(eye, from,
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
                // Ending the beam here, rather than skipping a tick, stops a blade-following beam
                // from firing out of a tip that has passed through a wall.
                if (wall.m_6662_() != HitResult.Type.MISS) {
                    return finish();
                }
            }

            Vec3 far = from.m_82549_(direction.m_82490_(reach));

            BlockHitResult block = level.m_45547_(new ClipContext(
                    from,
                    far,
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE,
                    caster
            ));

            // The drawn beam is cut at the first block collider between the origin and the
            // full-reach point.
            Vec3 to = block.m_6662_() == HitResult.Type.MISS
                    ? far
                    : block.m_82450_();

            lastFrom = from;
            FlightPacket.beam(level, id, visual, from, to, width);
            // The beam grows in over four ticks: age 0 gives 0.25 of its length, age 1 gives 0.5,
            // and age 3 onward the full length; damage uses this grown-in end while the packet
            // always carries the full end.
            double progress = Math.min(1D, (age + 1) / 4.0D);
            Vec3 visibleEnd = from.m_82549_(to.m_82546_(from).m_82490_(progress));

            // With every = 3 damage lands on ages 0, 3, 6 and so on; age starts at 0, so the first
            // tick always pulses.
            if (damage > 0f && age % every == 0) {
                hit(from, visibleEnd);
            }

        } catch (WeaponDirection.Unavailable exception) {
            return finish();
        }

        // Age only advances after a successful draw, so a tick that finishes early does not count.
        age++;
        return false;
    }

    private void hit(Vec3 from, Vec3 to) {

        double length = from.m_82554_(to);
        // Radius works out to half the width when the beam is at least 0.5 long and the 1 floor
        // does not apply; for width 1 and length 16, visibleWidth is 4 and hitRadius is 4 * 16 /
        // 64 * 0.5 = 0.5. The floor keeps the radius at least length / 128.
        double visibleWidth = Math.max(1D, 64D * width / Math.max(0.5D, length));
        double hitRadius = visibleWidth * length / 64D * 0.5D;

        // The query box is the beam's bounding box grown by the radius, so it only pre-filters;
        // FlamingStrikeFire.intersects does the exact segment test.
        for (LivingEntity target : level.m_6443_(
                LivingEntity.class,
                new AABB(from, to).m_82400_(hitRadius),
                this::canHit
        )) {
            if (singleHit && hitOnce.contains(target.m_20148_())
                    || !FlamingStrikeFire.intersects(from, to,
                    target.m_20191_(), hitRadius)) {
                continue;
            }

            AABB bounds = target.m_20191_();
            // Clamps each coordinate of the origin into the target's box, giving the point of that
            // box nearest the beam origin.
            Vec3 contact = new Vec3(
                    Math.max(bounds.f_82288_, Math.min(from.f_82479_, bounds.f_82291_)),
                    Math.max(bounds.f_82289_, Math.min(from.f_82480_, bounds.f_82292_)),
                    Math.max(bounds.f_82290_, Math.min(from.f_82481_, bounds.f_82293_)));
            // A target whose nearest point is behind a block collider as seen from the origin is
            // skipped, even if the beam line itself reaches it.
            if (level.m_45547_(new ClipContext(from, contact,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster))
                    .m_6662_() != HitResult.Type.MISS) {
                continue;
            }

            // f_19802_ is zeroed right before each damage attempt.
            target.f_19802_ = 0;
            profile.run(() -> {
                if (target.m_6469_(Bursts.damage(caster), damage)) {
                    // A target is recorded only when the damage call returns true, so a refused
                    // hit is tried again on the next pulse.
                    if (singleHit) hitOnce.add(target.m_20148_());
                    profile.hit(target, caster, from);
                }
            });
        }
    }

    private boolean canHit(LivingEntity target) {
        // A player caster can hit another player only when player.m_7099_(targetPlayer) returns
        // true; other caster and target pairs skip that check.
        return target != caster
                && target.m_6084_()
                && !target.m_5833_()
                && !target.m_7307_(caster)
                && !caster.m_7307_(target)
                && (!(caster instanceof Player player)
                || !(target instanceof Player targetPlayer)
                || player.m_7099_(targetPlayer));
    }

    private boolean finish() {
        ended = true;
        // The end packet reuses the beam's id and its last drawn origin.
        FlightPacket.beamEnd(level, id, lastFrom);
        return true;
    }
}
