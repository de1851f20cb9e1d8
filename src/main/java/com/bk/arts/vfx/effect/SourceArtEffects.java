/*
 * Loads a JSON table of source-art rows keyed by clip id and event. When an animation event
 * matches a row, `cast` spawns the row's kind of effect: a waterfowl slash aftermath, a foot
 * explosion, a ground gust, a forward impact, a delayed thundercloud burst, or a frost or gold
 * wave of timed ground patches. Lasting effects are handed to EffectTicker as ticking objects.
 * Contact zones, FrostWave and GoldWave also implement ThreatSource, so `pendingThreats` can
 * report, for one victim, hits that have not landed yet. Each of those three keeps a set of UUIDs
 * it already damaged, and these sets stop repeat hits.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.art.RosterAnimations;
import com.bk.arts.art.RosterTimeline;
import com.bk.arts.vfx.ReviewedIgnitionSounds;
import com.bk.arts.vfx.entity.SpikeEntity;
import com.bk.arts.vfx.entity.VfxEntity;
import com.bk.arts.vfx.entity.VfxStyle;
import com.bk.arts.vfx.flight.ExplosionFx;
import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightSpec;
import com.bk.arts.vfx.flight.School;
import com.bk.arts.vfx.flight.SkillFx;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Custom source-art moves loaded from the remaining art sources table. The choice school is resolved
 * through the Piercing Fang mapping.
 */
public final class SourceArtEffects {
    /**
     * Clip id tested by `incoming`; only this early-release Frost Stomp clip qualifies.
     */
    private static final String EARLY =
            "biped_weapon_skill_divine_beast_frost_stomp_attack1_early_release";
    private SourceArtEffects() {
    }

    /**
     * Built once at class load by `read`, so a missing or malformed resource fails class
     * initialization rather than a later cast.
     */
    private static final Map<EffectStageConfig.Key, JsonObject> ROWS = read();

    /** A source effect that has not reached, but can already harm, the supplied entity. */
    public record Threat(Object identity, UUID caster, String kind, Vec3 center, double radius,
                         int ticksUntilHit, int activeTicksRemaining, boolean physical) {
        /**
         * Sphere-versus-box test: true when the point of the box nearest to the centre lies within
         * the radius.
         */
        public boolean intersects(AABB body) {
            return touches(this.center, this.radius, body);
        }
    }

    /**
     * Pairs the effect instance with a phase (the frost row, otherwise 0), so one wave's rows give
     * distinct identities while repeated snapshots of the same row compare equal.
     */
    private record ThreatIdentity(ThreatSource effect, int phase) {
    }

    /**
     * A ticking effect that can also list its not-yet-landed hits; `pendingThreats` finds these by
     * an instanceof check, so explosions and thunderclouds report nothing.
     */
    private interface ThreatSource extends TickingEffect {
        void threats(List<Threat> out, ServerLevel level, AABB search, UUID victim);
    }

    /** Read-only snapshot of live source effects' spawn times, geometry, targeting, and expiry. */
    public static List<Threat> pendingThreats(ServerLevel level, AABB search, UUID victim) {
        // Walks a snapshot of EffectTicker's effects and lets each ThreatSource append its
        // threats; the returned list is an unmodifiable copy.
        List<Threat> out = new ArrayList<>();
        for (TickingEffect effect : EffectTicker.snapshot())
            if (effect instanceof ThreatSource source) source.threats(out, level, search, victim);
        return List.copyOf(out);
    }

    /**
     * Adds a threat only while it still has active ticks and a non-negative wait. A null search
     * skips the spatial filter; otherwise the sphere's bounding cube must overlap the search box.
     */
    private static void threat(
            List<Threat> out, ThreatSource effect, int phase, LivingEntity caster, String kind, Vec3 center,
            double radius, int wait, int active, boolean physical, AABB search) {
        if (active > 0 && wait >= 0 && (search == null
                || new AABB(center, center).m_82400_(radius).m_82381_(search)))
            out.add(new Threat(new ThreatIdentity(effect, phase), caster.m_20148_(), kind, center, radius,
                    wait, active, physical));
    }

    /**
     * Compares x and z only and ignores height, because ground height is found afterwards; the
     * level query on the block at `bottom` runs only when that overlap holds or search is null.
     */
    private static boolean inspectGround(
            ServerLevel level, Vec3 bottom, double radius, AABB search) {
        return (search == null
                || bottom.f_82479_ + radius >= search.f_82288_ && bottom.f_82479_ - radius <= search.f_82291_
                && bottom.f_82481_ + radius >= search.f_82290_ && bottom.f_82481_ - radius <= search.f_82293_)
                && level.m_46805_(BlockPos.m_274446_(bottom));
    }

    /**
     * Clamps the centre into the box on each axis to get the nearest point, then compares squared
     * distances. For example, centre (0,0,0), radius 1 and a box spanning x 0.5..2 around y=z=0
     * give nearest (0.5,0,0) and 0.25 ≤ 1, so they touch.
     */
    private static boolean touches(Vec3 center, double radius, AABB box) {
        Vec3 nearest = new Vec3(Math.max(box.f_82288_, Math.min(center.f_82479_, box.f_82291_)),
                Math.max(box.f_82289_, Math.min(center.f_82480_, box.f_82292_)),
                Math.max(box.f_82290_, Math.min(center.f_82481_, box.f_82293_)));
        return nearest.m_82557_(center) <= radius * radius;
    }

    /**
     * Every row needs a string `clip` and an int `event`; a missing resource throws from
     * requireNonNull, and a repeated key throws.
     */
    private static Map<EffectStageConfig.Key, JsonObject> read() {
        try (InputStream in = SourceArtEffects.class.getResourceAsStream(
                "/assets/bks_weapon_arts/remaining_art_sources.json")) {
            JsonObject root = JsonParser.parseReader(
                    new InputStreamReader(Objects.requireNonNull(in), StandardCharsets.UTF_8)).getAsJsonObject();
            Map<EffectStageConfig.Key, JsonObject> map = new HashMap<>();
            for (JsonElement element : root.getAsJsonArray("rows")) {
                JsonObject row = element.getAsJsonObject();
                EffectStageConfig.Key key = new EffectStageConfig.Key(
                        row.get("clip").getAsString(), row.get("event").getAsInt());
                // `put` returns the previous value, so a non-null result means the same (clip,
                // event) appeared twice.
                if (map.put(key, row) != null) throw new IllegalArgumentException("Duplicate source effect " + key);
            }
            return Map.copyOf(map);
        } catch (IOException error) {
            throw new IllegalStateException(error);
        }
    }

    /**
     * Checks only that a row exists; `cast` can still return false when the row's kind matches no
     * branch.
     */
    public static boolean accepts(String clipId, int event) {
        return ROWS.containsKey(new EffectStageConfig.Key(clipId, event));
    }

    /** Early Frost Stomp is delivered at event 8 by an incoming transition spanning its start. */
    public static boolean incoming(RosterTimeline.Clip clip, int event) {
        // The transition must straddle the clip start with strict bounds: start -0.1 and end 0.2
        // qualify, but start 0.0 does not.
        return clip.id().equals(EARLY) && event == 8 && clip.incomingTransitions().stream().anyMatch(edge ->
                edge.sourceEvent() == 8 && edge.start() < 0.0 && edge.end() > 0.0);
    }

    /** Every clip except the Waterfowl Dance ones is magical. */
    public static boolean magical(String clipId) {
        return !clipId.startsWith("biped_weapon_skill_waterfowl_dance_");
    }

    /**
     * Returns the fallback only when the key is absent; a present non-numeric value throws from
     * getAsDouble.
     */
    private static double number(JsonObject row, String key, double fallback) {
        return row.has(key) ? row.get(key).getAsDouble() : fallback;
    }

    /**
     * Returns false when no row matches or the kind is unknown, and true otherwise, even for
     * thundercloud rows skipped below. `preview` stops waterfowl tracking, fixes the storm
     * explosion point and makes thunderclouds count their own ticks.
     */
    public static boolean cast(ServerLevel level, LivingEntity caster, String clipId, int event,
                               EffectStageConfig.Choice choice, EffectCombatProfile profile, float damage,
                               boolean preview) {
        JsonObject row = ROWS.get(new EffectStageConfig.Key(clipId, event));
        if (row == null) return false;
        String kind = row.get("kind").getAsString();
        // No chosen school falls back to WIND; otherwise PiercingFang decides the school.
        School school = choice.school() == EffectStageConfig.SchoolChoice.NONE
                ? School.WIND : PiercingFang.school(caster, choice.school());
        FlightSpec spec = SkillFx.spec(school, FlightSpec.Tier.MID, 1.0F, 12, 6);
        // Uses yaw with pitch 0, so every branch aims level with the ground.
        Vec3 forward = ForwardArcAim.direction(caster.m_146908_(), 0.0F, false);
        Vec3 center = caster.m_20182_();
        double radius = number(row, "radius", 1.0);
        // A row `life` overrides the choice duration; the int cast truncates, so 12.9 becomes 12.
        int ticks = (int) number(row, "life", choice.durationTicks());
        if (kind.equals("waterfowl")) {
            boolean finisher = row.has("finisher") && row.get("finisher").getAsBoolean();
            SlashAftermath.Kind geometry = finisher ? SlashAftermath.Kind.WATERFOWL_FINISHER
                    : SlashAftermath.Kind.WATERFOWL;
            // The contact below reaches radius × 1.35, so the drawn arc is scaled against the
            // geometry's bounds radius. For example, radius 2 with bounds 2.7 gives 2 × 1.35 / 2.7
            // = 1.0.
            float visualRadius = (float) (radius * 1.35 / SlashAftermath.boundsRadius(geometry));
            VfxEntity.of(level, center.m_82549_(forward.m_82490_(0.5)).m_82520_(0.0, 1.0, 0.0),
                            finisher ? VfxStyle.WATERFOWL_FINISHER : VfxStyle.WATERFOWL_AFTERMATH)
                    .frames(1).radius(visualRadius)
                    .extent(SlashAftermath.arcCount(geometry)).yaw(caster.m_146908_())
                    .lifetime(SlashAftermath.lifetime(geometry))
                    .color(choice.school() == EffectStageConfig.SchoolChoice.NONE
                            ? 0xFFFFFF : school.stop(5.0)).follow(caster).intensity(1.0F).spawn();
            // A chosen school adds its wake on top of the swing's aftermath.
            if (choice.school() != EffectStageConfig.SchoolChoice.NONE) {
                // Math.max keeps the wake at least one tick when the choice duration is zero.
                ElementalArts.slashLook(caster, ReviewedArtVariants.wake(choice.school()),
                        Math.max(1, choice.durationTicks()));
            }
            // When the sound is not in the registry, the swing stays silent instead of failing.
            SoundEvent cut = BuiltInRegistries.f_256894_
                    .m_6612_(new ResourceLocation("epicfight", "entity.weapon.whoosh_sharp")).orElse(null);
            if (cut != null) level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, cut,
                    SoundSource.PLAYERS, 0.25F, 1.0F);
            // Uses the same point as the visual. A physical hit selects the waterfowl damage type,
            // and `follow` is on only outside preview, so real casts track the caster every tick.
            contact(level, caster, center.m_82549_(forward.m_82490_(0.5)).m_82520_(0.0, 1.0, 0.0), radius * 1.35,
                    damage, profile, Math.max(1, choice.durationTicks()), true, !preview);
        } else if (clipId.equals("biped_weapon_skill_storm_stomp_attack1")
                || clipId.equals("biped_weapon_skill_storm_assault_attack1")) {
            // Preview uses a point a quarter block ahead. Otherwise the foot is sampled at the
            // row's `release` fraction (default 0.6) of the named animation, and `get` throws if
            // that animation is absent.
            Vec3 bottom = preview ? center.m_82549_(forward.m_82490_(0.25))
                    : WeaponPathSample.foot(caster,
                    RosterAnimations.byName(clipId).get(), (float) number(row, "release", 0.6));
            // Wind explosions are drawn at 0.75 scale; all other schools use full size.
            explode(level, caster, bottom, spec, damage, profile, school == School.WIND ? 0.75F : 1.0F);
        } else if (kind.equals("gust")) {
            // Snaps the gust to ground found near half a block above the caster's feet.
            Vec3 bottom = new Vec3(center.f_82479_, Bursts.groundNear(level, center.m_82520_(0.0, 0.5, 0.0)),
                    center.f_82481_);
            FlightPacket.vortex(level, spec, bottom, forward, ticks, 0.7F, (float) radius,
                    0.0F, 12, 0.32F);
            ReviewedIgnitionSounds.play(level, bottom, school, "impact");
            // A static, non-physical zone half a block above ground that lasts the row's tick
            // count.
            contact(level, caster, bottom.m_82520_(0.0, 0.5, 0.0), radius, damage, profile, ticks, false, false);
        } else if (kind.equals("impact")) {
            Vec3 at = center.m_82549_(forward.m_82490_(0.8)).m_82520_(0.0, 0.25, 0.0);
            FlightPacket.landing(level, spec, at, forward, true);
            ReviewedIgnitionSounds.play(level, at, school, "impact");
            contact(level, caster, at, radius, damage, profile, ticks, false, false);
        } else if (kind.equals("thundercloud")) {
            // Only the clip's earliest row starts the effect; it lasts until the clip's latest end.
            double activationStart = ROWS.values().stream().filter(entry ->
                    entry.get("clip").getAsString().equals(clipId))
                    .mapToDouble(entry -> number(entry, "release", 0.0)).min().orElse(0.0);
            // The latest `end` among the clip's rows sets when the cloud bursts.
            double activationEnd = ROWS.values().stream().filter(entry ->
                    entry.get("clip").getAsString().equals(clipId))
                    .mapToDouble(entry -> number(entry, "end", 0.0)).max().orElse(activationStart);
            // Later rows of the same clip return here without spawning, so one clip makes one
            // cloud; the 1e-6 margin absorbs floating-point noise.
            if (number(row, "release", 0.0) > activationStart + 1.0e-6) return true;
            // Converts seconds to ticks at 20 per second: release 0.2 and end 1.45 give 25 ticks,
            // and never fewer than 1.
            int duration = Math.max(1, (int) Math.round((activationEnd - activationStart) * 20.0));
            ElementalArts.slashLook(caster, ReviewedArtVariants.wake(choice.school()),
                    duration);
            // Captured at cast time, so only cancelling this release attempt ends the cloud.
            AnimationRelease.Token token = AnimationRelease.capture(caster);
            EffectTicker.add(new TickingEffect() {
                int age;
                int last = -1;
                // Returns true to be removed. The burst lands 0.8 blocks ahead of the caster's
                // current position and yaw, not the position at cast time.
                public boolean tick() {
                    if (!caster.m_6084_() || caster.m_9236_() != level) return true;
                    if (!preview && token.cancelled()) return true;
                    int elapsed = preview ? age++ : token.elapsedTicks();
                    if (preview ? elapsed >= duration : token.ready(duration)) {
                        explode(level, caster, caster.m_20182_().m_82549_(ForwardArcAim.direction(
                                caster.m_146908_(), 0.0F, false).m_82490_(0.8)),
                                spec, damage, profile);
                        return true;
                    }
                    // Sends at most one cloud packet per distinct elapsed value, so a stalled
                    // token clock does not resend. The direction stays the cast-time `forward`
                    // while the position follows the chest.
                    if (elapsed != last) {
                        last = elapsed;
                        FlightPacket.send(level, new FlightPacket(FlightPacket.Kind.SOURCE_ART, spec,
                                WeaponPathSample.chest(caster), forward, 0, 0.0F));
                    }
                    return false;
                }
            });
        } else if (kind.equals("frost_stomp")) {
            boolean charged = row.get("charged").getAsBoolean();
            new FrostWave(level, caster, center, forward, spec, damage, profile, charged).start();
        } else if (kind.equals("gold_wave")) new GoldWave(level, caster, center, forward, spec, damage, profile)
                .start();
        else return false;
        return true;
    }

    private static void explode(ServerLevel level, LivingEntity caster, Vec3 at, FlightSpec spec,
                                float damage, EffectCombatProfile profile) {
        explode(level, caster, at, spec, damage, profile, 1.0F);
    }

    private static void explode(ServerLevel level, LivingEntity caster, Vec3 at, FlightSpec spec,
                                float damage, EffectCombatProfile profile, float scale) {
        // Drops the point to ground found near half a block above it before playing sound and
        // bursting.
        Vec3 bottom = new Vec3(at.f_82479_, Bursts.groundNear(level, at.m_82520_(0.0, 0.5, 0.0)), at.f_82481_);
        ReviewedIgnitionSounds.play(level, bottom, spec.school(), "explosion");
        // A null profile only skips the on-hit callback; the damage value still goes to the burst.
        ExplosionFx.burst(level, caster, spec, bottom, new Vec3(0.0, 1.0, 0.0), ExplosionSize.fromLevel(1),
                damage, target -> {
                    if (profile != null) profile.hit(target, caster, bottom);
                }, scale);
    }

    /**
     * `hit` lives across all ticks, so each target is damaged at most once over the zone's life.
     */
    private static void contact(ServerLevel level, LivingEntity caster, Vec3 at, double radius,
                                float damage, EffectCombatProfile profile, int ticks, boolean physical,
                                boolean follow) {
        Set<UUID> hit = new HashSet<>();
        // A following contact ends when the current release attempt is cancelled.
        AnimationRelease.Token token = AnimationRelease.capture(caster);
        EffectTicker.add(new ThreatSource() {
            int age;
            // A following zone recomputes the waterfowl offset, half a block ahead and one up,
            // from the caster's current pose; a static zone keeps `at`.
            private Vec3 center() {
                return follow ? caster.m_20182_().m_82549_(ForwardArcAim.direction(
                        caster.m_146908_(), 0.0F, false).m_82490_(0.5)).m_82520_(0.0, 1.0, 0.0) : at; }
            public boolean tick() {
                // `age` grows even on the exiting call. With ticks 3, the first three calls deal
                // hits and the fourth removes the zone.
                if (age++ >= ticks || !caster.m_6084_() || caster.m_9236_() != level
                        || follow && token.cancelled()) return true;
                hit(level, caster, center(), radius, damage, profile, hit, physical);
                return false;
            }
            public void threats(List<Threat> out, ServerLevel world, AABB search, UUID victim) {
                // Uses the same guards as `tick` and also skips a victim already hit. The zone is
                // already live, so its wait is 0 and its active time is the ticks left.
                if (world != level || damage <= 0.0F || profile == null
                        || age >= ticks || !caster.m_6084_() || caster.m_9236_() != level
                        || hit.contains(victim) || follow && token.cancelledSnapshot()) return;
                threat(out, this, 0, caster, physical ? "waterfowl" : "contact",
                        center(), radius, 0, ticks - age, physical, search);
            }
        });
    }

    /**
     * Queries the sphere's bounding box, then keeps only targets the sphere truly touches and that
     * pass the player-versus-player and caster checks. A UUID is recorded only after damage
     * succeeds, so a refused hit can retry on a later tick.
     */
    private static void hit(ServerLevel level, LivingEntity caster, Vec3 center, double radius,
                            float damage, EffectCombatProfile profile, Set<UUID> hit, boolean physical) {
        if (damage <= 0.0F || profile == null) return;
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, new AABB(center, center)
                .m_82400_(radius), target -> target != caster && target.m_6084_() && !target.m_5833_()
                && !target.m_7307_(caster) && !caster.m_7307_(target) && !hit.contains(target.m_20148_()));
        for (LivingEntity target : targets) {
            // `&&` binds tighter than `||`: the player check applies only when both sides are
            // players, while the sphere and caster checks apply to every target.
            if (caster instanceof Player player && target instanceof Player victim && !player.m_7099_(victim)
                    || !touches(center, radius, target.m_20191_()) || !caster.m_142582_(target)) continue;
            // Physical hits use the `bks_weapon_arts:waterfowl` damage type from the registry;
            // other hits use the player-attack or mob-attack source from the caster.
            DamageSource source = physical ? new DamageSource(level.m_9598_().m_175515_(Registries.f_268580_)
                    .m_246971_(ResourceKey.m_135785_(Registries.f_268580_,
                            new ResourceLocation("bks_weapon_arts", "waterfowl"))), caster, caster)
                    : (caster instanceof Player attacker ? caster.m_269291_().m_269075_(attacker)
                    : caster.m_269291_().m_269333_(caster));
            profile.run(() -> {
                if (target.m_6469_(source, damage)) { hit.add(target.m_20148_()); profile.hit(target, caster, center); }
            });
        }
    }

    /**
     * Builds its patches in the constructor, then on each tick lands the patches whose `born`
     * equals the counter. Hit sets are kept per row, so one target can be hit once by each row of
     * the wave.
     */
    private static class FrostWave implements ThreatSource {
        final ServerLevel level;
        final LivingEntity caster;
        final Vec3 origin;
        final Vec3 forward;
        final FlightSpec visual;
        final float damage;
        final EffectCombatProfile profile;
        final boolean charged;
        final List<Patch> patches = new ArrayList<>();
        int tick;
        /**
         * Ensures the impact sound plays only for the first patch that lands.
         */
        boolean sounded;

        /**
         * `born` is the tick on which the patch lands; `row` counts outward from the caster.
         */
        record Patch(Vec3 at, int born, double radius, int row, int lane) {
        }

        FrostWave(ServerLevel level, LivingEntity caster, Vec3 origin, Vec3 forward, FlightSpec visual,
                  float damage, EffectCombatProfile profile, boolean charged) {
            this.level = level;
            this.caster = caster;
            this.origin = origin;
            this.forward = forward;
            this.visual = visual;
            this.damage = damage;
            this.profile = profile;
            this.charged = charged;
            // Four lanes fanned around `forward`: charged at -30, -10, 10 and 30 degrees,
            // uncharged at -24, -8, 8 and 24.
            for (int lane = 0; lane < 4; lane++) {
                double angle = Math.toRadians(charged ? -30 + lane * 20 : -24 + lane * 16);
                double radius = 0.77;
                double time = 0.0;
                for (int row = 0; row < (charged ? 5 : 4); row++) {
                    // Row 4 exists only when charged, so its speed of 50 applies only there.
                    double speed = row == 0 ? 20 : row == 4 ? 50 : 30;
                    double duration = row == 0 ? 1.1712 : 1.0;
                    // Radius and time both advance by sqrt(2·(duration−0.2)/440). Row 0 gives
                    // about 0.0664, so the radius is 0.77 + 20 × 0.0664 ≈ 2.10 and the row lands
                    // at tick 2. Rows 1 to 4 land at ticks 6, 10, 14 and 19, with radius near
                    // 3.91, 5.72, 7.53 and 10.54.
                    radius += speed * Math.sqrt(2.0 * (duration - 0.2) / 440.0);
                    time += Math.sqrt(2.0 * (duration - 0.2) / 440.0) + (row > 0 ? 0.15 : 0.0);
                    // The −1e-5 keeps an exact whole tick from rounding up; charged patches have
                    // radius 1.7, others 1.3.
                    patches.add(new Patch(origin.m_82549_(forward.m_82524_((float) angle).m_82490_(radius)),
                            (int) Math.ceil(time * 20.0 - 1.0e-5), charged ? 1.7 : 1.3, row, lane));
                }
            }
        }

        void start() {
            ReviewedIgnitionSounds.play(level, origin, visual.school(), "launch");
            EffectTicker.add(this);
        }

        private Vec3 ground(Patch patch) {
            return new Vec3(patch.at.f_82479_, Bursts.groundNear(level, patch.at.m_82520_(0.0, 0.5, 0.0)),
                    patch.at.f_82481_);
        }

        /**
         * Reports only unborn patches whose row has not yet hit the victim. Each patch is one tick
         * long and waits `born − tick`, with the same 2.5-block height limit as `tick`.
         */
        public void threats(List<Threat> out, ServerLevel level, AABB search, UUID victim) {
            if (level != this.level || damage <= 0.0F || profile == null || !caster.m_6084_()
                    || caster.m_9236_() != this.level) return;
            for (Patch patch : patches) if (patch.born > tick
                    && !rowHits.getOrDefault(patch.row, Set.of()).contains(victim)
                    && inspectGround(level, patch.at, patch.radius, search)) {
                Vec3 at = ground(patch);
                if (Math.abs(at.f_82480_ - origin.f_82480_) <= 2.5) threat(out, this, patch.row, caster,
                        "frost_stomp", at.m_82520_(0.0, 0.5, 0.0), patch.radius, patch.born - tick, 1, false,
                        search);
            }
        }

        public boolean tick() {
            // The counter rises before patches are matched, so the first call is tick 1; the
            // earliest patch lands on tick 2.
            if (!caster.m_6084_() || caster.m_9236_() != level) return true;
            tick++;
            for (Patch patch : patches) if (patch.born == tick) {
                Vec3 at = ground(patch);
                // Skips any patch whose ground lies more than 2.5 blocks above or below the
                // origin, with no visual or damage.
                if (Math.abs(at.f_82480_ - origin.f_82480_) > 2.5) continue;
                if (!sounded) {
                    ReviewedIgnitionSounds.play(level, at, visual.school(), "impact");
                    sounded = true;
                }
                if (visual.school() == School.FROST) {
                    FlightPacket.send(level, new FlightPacket(FlightPacket.Kind.SOURCE_ART, visual,
                            at, forward, 0, 1.0F, (float) patch.radius));
                    // Seeded by row and lane, so each patch always gets the same spike layout.
                    var random = new Random(patch.row * 47L + patch.lane * 193L);
                    for (int i = 0; i < 5; i++) {
                        double angle = random.nextDouble() * Math.PI * 2.0;
                        // The square root of a uniform value spreads spikes evenly over the disk's
                        // area, within 72% of the patch radius.
                        var radius = Math.sqrt(random.nextDouble()) * patch.radius * 0.72;
                        var spike = new SpikeEntity(level, at.f_82479_ + Math.cos(angle) * radius, at.f_82480_,
                                at.f_82481_ + Math.sin(angle) * radius,
                                (float) ((charged ? 2.25 : 1.8) * (0.65 + random.nextDouble() * 0.5)),
                                0.0F, caster.m_146908_(), (float) ((random.nextDouble() - 0.5) * 34.0),
                                (float) ((random.nextDouble() - 0.5) * 20.0), 3, 14, 4);
                        spike.setBlockId("minecraft:packed_ice");
                        spike.setCapBlock("minecraft:snow_block");
                        level.m_7967_(spike);
                    }
                } else FlightPacket.surge(level, visual, at, forward, 2, 14, 4, 1.0F, false);
                // Each row's hit set is created on first use and shared by all four lanes of that
                // row.
                hit(level, caster, at.m_82520_(0.0, 0.5, 0.0), patch.radius, damage, profile,
                        rowHits.computeIfAbsent(patch.row, ignored -> new HashSet<>()), false);
            }
            // Ends once the counter passes 30; the last patch lands at tick 19.
            return tick > 30;
        }

        final Map<Integer, Set<UUID>> rowHits = new HashMap<>();
    }

    /**
     * Nine ranks on three lanes, each rank landing every four ticks further out. A single hit set
     * covers the whole wave, so a target is damaged at most once.
     */
    private static class GoldWave implements ThreatSource {
        final ServerLevel level;
        final LivingEntity caster;
        final Vec3 origin;
        final Vec3 forward;
        final FlightSpec visual;
        final float damage;
        final EffectCombatProfile profile;
        final Set<UUID> hit = new HashSet<>();
        final boolean[] stopped = new boolean[17];
        int tick;

        GoldWave(ServerLevel level, LivingEntity caster, Vec3 origin, Vec3 forward, FlightSpec visual,
                 float damage, EffectCombatProfile profile) {
            this.level = level;
            this.caster = caster;
            this.origin = origin;
            this.forward = forward;
            this.visual = visual;
            this.damage = damage;
            this.profile = profile;
        }

        void start() {
            ReviewedIgnitionSounds.play(level, origin, visual.school(), "launch");
            EffectTicker.add(this);
        }

        private Vec3 direction(int lane) {
            // Lane 0 is -12 degrees, lane 1 straight ahead, lane 2 +12 degrees.
            return forward.m_82524_((float) Math.toRadians(-12 + lane * 12));
        }

        private Vec3 position(int rank, int lane) {
            // Rank 0 sits 1 block out and rank 8 sits 29 blocks out, at 3.5 blocks per rank.
            return origin.m_82549_(direction(lane).m_82490_(1.0 + rank * 3.5));
        }

        private Vec3 ground(Vec3 at) {
            // Returns null when the ground is more than 2 blocks from the origin height, which
            // drops that point; otherwise lifts it 0.02 above the ground.
            double ground = Bursts.groundNear(level, at.m_82520_(0.0, 1.0, 0.0));
            return Math.abs(ground - origin.f_82480_) > 2.0 ? null
                    : new Vec3(at.f_82479_, ground + 0.02, at.f_82481_);
        }

        public void threats(List<Threat> out, ServerLevel level, AABB search, UUID victim) {
            if (level != this.level || damage <= 0.0F || profile == null || !caster.m_6084_()
                    || caster.m_9236_() != this.level || hit.contains(victim)) return;
            for (int rank = 0; rank < 9; rank++) {
                // Rank r lands on tick 1 + 4r, so ranks already landed are skipped.
                int born = 1 + rank * 4;
                if (born <= tick) continue;
                for (int lane = 0; lane < 3; lane++) {
                    Vec3 raw = position(rank, lane);
                    // Runs the cheap x/z and level check before the costlier ground search.
                    if (!inspectGround(level, raw, 1.4, search)) continue;
                    Vec3 center = ground(raw);
                    if (center != null) threat(out, this, 0, caster, "gold_wave",
                            center.m_82520_(0.0, 1.0, 0.0), 1.4, born - tick, 1, false, search);
                }
            }
        }

        public boolean tick() {
            // Post-increment: the old value is compared, so the effect runs ticks 1 to 40 and is
            // removed on the next call.
            if (!caster.m_6084_() || caster.m_9236_() != level || tick++ >= 40) return true;
            // Only ticks 1, 5, 9 and so on spawn a rank; tick 9 gives rank (9 − 1) / 4 = 2.
            if (tick % 4 != 1) return false;
            int rank = (tick - 1) / 4;
            // Ticks 37 and later map to rank 9 or more, so the wave idles until removal.
            if (rank >= 9) return false;
            for (int lane = 0; lane < 3; lane++) {
                Vec3 dir = direction(lane);
                Vec3 at = ground(position(rank, lane));
                if (at != null) {
                    FlightPacket.surge(level, visual, at, dir, 2, 94, 4, 1.0F,
                            visual.school() == School.FROST);
                    // Hits centre one block above ground with radius 1.4, matching the threat
                    // geometry.
                    hit(level, caster, at.m_82520_(0.0, 1.0, 0.0), 1.4, damage, profile, hit, false);
                }
            }
            return false;
        }
    }
}
