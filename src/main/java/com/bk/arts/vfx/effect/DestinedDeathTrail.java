/*
 * Builds the Destined Death blade trail by registering server-side timed events on the animation
 * when it is attached. Some events send ribbon visuals to clients; others add damaging strips
 * swept between two consecutive weapon samples. Strips are grouped into one Stroke per level,
 * caster, release generation and phase in the static STROKES map. EffectTicker ticks each Stroke,
 * which hits overlapping targets with every live strip and drops each strip after ACTIVE_TICKS; a
 * target damaged once is kept out of that stroke's later hits. Both pendingThreats overloads read
 * the same map, and the second expands each strip into one entry per remaining tick for a given
 * victim.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.art.RosterAnimations;
import com.bk.arts.art.RosterTimeline;
import com.bk.arts.compat.DeathBuildupLink;
import com.bk.arts.compat.WeaponArtCoatings;
import com.bk.arts.vfx.ReviewedDeathSounds;
import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightSpec;
import com.bk.arts.vfx.flight.School;
import com.bk.arts.vfx.flight.SkillFx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.animation.property.AnimationEvent;
import yesman.epicfight.api.animation.types.ActionAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;

/**
 * Damaging strips swept by the blade during each Destined Death phase, sampled
 * sixty times a second; each strip stays active for a few ticks.
 */
public final class DestinedDeathTrail {
    /**
     * A strip hits on ACTIVE_TICKS consecutive ticks; VISUAL_TICKS is the ribbon lifetime named in
     * attachRibbon's comment.
     */
    public static final int ACTIVE_TICKS = 4, VISUAL_TICKS = 5;
    /**
     * Seconds into the clip during which ribbon strips are sent: 0–1.25 s and 1.5–2.2 s.
     */
    public static final double[][] VISUAL_WINDOWS = {{0D, 1.25D}, {1.5D, 2.2D}};
    /**
     * Thickness added around each strip quad for bounds and intersection tests.
     */
    public static final double RADIUS = 0.12D;

    private static final ResourceKey<DamageType> DAMAGE = ResourceKey.m_135785_(Registries.f_268580_,
            new ResourceLocation("bks_weapon_arts", "destined_death"));
    /**
     * Phase is part of the key, so each timeline phase of one release builds its own stroke with
     * its own hit set.
     */
    private record Key(ServerLevel level, UUID caster, long generation, int phase) {}
    /**
     * Live strokes by key, shared by every level; a stroke removes its own entry when it ends.
     */
    private static final Map<Key, Stroke> STROKES = new HashMap<>();
    private DestinedDeathTrail() {}

    public static void clear() { STROKES.clear(); }

    /**
     * Only the Destined Death clip gets trail events; any other clip is left untouched.
     */
    public static void attach(ActionAnimation animation, String clipId) {
        if (!"biped_weapon_skill_destined_death_attack1".equals(clipId)) return;
        attachRibbon(animation);
        for (RosterTimeline.Phase phase : RosterAnimations.timeline().clip(clipId).phases()) {
            double from = phase.preDelay(), to = phase.contact();
            // One sample per sixtieth of a second, at least one: a phase from 0.2 to 0.5 s gives
            // ceil(18.0) = 18 samples, so 19 events.
            int samples = Math.max(1, (int) Math.ceil((to - from) * 60D));
            for (int i = 0; i <= samples; i++) {
                float at = (float) (from + (to - from) * i / samples);
                // Each event sweeps from the previous sample time to its own; for i = 0 both times
                // equal the phase start, so the first strip has zero length.
                float previous = (float) (from + (to - from) * Math.max(0, i - 1) / samples);
                // Timed events fire on the server side; each one adds at most one strip to the
                // phase's stroke.
                animation.addEvents(AnimationEvent.InTimeEvent.create(at, (patch, ignored, args) -> {
                    LivingEntity caster = patch.getOriginal();
                    // Events already run server-side only; the instanceof check also supplies the
                    // ServerLevel that emit needs.
                    if (caster.m_9236_() instanceof ServerLevel server)
                        emit(server, caster, phase.sourceEvent(), previous, at);
                }, AnimationEvent.Side.SERVER));
            }
        }
    }

    /**
     * The blade ribbon the client draws for VISUAL_TICKS: one strip a tick through each visual
     * window, for example 25 strips over 0–1.25 s. Its roots are the grips, its tips offsets from
     * the first grip.
     */
    private static void attachRibbon(ActionAnimation animation) {
        for (double[] window : VISUAL_WINDOWS) {
            // One strip per 0.05 s tick: 0–1.25 s rounds to 25 strips and 1.5–2.2 s to 14.
            int strips = (int) Math.round((window[1] - window[0]) * 20D);
            for (int i = 1; i <= strips; i++) {
                // Each event fires at the end of its 0.05 s slice and covers the slice back to its
                // start.
                float from = (float) (window[0] + (i - 1) * 0.05D), to = (float) (window[0] + i * 0.05D);
                animation.addEvents(AnimationEvent.InTimeEvent.create(to, (patch, ignored, args) -> {
                    LivingEntity caster = patch.getOriginal();
                    if (!(caster.m_9236_() instanceof ServerLevel server)) return;
                    StaticAnimation source = RosterAnimations.byName("biped_weapon_skill_destined_death_attack1").get();
                    WeaponPathSample.Segment a = WeaponPathSample.sample(caster, source, from);
                    WeaponPathSample.Segment b = WeaponPathSample.sample(caster, source, to);
                    // Both tip offsets are taken from the first sample's grip, so the packet
                    // carries one origin, the grip movement and two tip positions relative to that
                    // origin.
                    Vec3 tipA = a.tip().m_82546_(a.grip()), tipB = b.tip().m_82546_(a.grip());
                    FlightPacket.send(server, new FlightPacket(FlightPacket.Kind.DEATH_WEAPON_TRAIL,
                            SkillFx.spec(School.DEATH, FlightSpec.Tier.MID, 1F, 0, 0), a.grip(),
                            b.grip().m_82546_(a.grip()), 0, (float) tipA.f_82479_, (float) tipA.f_82480_,
                            (float) tipA.f_82481_, (float) tipB.f_82479_, (float) tipB.f_82480_,
                            (float) tipB.f_82481_, 0F, 1F));
                }, AnimationEvent.Side.SERVER));
            }
        }
    }

    private static void emit(ServerLevel level, LivingEntity caster, int phase, float from, float to) {
        // A negative damage value or a dead caster skips the sample entirely, including the
        // coating and sound; zero damage still records strips that never hit.
        float damage = RosterEffectBindings.destinedDeathDamage(caster);
        if (damage < 0F || !caster.m_6084_()) return;
        WeaponArtCoatings.apply(caster, "death");
        StaticAnimation source = RosterAnimations.byName("biped_weapon_skill_destined_death_attack1").get();
        WeaponPathSample.Segment start = WeaponPathSample.sample(caster, source, from);
        WeaponPathSample.Segment end = WeaponPathSample.sample(caster, source, to);
        // The generation separates releases, so a new cast starts a new stroke even for the same
        // phase.
        Key key = new Key(level, caster.m_20148_(), AnimationRelease.generation(caster), phase);
        Stroke stroke = STROKES.get(key);
        // The first sample of a phase creates the stroke, registers it with the ticker and plays
        // the swing sound once, at 60% of the way up the end blade.
        if (stroke == null) {
            stroke = new Stroke(key, caster);
            STROKES.put(key, stroke);
            EffectTicker.add(stroke);
            ReviewedDeathSounds.swing(level, end.grip().m_165921_(end.tip(), 0.6D));
        }
        // Sample times must rise within a stroke; a repeated or earlier time is ignored, and
        // lastTime starting at -1 lets a sample at time 0 through.
        if (to <= stroke.lastTime) return;   // sample already applied
        stroke.lastTime = to;
        // The strip covers the blade from 18% of the way up to the tip, between both samples.
        CursedBloodSlice.Quad quad = new CursedBloodSlice.Quad(start.grip().m_165921_(start.tip(), 0.18D), start.tip(),
                end.grip().m_165921_(end.tip(), 0.18D), end.tip());
        // The strip keeps the damage read for this sample, so later changes don't alter strips
        // already added.
        stroke.strips.add(new Strip(quad, damage));
    }

    /**
     * A snapshot of one strip: its corners, the ticks it can still hit, and its thickness.
     */
    public record Threat(UUID caster, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
            int activeTicks, double radius) {}

    /** Damaging strips in the level, optionally limited to those touching an area. */
    public static List<Threat> pendingThreats(ServerLevel level, AABB area) {
        List<Threat> result = new ArrayList<>();
        for (Stroke stroke : STROKES.values()) {
            if (stroke.key.level == level) {
                for (Strip strip : stroke.strips) {
                    // A null area means no spatial filter; otherwise the strip's padded bounds
                    // must overlap it. Zero-damage strips are left out.
                    if (strip.damage > 0F && (area == null || strip.quad.bounds(RADIUS).m_82381_(area))) {
                        // activeTicks is what remains: a strip of age 1 reports 3.
                        result.add(new Threat(stroke.key.caster, strip.quad.a(), strip.quad.b(), strip.quad.c(),
                                strip.quad.d(), ACTIVE_TICKS - strip.age, RADIUS));
                    }
                }
            }
        }
        // The returned list is unmodifiable and isn't affected by later ticks.
        return List.copyOf(result);
    }

    /** One future hit of a strip, identified by its stroke. */
    public record ExactThreat(Object identity, UUID caster, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
            int ticksUntilHit, double radius) {
        /**
         * Each entry stands for a single tick of hitting, hence one.
         */
        public int activeTicksRemaining() { return 1; }
        public boolean intersects(AABB body) { return new CursedBloodSlice.Quad(a, b, c, d).intersects(body, radius); }
        public Vec3 closest(Vec3 point) { return new CursedBloodSlice.Quad(a, b, c, d).closest(point); }
        /**
         * Returns the centre of the given body box.
         */
        public Vec3 obstructionEnd(AABB body) { return body.m_82399_(); }
    }

    /** Every remaining tick on which a strip could hit the given victim. */
    public static List<ExactThreat> pendingThreats(ServerLevel level, AABB area, UUID victim) {
        // A victim that isn't a living entity in this level yields no threats.
        if (!(level.m_8791_(victim) instanceof LivingEntity target)) return List.of();
        List<ExactThreat> result = new ArrayList<>();
        for (Stroke stroke : STROKES.values()) {
            // Strokes whose caster moved to another level, or that can no longer hit this victim
            // (already hit, allied, dead and so on), are skipped.
            if (stroke.key.level == level && stroke.caster.m_9236_() == level && stroke.canHit(target)) {
                for (Strip strip : stroke.strips) {
                    if (!(strip.damage <= 0F) && (area == null || strip.quad.bounds(RADIUS).m_82381_(area))) {
                        // One entry per remaining active tick: a strip of age 1 gives entries with
                        // ticksUntilHit 1, 2 and 3.
                        for (int age = strip.age; age < ACTIVE_TICKS; age++) {
                            result.add(new ExactThreat(stroke, stroke.key.caster, strip.quad.a(), strip.quad.b(),
                                    strip.quad.c(), strip.quad.d(), age - strip.age + 1, RADIUS));
                        }
                    }
                }
            }
        }
        return List.copyOf(result);
    }

    /**
     * One swept quad plus the damage and age it was created with; age counts the ticks it has
     * already hit on.
     */
    private static final class Strip {
        final CursedBloodSlice.Quad quad;
        final float damage;
        int age;

        Strip(CursedBloodSlice.Quad quad, float damage) {
            this.quad = quad;
            this.damage = damage;
        }
    }

    private static final class Stroke implements TickingEffect {
        final Key key;
        final LivingEntity caster;
        final AnimationRelease.Token release;
        final List<Strip> strips = new ArrayList<>();
        /**
         * UUIDs this stroke has damaged; shared by all its strips, so each target takes at most
         * one hit per stroke.
         */
        final Set<UUID> hit = new HashSet<>();
        /**
         * Every stroke uses the initial Destined Death profile for its hits.
         */
        final EffectCombatProfile profile = EffectCombatProfile.named("destined_death_initial");
        float lastTime = -1F;

        Stroke(Key key, LivingEntity caster) {
            this.key = key;
            this.caster = caster;
            release = AnimationRelease.capture(caster);
        }

        @Override public boolean tick() {
            // A caster that changed level, or a map entry replaced by another stroke, ends this
            // one; remove(key, this) leaves a replacement in place.
            if (caster.m_9236_() != key.level || STROKES.get(key) != this) {
                STROKES.remove(key, this);
                return true;
            }
            // Each strip hits before its age is raised, so a new strip hits on ages 0 to 3 and is
            // dropped after the fourth tick.
            strips.removeIf(strip -> {
                if (strip.damage > 0F) hit(strip);
                return ++strip.age >= ACTIVE_TICKS;
            });
            // The stroke lasts until all strips expire and the release is cancelled; while the
            // release is live, an empty stroke waits for more samples.
            if (strips.isEmpty() && release.cancelled()) {
                STROKES.remove(key, this);
                return true;
            }
            return false;
        }

        void hit(Strip strip) {
            for (LivingEntity target : key.level.m_6443_(LivingEntity.class,
                    strip.quad.bounds(RADIUS), this::canHit)) {
                // The padded bounds search is coarse; this exact quad-versus-box test decides the
                // hit.
                if (!strip.quad.intersects(target.m_20191_(), RADIUS)) continue;
                // The hit origin is the strip point nearest the target's centre, used for the
                // line-of-sight ray and as the hit position.
                Vec3 from = strip.quad.closest(target.m_20191_().m_82399_());
                // Blocks between the strip and the target's centre stop the hit.
                if (key.level.m_45547_(new ClipContext(from, target.m_20191_().m_82399_(),
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster)).m_6662_()
                        != HitResult.Type.MISS) continue;
                DamageSource source = new DamageSource(key.level.m_9598_()
                        .m_175515_(Registries.f_268580_).m_246971_(DAMAGE), null, caster);
                profile.run(() -> {
                    // Only damage the target accepts records it, runs the profile's hit and adds
                    // six points of Death buildup.
                    if (target.m_6469_(source, strip.damage)) {
                        hit.add(target.m_20148_());
                        profile.hit(target, caster, from);
                        DeathBuildupLink.add(target, caster, 6F);
                    }
                });
            }
        }

        /**
         * Same eligibility as the aftermath burst, but with a per-stroke hit set: caster, dead
         * targets, spectators, allies either way and already-hit targets are excluded, and
         * player-vs-player needs the caster's check to pass.
         */
        boolean canHit(LivingEntity target) {
            return target != caster && target.m_6084_() && !target.m_5833_()
                    && !hit.contains(target.m_20148_()) && !target.m_7307_(caster)
                    && !caster.m_7307_(target)
                    && (!(caster instanceof Player player) || !(target instanceof Player other)
                            || player.m_7099_(other));
        }
    }
}
