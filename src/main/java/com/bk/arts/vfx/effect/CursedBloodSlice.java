/*
 * Turns animation events into delayed slash strips that damage living targets near the weapon's
 * swept path. emit finds the clip's effect for a source event and samples the weapon at that
 * event's start. It joins that sample to the previous one in a quad, shifts the quad by DRIFT,
 * stores it as a Strip in a Group, and sends a flight packet. Each Group is registered with
 * EffectTicker and shares the static GROUPS map. Its tick ages strips, lets them damage targets
 * for ACTIVE_TICKS after DELAY_TICKS, then drops them. The pendingThreats methods report damaging
 * strips that have not yet finished.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.art.RosterAnimations;
import com.bk.arts.art.RosterTimeline;
import com.bk.arts.vfx.ReviewedFireSounds;
import com.bk.arts.vfx.VfxPoise;
import com.bk.arts.vfx.flight.FlightPacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;

public final class CursedBloodSlice {
    /**
     * A strip waits DELAY_TICKS ticks, damages on the next ACTIVE_TICKS ticks, and is removed once
     * its age reaches 14.
     */
    public  static final int DELAY_TICKS = 10, ACTIVE_TICKS = 4;
    /**
     * DRIFT is the distance, in world units, that each edge moves along its own grip-to-tip
     * direction; the hit radius grows from INITIAL_RADIUS to RADIUS.
     */
    public  static final double DRIFT = 0.6, INITIAL_RADIUS = 0.1, RADIUS = 1.5;
    /**
     * Holds one Group per Key; a group removes itself from here in tick.
     */
    private static final Map<Key, Group> GROUPS = new HashMap<>();

    /**
     * Because generation is part of the key, strips from a new animation generation start a
     * separate group and separate hit set; preview and real emissions are kept apart too.
     */
    private record Key(ServerLevel level, UUID caster, long generation, String clip, boolean preview) {}
    private CursedBloodSlice() {}

    public static boolean emit(ServerLevel level, LivingEntity caster, String clipId, int sourceEvent, float damage,
            EffectCombatProfile profile, boolean preview) {
        if (level == null || caster == null || caster.m_9236_() != level || !caster.m_6084_()) return false;
        // Since && binds tighter than ||, a null profile is rejected only when damage is positive;
        // zero damage may have no profile.
        if (!Float.isFinite(damage) || damage < 0 || damage > 0 && profile == null)
            throw new IllegalArgumentException("Invalid Cursed-Blood Slice damage/profile");
        RosterTimeline.Clip clip = RosterAnimations.timeline().clip(clipId);
        AnimationManager.AnimationAccessor<? extends StaticAnimation> source = RosterAnimations.byName(clipId);
        if (clip == null || source == null || !"cursed_blood_slice".equals(clip.skill())) return false;
        // Only the first effect that matches sourceEvent and is dispatchable within the clip
        // duration is used.
        RosterTimeline.Effect event = clip.effects().stream()
                .filter(e -> e.sourceEvent() == sourceEvent && e.dispatchable(clip.duration()))
                .findFirst().orElse(null);
        if (event == null) return false;
        Key key = new Key(level, caster.m_20148_(), AnimationRelease.generation(caster), clipId, preview);
        Group group = GROUPS.get(key);
        // Each source event emits once per group, and events may not go back in time; a start
        // equal to lastTime is still accepted.
        if (group != null && (group.emitted.contains(sourceEvent) || event.start() < group.lastTime)) return false;
        var current = WeaponPathSample.sample(caster, source.get(), (float) event.start());
        if (group == null) {
            group = new Group(key, caster);
            GROUPS.put(key, group);
            EffectTicker.add(group);
        }
        // On the first strip of a group, previous equals current, so the quad collapses onto a
        // single grip-to-tip segment; later strips span from the last sample to this one.
        var previous = group.last == null ? current : group.last;
        var born = new Quad(previous.grip(), previous.tip(), current.grip(), current.tip());
        // Preview strips get zero damage, so they never hit and never appear in either threat
        // list, but their packet is still sent.
        group.strips.add(new Strip(born.drift(DRIFT), preview ? 0 : damage, profile));
        group.emitted.add(sourceEvent);
        group.last = current;
        group.lastTime = event.start();
        FlightPacket.fireAfterSlash(level, born.a, born.b, born.c, born.d, DELAY_TICKS, ACTIVE_TICKS,
                (float) RADIUS);
        // The swing sound plays only for the first event a group emits.
        if (group.emitted.size() == 1) ReviewedFireSounds.swing(level, born.center());
        return true;
    }

    /**
     * One exact threat describes a single active tick of one strip, with the radius that tick will
     * use.
     */
    public record ExactThreat(Object identity, UUID caster, Vec3 a, Vec3 b, Vec3 c, Vec3 d, int ticksUntilHit,
            double radius) {
        public int activeTicksRemaining() { return 1; }
        public boolean intersects(AABB body) { return new Quad(a, b, c, d).intersects(body, radius); }
        public Vec3 closest(Vec3 point) { return new Quad(a, b, c, d).closest(point); }
        /**
         * Gives the point inside the body box nearest to the quad's closest point to the box
         * centre, the same contact point that hit traces a ray toward.
         */
        public Vec3 obstructionEnd(AABB body) { return clamp(closest(body.m_82399_()), body); }
    }

    /**
     * Returns an empty list if the lookup of victimId does not give a LivingEntity; otherwise only
     * groups whose canHit accepts this victim contribute.
     */
    public static List<ExactThreat> pendingThreats(ServerLevel level, AABB area, UUID victimId) {
        if (level.m_8791_(victimId) instanceof LivingEntity victim) {
            List<ExactThreat> out = new ArrayList<>();
            for (Group group : GROUPS.values())
                if (group.key.level == level && group.caster.m_9236_() == level && group.canHit(victim))
                    for (var strip : group.strips) {
                        if (strip.damage <= 0) continue;
                        // Replays the ages tick will reach: with strip.age 0, ages 10 to 13 give
                        // ticksUntilHit 11 to 14.
                        for (int age = Math.max(strip.age, DELAY_TICKS); age < DELAY_TICKS + ACTIVE_TICKS; age++) {
                            // This matches tick, which increments age before computing the radius.
                            // At age 10 the argument is 1/20 = 0.05, giving radius 0.1 + 1.4 ×
                            // 0.05/0.06 ≈ 1.267; from age 11 it is 1.5.
                            var r = radiusAt((age + 1 - DELAY_TICKS) / 20.0);
                            // A null area keeps every tick; otherwise the quad bounds at that
                            // tick's radius must overlap area.
                            if (area == null || strip.quad.bounds(r).m_82381_(area))
                                out.add(new ExactThreat(group, group.key.caster, strip.quad.a, strip.quad.b,
                                        strip.quad.c, strip.quad.d, age - strip.age + 1, r));
                        }
                    }
            return List.copyOf(out);
        }
        return List.of();
    }

    public record Threat(UUID caster, String clip, Vec3 previousGrip, Vec3 previousTip, Vec3 grip, Vec3 tip,
            int ticksUntilIgnition, int activeTicksRemaining, double radius, AABB bounds) {}

    /**
     * Coarser per-strip view: bounds always use the full RADIUS, and no caster or victim checks
     * apply. At age 3 this gives 7 ticks to ignition and 4 active; at age 12 it gives 0 and 2.
     */
    public static List<Threat> pendingThreats(ServerLevel level, AABB area) {
        List<Threat> out = new ArrayList<>();
        for (Group group : GROUPS.values())
            if (group.key.level == level)
                for (Strip strip : group.strips) {
                    if (strip.damage <= 0 || strip.age >= DELAY_TICKS + ACTIVE_TICKS) continue;
                    AABB bounds = strip.quad.bounds(RADIUS);
                    if (area != null && !area.m_82381_(bounds)) continue;
                    out.add(new Threat(group.key.caster, group.key.clip, strip.quad.a, strip.quad.b, strip.quad.c,
                            strip.quad.d, Math.max(0, DELAY_TICKS - strip.age),
                            Math.min(ACTIVE_TICKS, DELAY_TICKS + ACTIVE_TICKS - strip.age), RADIUS, bounds));
                }
        return List.copyOf(out);
    }

    /**
     * Drops every group without cancelling anything already sent to clients.
     */
    public static void clear() { GROUPS.clear(); }

    private static final class Strip {
        final Quad quad;
        final float damage;
        final EffectCombatProfile profile;
        /**
         * Ticks since emission; only Group.tick increments it.
         */
        int age;

        Strip(Quad q, float d, EffectCombatProfile p) {
            quad = q;
            damage = d;
            profile = p;
        }
    }

    /**
     * Collects the strips of one key and applies their damage; release is captured when the group
     * is created.
     */
    private static final class Group implements TickingEffect {
        final Key key;
        final LivingEntity caster;
        final AnimationRelease.Token release;
        final Set<Integer> emitted = new HashSet<>();
        /**
         * UUIDs of targets already damaged, so each target is hurt at most once per group across
         * all its strips.
         */
        final Set<UUID> hit = new HashSet<>();
        final List<Strip> strips = new ArrayList<>();
        WeaponPathSample.Segment last;
        double lastTime = -1;
        /**
         * Set after the first active strip plays the impact sound, so it plays once per group.
         */
        boolean impactSound;

        Group(Key key, LivingEntity caster) {
            this.key = key;
            this.caster = caster;
            release = AnimationRelease.capture(caster);
        }

        @Override
        public boolean tick() {
            if (caster.m_9236_() != key.level) {
                // The two-argument remove only removes the mapping if it still points to this
                // group.
                GROUPS.remove(key, this);
                return true;
            }
            // Runs with side effects: it ages every strip, damages with those past the delay, and
            // removes those whose age reaches DELAY_TICKS + ACTIVE_TICKS.
            strips.removeIf(strip -> {
                if (strip.age++ < DELAY_TICKS) return false;
                if (!impactSound) {
                    ReviewedFireSounds.impact(key.level, strip.quad.center());
                    impactSound = true;
                }
                if (strip.damage > 0) hit(strip, radiusAt((strip.age - DELAY_TICKS) / 20.0));
                return strip.age >= DELAY_TICKS + ACTIVE_TICKS;
            });
            // An empty group stays registered until its release token is cancelled, so later
            // events of the same animation continue from last.
            if (strips.isEmpty() && release.cancelled()) {
                GROUPS.remove(key, this);
                return true;
            }
            return false;
        }

        /**
         * Candidates come from a level query over the strip bounds filtered by canHit, then the
         * exact quad test. A block-collider ray from the quad's closest point to the contact point
         * in the target's box must miss, or the target is skipped.
         */
        private void hit(Strip strip, double radius) {
            for (LivingEntity target : key.level.m_6443_(LivingEntity.class, strip.quad.bounds(radius),
                    this::canHit)) {
                AABB box = target.m_20191_();
                if (!strip.quad.intersects(box, radius)) continue;
                Vec3 from = strip.quad.closest(box.m_82399_()), contact = clamp(from, box);
                if (key.level.m_45547_(new ClipContext(from, contact, ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE, caster)).m_6662_() != HitResult.Type.MISS) continue;
                var source = new DamageSource(key.level.m_9598_().m_175515_(Registries.f_268580_)
                        .m_246971_(DamageTypes.f_268684_), null, caster);
                // The target is recorded in hit and given the poise reaction only when the damage
                // call returns true; players always get the "long" reaction.
                strip.profile.run(() -> {
                    if (target.m_6469_(source, strip.damage)) {
                        hit.add(target.m_20148_());
                        VfxPoise.fixedHit(target, caster, strip.profile.poise(), strip.profile.stance(),
                                target instanceof Player ? "long" : strip.profile.reaction(), from);
                    }
                });
            }
        }

        /**
         * Rejects the caster itself and anyone already hit. When both are players, the final check
         * between them must also pass.
         */
        private boolean canHit(LivingEntity target) {
            return target != caster && target.m_6084_() && !target.m_5833_()
                    && !hit.contains(target.m_20148_())
                    && !target.m_7307_(caster) && !caster.m_7307_(target)
                    && (!(caster instanceof Player player) || !(target instanceof Player victim)
                            || player.m_7099_(victim));
        }
    }

    /**
     * Callers pass active ticks divided by 20. The radius ramps linearly over 0.06 of that unit
     * and is clamped: 0 gives 0.1, 0.03 gives 0.8, and 0.06 or more gives 1.5.
     */
    static double radiusAt(double active) {
        double phase = Math.max(0, Math.min(1, active / 0.06));
        return INITIAL_RADIUS + (RADIUS - INITIAL_RADIUS) * phase;
    }

    /**
     * a and b are the previous grip and tip, c and d the current ones; the quad is handled as
     * triangles abd and adc.
     */
    record Quad(Vec3 a, Vec3 b, Vec3 c, Vec3 d) {
        Quad drift(double distance) {
            Vec3 left = b.m_82546_(a).m_82541_().m_82490_(distance),
                    right = d.m_82546_(c).m_82541_().m_82490_(distance);
            return new Quad(a.m_82549_(left), b.m_82549_(left), c.m_82549_(right), d.m_82549_(right));
        }

        Vec3 center() {
            return a.m_82549_(b).m_82549_(c).m_82549_(d).m_82490_(.25);
        }

        /**
         * A box around all four corners, grown on every side by expansion.
         */
        AABB bounds(double expansion) {
            return new AABB(a, b).m_82367_(new AABB(c, d)).m_82400_(expansion);
        }

        Vec3 closest(Vec3 point) {
            // Takes whichever of the two triangles' closest points is nearer.
            Vec3 left = closestTriangle(point, a, b, d), right = closestTriangle(point, a, d, c);
            return point.m_82557_(left) <= point.m_82557_(right) ? left : right;
        }

        boolean intersects(AABB box, double radius) {
            return triangleHits(a, b, d, box, radius) || triangleHits(a, d, c, box, radius);
        }
    }

    /**
     * The triangle counts as hit if it overlaps the box, if any edge comes within radius of it, or
     * if any box corner is within radius of the triangle. Squared distances are compared against
     * radius squared plus a small tolerance.
     */
    private static boolean triangleHits(Vec3 a, Vec3 b, Vec3 c, AABB box, double radius) {
        if (triangleOverlaps(a, b, c, box)) return true;
        double limit = radius * radius + 1.0E-9;
        if (segmentDistance(a, b, box) <= limit || segmentDistance(b, c, box) <= limit
                || segmentDistance(c, a, box) <= limit) return true;
        // Bits 0, 1 and 2 of mask choose the min or max x, y and z, which enumerates all 8
        // corners.
        for (int mask = 0; mask < 8; mask++) {
            Vec3 corner = new Vec3((mask & 1) == 0 ? box.f_82288_ : box.f_82291_,
                    (mask & 2) == 0 ? box.f_82289_ : box.f_82292_, (mask & 4) == 0 ? box.f_82290_ : box.f_82293_);
            if (corner.m_82557_(closestTriangle(corner, a, b, c)) <= limit) return true;
        }
        return false;
    }

    private static final Vec3[] AXES = {new Vec3(1, 0, 0), new Vec3(0, 1, 0), new Vec3(0, 0, 1)};

    // Separating axis test between a triangle and a box.
    private static boolean triangleOverlaps(Vec3 a, Vec3 b, Vec3 c, AABB box) {
        Vec3 center = box.m_82399_();
        Vec3 half = new Vec3((box.f_82291_ - box.f_82288_) / 2, (box.f_82292_ - box.f_82289_) / 2,
                (box.f_82293_ - box.f_82290_) / 2);
        // Moving to the box centre makes the box span minus half to plus half on each axis.
        a = a.m_82546_(center);
        b = b.m_82546_(center);
        c = c.m_82546_(center);
        Vec3[] edges = {b.m_82546_(a), c.m_82546_(b), a.m_82546_(c)};
        // Tests 13 axes: the three box axes, the triangle normal, and the nine edge-by-axis cross
        // products.
        for (Vec3 axis : AXES) if (separated(axis, a, b, c, half)) return false;
        if (separated(edges[0].m_82537_(edges[1]), a, b, c, half)) return false;
        for (Vec3 edge : edges)
            for (Vec3 axis : AXES) if (separated(edge.m_82537_(axis), a, b, c, half)) return false;
        return true;
    }

    private static boolean separated(Vec3 axis, Vec3 a, Vec3 b, Vec3 c, Vec3 half) {
        // A near-zero axis, such as an edge parallel to a box axis, cannot separate anything and
        // is skipped.
        if (axis.m_82556_() < 1.0E-20) return false;
        double radius = Math.abs(axis.f_82479_) * half.f_82479_ + Math.abs(axis.f_82480_) * half.f_82480_
                + Math.abs(axis.f_82481_) * half.f_82481_;
        double pa = a.m_82526_(axis), pb = b.m_82526_(axis), pc = c.m_82526_(axis);
        // The box projects onto the interval from -radius to radius; the shapes are separated when
        // all three triangle projections fall beyond one end.
        return Math.min(pa, Math.min(pb, pc)) > radius + 1.0E-10
                || Math.max(pa, Math.max(pb, pc)) < -radius - 1.0E-10;
    }

    // Squared distance from a segment to a box, found by ternary search along the segment.
    private static double segmentDistance(Vec3 a, Vec3 b, AABB box) {
        Vec3 direction = b.m_82546_(a);
        double low = 0, high = 1;
        // The squared distance to a box is convex along a line, so ternary search converges; 40
        // steps shrink the interval to about (2/3)^40, roughly 1e-7 of the segment.
        for (int step = 0; step < 40; step++) {
            double left = (low * 2 + high) / 3, right = (low + high * 2) / 3;
            if (distance(a.m_82549_(direction.m_82490_(left)), box)
                    <= distance(a.m_82549_(direction.m_82490_(right)), box)) high = right;
            else low = left;
        }
        // Both endpoints are compared as well, so the ends are covered even if the search settles
        // near them.
        return Math.min(Math.min(distance(a, box), distance(b, box)),
                distance(a.m_82549_(direction.m_82490_((low + high) / 2)), box));
    }

    private static double distance(Vec3 point, AABB box) {
        return point.m_82557_(clamp(point, box));
    }

    /**
     * Nearest point inside the box, found by clamping each coordinate.
     */
    private static Vec3 clamp(Vec3 point, AABB box) {
        return new Vec3(Math.max(box.f_82288_, Math.min(point.f_82479_, box.f_82291_)),
                Math.max(box.f_82289_, Math.min(point.f_82480_, box.f_82292_)),
                Math.max(box.f_82290_, Math.min(point.f_82481_, box.f_82293_)));
    }

    private static Vec3 closestSegment(Vec3 point, Vec3 a, Vec3 b) {
        Vec3 direction = b.m_82546_(a);
        // For a=(0,0,0), b=(2,0,0) and p=(3,1,0), t = 6/4, clamped to 1, which gives b; a
        // zero-length segment returns a.
        double t = direction.m_82556_() < 1.0E-20 ? 0
                : Math.max(0, Math.min(1, point.m_82546_(a).m_82526_(direction) / direction.m_82556_()));
        return a.m_82549_(direction.m_82490_(t));
    }

    // Closest point on a triangle via barycentric regions; degenerate triangles fall back to their edges.
    private static Vec3 closestTriangle(Vec3 p, Vec3 a, Vec3 b, Vec3 c) {
        Vec3 ab = b.m_82546_(a), ac = c.m_82546_(a);
        // A zero cross product means the corners are collinear, so the closest of the three edge
        // results is used instead.
        if (ab.m_82537_(ac).m_82556_() < 1.0E-20) {
            Vec3 best = closestSegment(p, a, b), other = closestSegment(p, b, c);
            if (p.m_82557_(other) < p.m_82557_(best)) best = other;
            other = closestSegment(p, c, a);
            return p.m_82557_(other) < p.m_82557_(best) ? other : best;
        }
        Vec3 ap = p.m_82546_(a);
        double d1 = ab.m_82526_(ap), d2 = ac.m_82526_(ap);
        // The tests run vertex regions first (a, b, c), then edge regions (ab, ac, bc), and fall
        // through to the interior.
        if (d1 <= 0 && d2 <= 0) return a;
        Vec3 bp = p.m_82546_(b);
        double d3 = ab.m_82526_(bp), d4 = ac.m_82526_(bp);
        if (d3 >= 0 && d4 <= d3) return b;
        double vc = d1 * d4 - d3 * d2;
        if (vc <= 0 && d1 >= 0 && d3 <= 0) return a.m_82549_(ab.m_82490_(d1 / (d1 - d3)));
        Vec3 cp = p.m_82546_(c);
        double d5 = ab.m_82526_(cp), d6 = ac.m_82526_(cp);
        if (d6 >= 0 && d5 <= d6) return c;
        double vb = d5 * d2 - d1 * d6;
        if (vb <= 0 && d2 >= 0 && d6 <= 0) return a.m_82549_(ac.m_82490_(d2 / (d2 - d6)));
        double va = d3 * d6 - d5 * d4;
        if (va <= 0 && d4 - d3 >= 0 && d5 - d6 >= 0)
            return b.m_82549_(c.m_82546_(b).m_82490_((d4 - d3) / ((d4 - d3) + (d5 - d6))));
        // Interior case: vb and vc are the barycentric weights of b and c, normalised by the
        // total.
        double denom = 1 / (va + vb + vc);
        return a.m_82549_(ab.m_82490_(vb * denom)).m_82549_(ac.m_82490_(vc * denom));
    }
}
