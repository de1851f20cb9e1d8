/*
 * Runs the ghostflame ignition skill as clip events arrive through cast. An attack1 event plants a
 * Seed in the static SEEDS map and registers it with EffectTicker. A later event for the same key
 * takes the seed out of the map and either starts a Path that crawls along the ground raising
 * pillars (attack2) or bursts it at once (any other clip). A Seed left unclaimed detonates by
 * itself when its wait ends. Seed and Path tick themselves and share the hit helper for all
 * damage.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.art.RosterAnimations;
import com.bk.arts.art.RosterTimeline;
import com.bk.arts.compat.WeaponArtCoatings;
import com.bk.arts.vfx.ReviewedIgnitionSounds;
import com.bk.arts.vfx.flight.ExplosionFx;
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

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/** Ghostflame ignition: attack1 plants a seed, attack2 sends it along the ground
 *  raising pillars, any other follow-up bursts it in place. */
public final class IgnitionArt {
    /**
     * Seeds are kept apart per level, owner UUID and preview flag, so a preview cast never
     * consumes or replaces a live seed of the same caster.
     */
    private record Key(ServerLevel level, UUID owner, boolean preview) {}

    /**
     * Holds at most one seed per key; a later cast consumes a seed by taking it out of this map,
     * and a Seed keeps ticking only while its slot here still points at it.
     */
    private static final Map<Key, Seed> SEEDS = new HashMap<>();

    private IgnitionArt() {}

    /**
     * Dropping the entries does not stop registered tickers at once: each Seed sees on its next
     * tick that its slot no longer maps to it and ends without a burst, while Path effects do not
     * consult the map and run on.
     */
    public static void clear() {
        SEEDS.clear();
    }

    /**
     * Resolution order: a valid forced school name in persistent data, then the two named blades
     * giving DEATH, then the element's own school; NONE, FRENZY and VELVET elements fall back to
     * the configured choice.
     */
    public static School school(LivingEntity user, EffectStageConfig.SchoolChoice choice) {
        String forcedSchool = user.getPersistentData().m_128461_("bk_ignition_school");
        if (!forcedSchool.isBlank())
            try {
                return school(EffectStageConfig.SchoolChoice.valueOf(forcedSchool));
            } catch (IllegalArgumentException ignored) {}
        String weaponId = BuiltInRegistries.f_257033_.m_7981_(user.m_21205_().m_41720_()).toString();
        if (weaponId.equals("er_animations:malikeths_black_blade")
                || weaponId.equals("er_animations:black_knife"))
            return School.DEATH;
        Element element = Element.of(user);
        if (element == Element.NONE || element == Element.FRENZY || element == Element.VELVET)
            return school(choice);
        return element.school();
    }

    private static School school(EffectStageConfig.SchoolChoice choice) {
        return switch (choice) {
            case FIRE -> School.FIRE;
            // NONE has no school of its own and shares FROST's.
            case FROST, NONE -> School.FROST;
            case LIGHTNING -> School.LIGHTNING;
            case HOLY -> School.HOLY;
            case GLINTSTONE -> School.GLINT;
            case GRAVITY -> School.GRAVITY;
            case DARK -> School.DARK;
            case BLOOD -> School.BLOOD;
            case POISON -> School.POISON;
            case WIND -> School.WIND;
            case DEATH -> School.DEATH;
        };
    }

    public static boolean cast(ServerLevel level, LivingEntity caster, String clip, int sourceEvent,
                               EffectStageConfig.Choice effect, float damage, boolean preview) {
        // Only ghostflame ignition clips are handled, and only while m_6084_ holds for the caster;
        // false tells the caller nothing was cast.
        if (!clip.startsWith("biped_weapon_skill_ghostflame_ignition_") || !caster.m_6084_()) return false;
        Key key = new Key(level, caster.m_20148_(), preview);
        if (clip.endsWith("attack1")) {
            Seed previous = SEEDS.get(key);
            long generation = AnimationRelease.generation(caster);
            // A second attack1 event from the same animation run (same generation) must not plant
            // again; returning false leaves the existing seed in place.
            if (previous != null && previous.generation == generation) return false;
            Vec3 origin = ElementalArts.origin(caster);
            if (!preview) {
                // Live casts place the seed at the weapon tip sampled at the start time of the
                // timeline effect bound to sourceEvent; orElseThrow fails the cast if the clip has
                // no such effect, and previews keep ElementalArts.origin.
                RosterTimeline.Effect source = RosterAnimations.timeline().clip(clip).effects().stream()
                        .filter(e -> e.sourceEvent() == sourceEvent).findFirst().orElseThrow();
                origin = WeaponPathSample.sample(caster,
                        RosterAnimations.byName(clip).get(), (float) source.start()).tip();
            }
            origin = ForwardArcAim.frontOrigin(caster, origin);
            // Keep the visual on the caster's side of any wall between the eyes and the origin.
            Vec3 eye = caster.m_146892_();
            BlockHitResult barrier = level.m_45547_(new ClipContext(eye, origin,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
            if (barrier.m_6662_() != HitResult.Type.MISS) {
                // Backing off 0.10 from the hit point toward the eye keeps the seed just off the
                // wall surface instead of inside it.
                Vec3 direction = eye.m_82546_(origin).m_82541_();
                origin = barrier.m_82450_().m_82549_(direction.m_82490_(0.10));
            }
            Seed seed = new Seed(key, caster, origin, school(caster, effect.school()),
                    damage, generation);
            // put replaces any older seed for this key; the older one then fails its identity
            // check on its next tick and ends without detonating.
            SEEDS.put(key, seed);
            EffectTicker.add(seed);
            ReviewedIgnitionSounds.play(level, origin, seed.school, "launch");
            if (!preview) WeaponArtCoatings.apply(caster, seed.school.name());
            return true;
        }
        Seed seed = SEEDS.get(key);
        // The follow-up only consumes a seed planted with the same held item and by this exact
        // entity object; otherwise the seed is left to run out on its own.
        if (seed == null || seed.weapon != caster.m_21205_().m_41720_()
                || seed.owner != caster) return false;
        if (!preview) WeaponArtCoatings.apply(caster, seed.school.name());
        // Removing the seed first makes its own tick end silently, so the follow-up's effect
        // replaces the end-of-life blast rather than adding to it.
        SEEDS.remove(key, seed);
        Vec3 lane = ForwardArcAim.direction(caster, false);
        // The vertical component is dropped so the path runs level along the ground; an aim of
        // (0.6, -0.8, 0) becomes (1, 0, 0).
        lane = new Vec3(lane.f_82479_, 0, lane.f_82481_).m_82541_();
        if (clip.endsWith("attack2")) {
            EffectTicker.add(new Path(seed, lane, damage));
            ReviewedIgnitionSounds.play(level, seed.at, seed.school, "launch");
        } else {
            EffectCombatProfile profile = EffectCombatProfile.named("ignition_explosion");
            // Any clip other than attack2 bursts the seed in place, with the height moved to the
            // ground found by Bursts.groundNear while x and z stay at the seed.
            Vec3 burst = new Vec3(seed.at.f_82479_, Bursts.groundNear(level, seed.at), seed.at.f_82481_);
            profile.run(() -> ExplosionFx.burst(level, caster, seed.visual, burst,
                    new Vec3(0, 1, 0), ExplosionSize.fromLevel(effect.explosionLevel()), damage,
                    target -> profile.hit(target, caster, burst)));
            ReviewedIgnitionSounds.play(level, burst, seed.school, "explosion");
        }
        return true;
    }

    /**
     * True while the caster's current Epic Fight animation is attack2 or attack3, which keeps a
     * seed waiting for its follow-up; an entity with no patch counts as having none.
     */
    private static boolean followup(LivingEntity caster) {
        var patch = EpicFightCapabilities.getEntityPatch(caster, LivingEntityPatch.class);
        if (patch == null) return false;
        AssetAccessor<? extends StaticAnimation> current = patch.getAnimator().getPlayerFor(null).getRealAnimation();
        return current == RosterAnimations.byName("biped_weapon_skill_ghostflame_ignition_attack2")
                || current == RosterAnimations.byName("biped_weapon_skill_ghostflame_ignition_attack3");
    }

    /**
     * tick returns true to be dropped from EffectTicker; the seed sits in SEEDS and the ticker at
     * the same time.
     */
    private static final class Seed implements TickingEffect {
        final Key key;
        final LivingEntity owner;
        final Vec3 at;
        final School school;
        final FlightSpec visual;
        final Item weapon;
        final float damage;
        final long generation;
        int age;
        Seed(Key key, LivingEntity owner, Vec3 at, School school, float damage, long generation) {
            this.key = key;
            this.owner = owner;
            this.at = at;
            this.school = school;
            this.damage = damage;
            this.generation = generation;
            weapon = owner.m_21205_().m_41720_();
            visual = SkillFx.spec(school, FlightSpec.Tier.MID, 1f, 12, 6);
        }
        @Override
        public boolean tick() {
            // Consumed or replaced seeds stop here with no effect.
            if (SEEDS.get(key) != this) return true;
            // The seed is dropped quietly when the owner fails m_6084_, m_213877_ holds, the owner
            // is on another level, or the held item changed.
            if (!owner.m_6084_() || owner.m_213877_() || owner.m_9236_() != key.level
                    || owner.m_21205_().m_41720_() != weapon) {
                SEEDS.remove(key, this);
                return true;
            }
            // The seed lasts at least 30 ticks; from then it detonates as soon as no follow-up
            // animation is playing, and at 120 ticks even during one. The end blast has radius 1.1
            // and damage scaled by 140/55, so a 10-damage seed ends with about 25.45.
            if (age >= 30 && (!followup(owner) || age >= 120)) {
                SEEDS.remove(key, this);
                FlightPacket.landing(key.level, visual, at, new Vec3(0, 1, 0), true);
                hit(key.level, owner, at, at, 1.1, damage * 140f / 55f, EffectCombatProfile.named("ignition_seed_end"), new HashSet<>());
                ReviewedIgnitionSounds.play(key.level, at, school, "impact");
                return true;
            }
            // While waiting, the visual packet goes out every second tick and a 0.9-radius pulse
            // every eighth, starting at age 0 (0, 8, 16, 24); each pulse uses a fresh set, so a
            // target can be hit once per pulse.
            if (age % 2 == 0) FlightPacket.send(key.level, new FlightPacket(FlightPacket.Kind.IGNITION_SEED, visual, at, Vec3.f_82478_, 0));
            if (age % 8 == 0) hit(key.level, owner, at, at, .9, damage, EffectCombatProfile.named("ignition_seed"), new HashSet<>());
            age++;
            return false;
        }
    }

    private record Pillar(Vec3 at, int born) {}

    /**
     * The carrier hops forward along the lane, falling until it meets a block, and raises a pillar
     * at each landing, up to nine; pillars keep dealing damage after the carrier stops.
     */
    private static final class Path implements TickingEffect {
        final Seed seed;
        final Vec3 forward;
        final float damage;
        final List<Pillar> pillars = new ArrayList<>();
        final Set<UUID> carrierHits = new HashSet<>();
        Vec3 at;
        double vy;
        /**
         * legAge counts steps since the last pillar, pause holds the idle ticks before the next
         * step, and vy is the accumulated downward speed.
         */
        int age, legAge, pause, pillarsRaised;
        boolean traveling = true;
        Path(Seed seed, Vec3 forward, float damage) {
            this.seed = seed;
            this.forward = forward;
            this.damage = damage;
            at = seed.at;
        }
        @Override
        public boolean tick() {
            ServerLevel level = seed.key.level;
            LivingEntity owner = seed.owner;
            if (owner.m_9236_() != level || owner.m_213877_()) return true;
            // After a pillar pause is 2, so the post-decrement test skips two ticks (seeing 2,
            // then 1) before the carrier moves again.
            if (traveling && pause-- <= 0) {
                double distance = pillarsRaised == 0 ? .85 : 1.5;
                // Each step moves 0.85 forward before the first pillar and 1.5 after, and drops
                // 0.4375 plus vy times 0.05; with vy falling by 17.5 per step the drops go 0.4375,
                // 1.3125, 2.1875.
                Vec3 raw = at.m_82549_(forward.m_82490_(distance)).m_82520_(0, vy * .05 - .4375, 0);
                vy -= 17.5;
                BlockHitResult block = level.m_45547_(new ClipContext(at, raw, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner));
                Vec3 next = block.m_6662_() == HitResult.Type.MISS ? raw : block.m_82450_();
                // Clearing every tenth tick lets the carrier hit the same target at most once per
                // 10-tick window.
                if (age % 10 == 0) carrierHits.clear();
                hit(level, owner, at, next, pillarsRaised == 0 ? .7 : .5, damage, EffectCombatProfile.named("ignition_carrier"), carrierHits);
                at = next;
                legAge++;
                // A leg ends on a block hit or after 10 steps; a leg that ran out without touching
                // anything, or a hit whose face axis passes m_122479_, stops travel with no
                // pillar, and any other hit raises one.
                if (block.m_6662_() != HitResult.Type.MISS || legAge >= 10) {
                    if (block.m_6662_() == HitResult.Type.MISS || block.m_82434_().m_122434_().m_122479_()) traveling = false;
                    else {
                        Vec3 lift = at.m_82520_(0, .02, 0);
                        pillars.add(new Pillar(lift, age));
                        FlightPacket.surge(level, seed.visual, lift, forward, 2, 94, 4, 1f,
                                seed.school == School.FROST);
                        pillarsRaised++;
                        traveling = pillarsRaised < 9;
                        // Restarting 0.75 above the pillar base with vy reset lets the next leg
                        // begin above the ground it just struck.
                        at = lift.m_82520_(0, .75, 0);
                        vy = 0;
                        legAge = 0;
                        pause = 2;
                    }
                }
            }
            // Every 10 ticks each pillar under 100 ticks old strikes a 2.5-high column at 40%
            // damage; the shared set means a target standing in overlapping pillars takes one hit
            // per pulse.
            if (age % 10 == 0) {
                Set<UUID> pillarHits = new HashSet<>();
                for (Pillar pillar : pillars)
                    if (age - pillar.born < 100)
                        hit(level, owner, pillar.at, pillar.at.m_82520_(0, 2.5, 0), 1.0, damage * .40f, EffectCombatProfile.named("ignition_pillar"), pillarHits);
            }
            pillars.removeIf(pillar -> age - pillar.born >= 100);
            age++;
            // Ends once travel has stopped and every pillar has expired, or after 500 ticks at
            // most.
            return (!traveling && pillars.isEmpty()) || age > 500;
        }
    }

    /**
     * Damages living entities along segment a to b widened by radius, once each per alreadyHit
     * set: a box query with team and player-versus-player filters, an exact segment test through
     * FlamingStrikeFire.intersects, then a block check.
     */
    private static void hit(ServerLevel level, LivingEntity owner, Vec3 a, Vec3 b, double radius,
                            float damageAmount, EffectCombatProfile profile, Set<UUID> alreadyHit) {
        if (damageAmount <= 0) return;
        for (LivingEntity target : level.m_6443_(LivingEntity.class,
                new AABB(a, b).m_82400_(radius),
                candidate -> candidate != owner && candidate.m_6084_() && !candidate.m_5833_()
                        && !candidate.m_7307_(owner) && !owner.m_7307_(candidate)
                        && (!(owner instanceof Player attacker) || !(candidate instanceof Player defender)
                        || attacker.m_7099_(defender)))) {
            if (alreadyHit.contains(target.m_20148_())
                    || !FlamingStrikeFire.intersects(a, b, target.m_20191_(), radius)) continue;
            Vec3 chest = target.m_20191_().m_82399_();
            // Line of sight is traced from a, the segment start, to the target's box centre, so a
            // wall between them blocks the hit even when the segment passes right by the target.
            if (level.m_45547_(new ClipContext(a, chest, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, owner)).m_6662_() != HitResult.Type.MISS) continue;
            profile.run(() -> {
                target.f_19802_ = 0;
                // The UUID is recorded only when m_6469_ returns true, so a refused hit leaves the
                // target eligible for later passes that share the set.
                if (target.m_6469_(Bursts.damage(owner), damageAmount)) {
                    alreadyHit.add(target.m_20148_());
                    profile.hit(target, owner, a);
                }
            });
        }
    }
}
