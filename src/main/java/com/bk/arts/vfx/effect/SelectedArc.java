/*
 * Spawns a crescent-shaped projectile entity and its client visual. visual() turns a school, a
 * size and a watch angle into a FlightSpec. The shorter cast() overloads fill in defaults down to
 * the full form, which checks every input, moves the origin to the crescent's leading edge, and
 * adds a Body to the level. The launch packet and sound are sent only if the add succeeds. On each
 * tick, Body advances in a fixed direction, speeding up after a delay if it has acceleration, and
 * sweeps its crescent shape against block collision boxes and living targets. Piercing arcs damage
 * targets as they pass. Other arcs stop at the nearest contact and send a landing packet.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.ReviewedHolySounds;
import com.bk.arts.vfx.ReviewedSkillSounds;
import com.bk.arts.vfx.entity.SurgeEntity;
import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightSpec;
import com.bk.arts.vfx.flight.School;
import com.bk.arts.vfx.registry.WAEntities;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Launches a crescent-shaped arc projectile whose swept body is tested against
 * blocks and living targets every tick.
 */
public final class SelectedArc {
    private SelectedArc() {}

    public static FlightSpec visual(School school, EffectStageConfig.ArcSize size,
                                    float watchAngleDegrees) {
        if (school == null || size == null || !Float.isFinite(watchAngleDegrees))
            throw new IllegalArgumentException("Invalid arc visual");
        // The size multiplies the three body sizes. For example, LARGE gives 4.4, 8.8 and 7.0.
        float scale = switch (size) {
            case SMALL -> 1.0F;
            case MEDIUM -> 1.5F;
            case LARGE -> 2.0F;
        };
        // The roll is -(90 − watch angle) in radians. A watch angle of 90 gives 0, and 0 gives
        // −π/2.
        float roll = (float) -Math.toRadians(90.0D - watchAngleDegrees);
        return FlightSpec.arc(school, FlightSpec.Tier.MID,
                2.2F * scale, 4.4F * scale, 3.5F * scale,
                9, 3.0F, 12, 6, roll);
    }

    public static void cast(ServerLevel level, LivingEntity caster, School school,
                            EffectStageConfig.ArcSize size, Vec3 origin,
                            Vec3 forward, float watchAngleDegrees, float damage,
                            EffectCombatProfile profile, float speed, double range) {
        // The lifetime is the number of ticks needed to cover the range at constant speed. For
        // example, range 20 at speed 3 gives ceil(6.67) = 7. Bad speed or range gives 0, which the
        // full overload rejects. No acceleration and no delay are used, and the top speed equals
        // the start speed.
        int lifetime = Float.isFinite(speed) && speed > 0.0F
                && Double.isFinite(range) ? (int) Math.ceil(range / speed) : 0;
        cast(level, caster, school, size, origin, forward, watchAngleDegrees,
                damage, profile, speed, range, 0.0F, 0, lifetime, speed);
    }

    public static void cast(ServerLevel level, LivingEntity caster, School school,
                            EffectStageConfig.ArcSize size, Vec3 origin,
                            Vec3 forward, float watchAngleDegrees, float damage,
                            EffectCombatProfile profile, float speed, double range,
                            float acceleration, int delay, int lifetime,
                            float maximumSpeed) {
        // Defaults to not piercing and to normal sounds.
        cast(level, caster, school, size, origin, forward, watchAngleDegrees,
                damage, profile, speed, range, acceleration, delay, lifetime,
                maximumSpeed, false, false);
    }

    public static void cast(ServerLevel level, LivingEntity caster, School school,
                            EffectStageConfig.ArcSize size, Vec3 origin,
                            Vec3 forward, float watchAngleDegrees, float damage,
                            EffectCombatProfile profile, float speed, double range,
                            float acceleration, int delay, int lifetime,
                            float maximumSpeed, boolean pierceTargets,
                            boolean heavySounds) {
        // A null size class means no launch or impact sound unless heavy sounds are on.
        cast(level, caster, school, size, origin, forward, watchAngleDegrees,
                damage, profile, speed, range, acceleration, delay, lifetime,
                maximumSpeed, pierceTargets, heavySounds, null);
    }

    public static void cast(ServerLevel level, LivingEntity caster, School school,
                            EffectStageConfig.ArcSize size, Vec3 origin,
                            Vec3 forward, float watchAngleDegrees, float damage,
                            EffectCombatProfile profile, float speed, double range,
                            float acceleration, int delay, int lifetime,
                            float maximumSpeed, boolean pierceTargets,
                            boolean heavySounds,
                            EffectStageConfig.SizeClass soundSize) {
        // A missing level or caster, or a caster in another level, returns silently before any
        // argument is checked.
        if (level == null || caster == null || caster.m_9236_() != level) return;
        // A lifetime of 0 from any overload means it is worked out from range and speed here.
        if (lifetime == 0 && Float.isFinite(speed) && speed > 0.0F
                && Double.isFinite(range)) {
            lifetime = (int) Math.ceil(range / speed);
        }
        // Accepted ranges: speed in (0, 32], range in (0, 256], acceleration in [0, 32], lifetime
        // in [1, 1200], and top speed between the start speed and 32. A positive damage needs a
        // profile, because Body calls profile.hit on every successful hit.
        if (!finite(origin) || !finite(forward) || forward.m_82556_() < 1.0E-8D
                || !Float.isFinite(damage) || damage < 0.0F
                || damage > 0.0F && profile == null
                || !Float.isFinite(speed) || speed <= 0.0F || speed > 32.0F
                || !Double.isFinite(range) || range <= 0.0D || range > 256.0D
                || !Float.isFinite(acceleration) || acceleration < 0.0F
                || acceleration > 32.0F
                || delay < 0 || lifetime < 1 || lifetime > 1200
                || !Float.isFinite(maximumSpeed) || maximumSpeed < speed
                || maximumSpeed > 32.0F)
            throw new IllegalArgumentException("Invalid selected arc stage");
        FlightSpec spec = visual(school, size, watchAngleDegrees);
        // Re-centre on the caster, then move back from the centre to the
        // leading edge of the crescent body.
        origin = ForwardArcAim.centeredOrigin(origin, caster.m_20182_(), forward);
        // bodyOrigin sits behind the centred origin by the leading-edge offset of the body length.
        // The launch packet and sounds still use the centred origin.
        Vec3 bodyOrigin = origin.m_82546_(forward.m_82541_()
                .m_82490_(CrescentGeometry.leadingEdgeOffset(spec.bodyL())));
        Body body = new Body(level, caster, bodyOrigin, forward.m_82541_(), spec,
                damage, profile, speed, range, acceleration, delay, lifetime,
                maximumSpeed, pierceTargets, heavySounds, soundSize);
        // The packet and sounds are sent only when the level accepts the entity.
        if (level.m_7967_(body)) {
            FlightPacket.launch(level, spec, origin, forward.m_82541_());
            if (heavySounds) ReviewedHolySounds.launch(level, origin);
            else if (soundSize != null)
                ReviewedSkillSounds.play(level, origin, school, "launch",
                        soundSize);
        }
    }

    /**
     * Null counts as not finite, so a null origin or forward is rejected before it is used.
     */
    private static boolean finite(Vec3 vector) {
        return vector != null && Double.isFinite(vector.f_82479_)
                && Double.isFinite(vector.f_82480_)
                && Double.isFinite(vector.f_82481_);
    }

    /**
     * The converters below pass vectors and boxes to CrescentGeometry and back, one coordinate for
     * one coordinate.
     */
    private static CrescentGeometry.V v(Vec3 vector) {
        return new CrescentGeometry.V(vector.f_82479_, vector.f_82480_,
                vector.f_82481_);
    }

    private static CrescentGeometry.Box box(AABB box) {
        return new CrescentGeometry.Box(box.f_82288_, box.f_82289_, box.f_82290_,
                box.f_82291_, box.f_82292_, box.f_82293_);
    }

    private static AABB box(CrescentGeometry.Box box) {
        return new AABB(box.minX(), box.minY(), box.minZ(), box.maxX(),
                box.maxY(), box.maxZ());
    }

    /**
     * Clamps each axis to the box, which gives the nearest point on or inside it. For example, (5,
     * 0.5, 0.5) against the unit box gives (1, 0.5, 0.5), so the landing shows on the surface that
     * was hit.
     */
    private static Vec3 closest(Vec3 point, AABB box) {
        return new Vec3(Math.max(box.f_82288_, Math.min(point.f_82479_, box.f_82291_)),
                Math.max(box.f_82289_, Math.min(point.f_82480_, box.f_82292_)),
                Math.max(box.f_82290_, Math.min(point.f_82481_, box.f_82293_)));
    }

    /**
     * Server-side projectile. speed, travelled and age change on each tick. The hit set keeps
     * damage to once per target. ended makes the removal and landing happen only once.
     */
    private static final class Body extends SurgeEntity {
        private final ServerLevel world;
        private final LivingEntity caster;
        private final Vec3 direction;
        private final FlightSpec visual;
        private final EffectCombatProfile profile;
        private final float damage, acceleration, maximumSpeed;
        private final double range;
        private final int delay, duration;
        private final Set<UUID> hit = new HashSet<>();
        private int age;
        /**
         * The sum of each tick's step. It is compared with range so the arc never goes past it.
         */
        private double travelled;
        private float speed;
        private boolean ended;
        private final boolean pierceTargets;
        private final boolean holyHeavySounds;
        private final EffectStageConfig.SizeClass soundClass;
        private boolean impactSoundPlayed;

        Body(ServerLevel world, LivingEntity caster, Vec3 origin,
             Vec3 direction, FlightSpec visual, float damage,
             EffectCombatProfile profile, float speed, double range,
             float acceleration, int delay, int duration, float maximumSpeed,
             boolean pierceTargets, boolean holyHeavySounds,
             EffectStageConfig.SizeClass soundClass) {
            super(WAEntities.SURGE.get(), world);
            this.world = world;
            this.caster = caster;
            this.direction = direction;
            this.visual = visual;
            this.damage = damage;
            this.profile = profile;
            this.speed = speed;
            this.range = range;
            this.acceleration = acceleration;
            this.delay = delay;
            this.duration = duration;
            this.maximumSpeed = maximumSpeed;
            this.pierceTargets = pierceTargets;
            this.holyHeavySounds = holyHeavySounds;
            this.soundClass = soundClass;
            m_6034_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
            m_5602_(caster);
            // The visual lifetime is two ticks longer than the body's duration.
            flight(visual).heading(direction, speed).lifetime(duration + 2);
        }

        @Override public void m_8119_() {
            if (ended || m_213877_()) return;
            m_6075_();
            // If the caster dies, is removed or changes level, the body is removed without a
            // landing packet.
            if (!caster.m_6084_() || caster.m_213877_() || caster.m_9236_() != world) {
                ended = true;
                m_146870_();
                return;
            }
            // Checked before moving, so a body that reached a limit lands where it already is.
            if (age >= duration || travelled >= range) {
                finish(m_20182_());
                return;
            }
            // Speed changes only once age reaches the delay, and it is capped at the top speed.
            // The step is the mean of the old and new speed, cut to the range left. For example,
            // speed 2, acceleration 1 and top speed 4 give steps of 2.5, 3.5, 4, and so on.
            float nextSpeed = age >= delay
                    ? Math.min(maximumSpeed, speed + acceleration) : speed;
            double step = Math.min((speed + nextSpeed) * 0.5D, range - travelled);
            speed = nextSpeed;
            m_20256_(direction.m_82490_(step));
            f_19812_ = true;
            Vec3 start = m_20182_(), end = start.m_82549_(direction.m_82490_(step));
            CrescentGeometry.V forward = v(direction), startV = v(start), endV = v(end);
            // A box around the crescent as it sweeps from start to end this tick, grown by 1e-7 so
            // that boxes only just touching it are still found.
            CrescentGeometry.Box obstruction = CrescentGeometry.bounds(visual.bodyL(), forward,
                    visual.tilt(), startV, endV, age);
            AABB searched = box(obstruction).m_82400_(1.0E-7D);
            double best = Double.POSITIVE_INFINITY;
            AABB contactBox = null;
            LivingEntity contactEntity = null;
            // Every part box of every block collision shape is tested, and the smallest hit
            // fraction along the step is kept as best.
            for (VoxelShape shape :
                    world.m_186434_(this, searched)) {
                for (AABB box : shape.m_83299_()) {
                    double contact = contact(start, end, box);
                    if (contact < best) {
                        best = contact;
                        contactBox = box;
                    }
                }
            }
            for (LivingEntity target : world.m_6443_(LivingEntity.class, searched,
                    this::canHit)) {
                double contact = contact(start, end, target.m_20191_());
                // Only targets touched before the nearest block count. A value that is not below
                // best, such as infinity or NaN, is skipped.
                if (!(contact < best)) continue;
                if (pierceTargets) {
                    // Piercing arcs damage each target once and keep flying.
                    if (damage > 0.0F && hit.add(target.m_20148_())) {
                        // The damage source kind depends on whether the caster is a Player.
                        DamageSource source = caster instanceof Player player
                                ? caster.m_269291_().m_269075_(player)
                                : caster.m_269291_().m_269333_(caster);
                        Vec3 point = start.m_82549_(end.m_82546_(start)
                                .m_82490_(contact));
                        if (target.m_6469_(source, damage)) {
                            profile.hit(target, caster, point);
                            playImpact(point);
                        }
                    }
                    continue;
                }
                // A non-piercing arc keeps only the earliest target. That target's box replaces
                // the block box, so the landing point is clamped to it.
                best = contact;
                contactEntity = target;
                contactBox = target.m_20191_();
            }
            // A finite best means something was touched this tick. The body moves to start + (end
            // − start) × best.
            if (Double.isFinite(best)) {
                Vec3 point = start.m_82549_(end.m_82546_(start).m_82490_(best));
                m_6034_(point.f_82479_, point.f_82480_, point.f_82481_);
                // canHit already left out targets in hit, so add only fails if the target was
                // somehow added again. Damage is dealt at most once.
                if (contactEntity != null && damage > 0.0F && hit.add(contactEntity.m_20148_())) {
                    DamageSource source = caster instanceof Player player
                            ? caster.m_269291_().m_269075_(player) : caster.m_269291_().m_269333_(caster);
                    if (contactEntity.m_6469_(source, damage)) {
                        profile.hit(contactEntity, caster, point);
                        playImpact(point);
                    }
                }
                // Plays the impact sound even when there was no damage, for example on a block.
                // playImpact plays only once per body.
                playImpact(point);
                finish(closest(point, contactBox));
                return;
            }
            // Nothing was touched, so the whole step is taken. The limits are checked again right
            // away so the landing happens this tick, not the next.
            m_6034_(end.f_82479_, end.f_82480_, end.f_82481_);
            travelled += step;
            age++;
            if (age >= duration || travelled >= range) finish(end);
        }

        /**
         * Returns the fraction of the step at which the tilted crescent, posed for this age, first
         * touches the box. Only finite values count as contact.
         */
        private double contact(Vec3 start, Vec3 end, AABB target) {
            return CrescentGeometry.hitFraction(visual.bodyL(), v(direction), visual.tilt(),
                    v(start), v(end), age, box(target));
        }

        /**
         * Uses the same target rules as the Redmanes lanes: no caster, no targets already hit, no
         * allies either way, and the player-against-player check.
         */
        private boolean canHit(LivingEntity target) {
            return target != caster && target.m_6084_() && !target.m_5833_()
                    && !hit.contains(target.m_20148_()) && !target.m_7307_(caster)
                    && !caster.m_7307_(target)
                    && (!(caster instanceof Player attacker)
                    || !(target instanceof Player defender)
                    || attacker.m_7099_(defender));
        }

        /**
         * Only the first impact of a body makes a sound. The heavy holy sound wins over the
         * size-class sound.
         */
        private void playImpact(Vec3 point) {
            if (impactSoundPlayed) return;
            impactSoundPlayed = true;
            if (holyHeavySounds) ReviewedHolySounds.impact(world, point);
            else if (soundClass != null) ReviewedSkillSounds.play(world, point,
                    visual.school(), "impact", soundClass);
        }

        /**
         * Sends the landing packet and removes the body. The ended flag makes a second call do
         * nothing.
         */
        private void finish(Vec3 point) {
            if (ended) return;
            ended = true;
            FlightPacket.landing(world, visual, point, direction, false);
            m_146870_();
        }
    }
}
