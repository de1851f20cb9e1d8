/*
 * Loads effect selections, keyed by animation clip and source event, from a JSON file in the
 * config directory, and plays them when a clip's timeline reaches a bound event. If the file is
 * missing it is first copied from a bundled resource. The parsed map sits in one volatile field
 * that each reload replaces in a single assignment, and a server stop empties it together with the
 * other effect classes' state. `play` resolves each choice for the caster, wraps damaging ones in
 * a combat profile and hands them to `cast`, which picks a handler by type. An operator command
 * reloads the file, sets an ignition school and previews effects without damage.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.art.AttackTickTiming;
import com.bk.arts.art.GoldBreakerTiming;
import com.bk.arts.art.RosterAnimations;
import com.bk.arts.art.RosterTimeline;
import com.bk.arts.compat.WeaponArtCoatings;
import com.bk.arts.vfx.ReviewedHolySounds;
import com.bk.arts.vfx.ReviewedIgnitionSounds;
import com.bk.arts.vfx.ReviewedSkillSounds;
import com.bk.arts.vfx.flight.ExplosionFx;
import com.bk.arts.vfx.flight.FlightSpec;
import com.bk.arts.vfx.flight.School;
import com.bk.arts.vfx.flight.SkillFx;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

@Mod.EventBusSubscriber(modid = "bks_weapon_arts")
public final class RosterEffectBindings {
    /**
     * Classpath copy of the default selections, written to the config file only when that file
     * does not exist yet.
     */
    private static final String RESOURCE = "/assets/bks_weapon_arts/weapon_art_effect_bindings.json";
    /**
     * Replaced whole, never edited in place, so a reader that captured the field keeps one
     * consistent map while a reload runs. It stays empty until the first successful reload.
     */
    private static volatile Map<EffectStageConfig.Key, List<EffectStageConfig.Choice>> selections =
            Map.of();

    private RosterEffectBindings() {}

    /**
     * Location of the editable selections file in the Forge config directory; `reload` reads it
     * and the bare command prints it.
     */
    public static Path configPath() {
        return FMLPaths.CONFIGDIR.get().resolve(
                "bks_weapon_arts-effects.json");
    }

    @SubscribeEvent
    public static void serverStarting(ServerStartingEvent event) {
        // A failed load is logged and not rethrown, so the server still starts. After a stop the
        // retained selections are just the empty map.
        try {
            reload();
        } catch (IOException | RuntimeException invalid) {
            BKWeaponArts.LOGGER.error("Weapon-art effect selections were not loaded; "
                    + "previous selections retained", invalid);
        }
    }

    /**
     * Every piece of per-server effect state is cleared, so a later server start in the same
     * process begins with no selections or active effects.
     */
    @SubscribeEvent
    public static void serverStopped(ServerStoppedEvent event) {
        selections = Map.of();
        WeaponArtCoatings.clear();
        CursedBloodSlice.clear();
        DestinedDeathAftermath.clear();
        DestinedDeathTrail.clear();
        IgnitionArt.clear();
    }

    /**
     * Steps run in a fixed order: seed the file if absent, parse it, check every damaging profile
     * name, then publish. Any exception before the final assignment leaves the previous selections
     * in place. The return value counts source-event keys, not individual choices.
     */
    public static int reload() throws IOException {
        Path file = configPath();
        // An existing file is never overwritten, so edits made in the config directory survive
        // restarts.
        if (!Files.exists(file)) {
            Files.createDirectories(file.getParent());
            try (InputStream source = RosterEffectBindings.class
                    .getResourceAsStream(RESOURCE)) {
                // Without the bundled resource nothing is copied and reading is never attempted,
                // although the directories may already have been created.
                if (source == null) throw new IOException("Missing shipped effect selections");
                Files.copy(source, file);
            }
        }
        Map<EffectStageConfig.Key, List<EffectStageConfig.Choice>> next;
        try (BufferedReader reader = Files.newBufferedReader(file,
                StandardCharsets.UTF_8)) {
            // The roster timeline is handed to the parser together with the file contents.
            next = EffectStageConfig.read(reader, RosterAnimations.timeline());
        }
        for (List<EffectStageConfig.Choice> effects : next.values()) {
            for (EffectStageConfig.Choice effect : effects) {
                if (effect.damaging()) {
                    // Resolve each damaging profile now so an unknown name fails the reload.
                    EffectCombatProfile.named(effect.combatProfile());
                }
            }
        }
        // Published only after every profile name has resolved, so a bad file can never replace
        // working selections.
        selections = next;
        return next.size();
    }

    /**
     * Counts a clip as having an effect for this caster when any choice on any of its source
     * events is not NONE and passes its type's gate. SOURCE_ART needs a magical clip or a resolved
     * school other than NONE. PIERCING_FANG needs `PiercingFang` to return a school. WEAPON_TRAIL
     * needs the caster to carry an element. Other types count as they are.
     */
    public static boolean hasSelectedEffect(String clip, LivingEntity caster) {
        return selections.entrySet().stream().anyMatch(row -> row.getKey()
                .clip().equals(clip) && row.getValue().stream().anyMatch(c ->
                c.type() != EffectStageConfig.Type.NONE && (c.type()
                != EffectStageConfig.Type.SOURCE_ART || SourceArtEffects
                .magical(clip) || ReviewedArtVariants.school(caster, clip,
                c.school()) != EffectStageConfig.SchoolChoice.NONE)
                && (c.type() != EffectStageConfig.Type.PIERCING_FANG
                || PiercingFang.school(caster, c.school()) != null)
                && (c.type() != EffectStageConfig.Type.WEAPON_TRAIL
                || Element.of(caster) != Element.NONE)));
    }

    /** Whether any selected effect of the clip deals its own damage for this caster. */
    public static boolean hasIndependentDamage(String clip, LivingEntity caster) {
        // Unlike the caster-aware `hasSelectedEffect`, each raw choice is resolved through
        // `ReviewedArtVariants` first, so the damaging flag comes from the variant the caster
        // would actually play. A piercing fang counts only when a school resolves for the caster.
        return selections.entrySet().stream().anyMatch(row -> row.getKey()
                .clip().equals(clip) && row.getValue().stream().anyMatch(raw -> {
            var choice = ReviewedArtVariants.resolve(caster, clip, raw);
            return choice.damaging() && (choice.type()
                    != EffectStageConfig.Type.PIERCING_FANG
                    || PiercingFang.school(caster, choice.school()) != null);
        }));
    }

    /** Caster-independent check for any non-empty selection on the clip. */
    public static boolean hasSelectedEffect(String clip) {
        // Uses the raw configured choices with no variant resolution or element gates.
        return selections.entrySet().stream().anyMatch(row -> row.getKey().clip()
                .equals(clip) && row.getValue().stream().anyMatch(choice ->
                choice.type() != EffectStageConfig.Type.NONE));
    }

    /** School used to coat the weapon for a clip: an explicit coating first, otherwise the first selection naming a school. */
    public static String coatingSchool(String clip, LivingEntity caster) {
        // Rows are ordered by source event before flattening, so an earlier event wins. Example:
        // event 20 with ARC and school NONE, then event 35 with BEAM and FIRE, gives "FIRE",
        // because the first row names no school and is skipped.
        List<EffectStageConfig.Choice> choices = selections.entrySet().stream()
                .filter(row -> row.getKey().clip().equals(clip)).sorted(
                        Comparator.comparingInt(row -> row.getKey().sourceEvent()))
                .flatMap(row -> row.getValue().stream())
                .map(c -> ReviewedArtVariants.resolve(caster, clip, c)).toList();
        // First pass: an explicit coating at any event of the clip takes priority over every other
        // choice.
        for (EffectStageConfig.Choice choice : choices) {
            if (choice.type() == EffectStageConfig.Type.COATING) return choice.school().name();
        }
        for (EffectStageConfig.Choice choice : choices) {
            if (choice.type() == EffectStageConfig.Type.NONE) continue;
            // Trail and fang both take their school from `PiercingFang`. A null result still ends
            // the search, returning the NONE name rather than moving on to later choices.
            if (choice.type() == EffectStageConfig.Type.WEAPON_TRAIL
                    || choice.type() == EffectStageConfig.Type.PIERCING_FANG) {
                School aspect = PiercingFang.school(caster, choice.school());
                return aspect == null ? EffectStageConfig.SchoolChoice.NONE.name()
                        : aspect.name();
            }
            if (choice.type() == EffectStageConfig.Type.FROST_CHARGE) {
                School aspect = FrostCharge.school(caster, choice.school());
                return aspect == null ? EffectStageConfig.SchoolChoice.NONE.name()
                        : aspect.name();
            }
            if (choice.type() == EffectStageConfig.Type.IGNITION) {
                return IgnitionArt.school(caster, choice.school()).name();
            }
            // Any other type decides only when it carries a school. Otherwise the scan continues,
            // and it ends with null when no choice names one.
            if (choice.school() != EffectStageConfig.SchoolChoice.NONE) {
                return choice.school().name();
            }
        }
        return null;
    }

    /**
     * Reads a single fixed key for this clip and event 40. The result is -1 when no DESTINED_DEATH
     * choice is bound there, which keeps it apart from 0 when the attribute is absent. Example:
     * attribute value 10 with scale 1.5 gives 15.
     */
    public static float destinedDeathDamage(LivingEntity caster) {
        EffectStageConfig.Choice choice = selections.getOrDefault(
                new EffectStageConfig.Key("biped_weapon_skill_destined_death_attack1", 40),
                List.of()).stream().filter(c -> c.type()
                == EffectStageConfig.Type.DESTINED_DEATH).findFirst().orElse(null);
        if (choice == null) return -1.0F;
        AttributeInstance attack = caster.m_21051_(Attributes.f_22281_);
        return attack == null ? 0.0F : (float) (attack.m_22135_() * choice.healthDamageScale());
    }

    /**
     * Exact lookup; the clip name and source event must both match a configured key.
     */
    public static boolean bound(String clip, int sourceEvent) {
        return selections.containsKey(new EffectStageConfig.Key(clip, sourceEvent));
    }

    /** Plays the selections bound to a timeline effect event, server side only. */
    public static void dispatch(String clip, RosterTimeline.Effect event,
            LivingEntityPatch<?> patch) {
        // Client-side levels return at once, so selections are only played where the level is a
        // `ServerLevel`.
        if (!(patch.getOriginal().m_9236_() instanceof ServerLevel level)) return;
        play(level, patch.getOriginal(), clip, event.sourceEvent(), false);
    }

    /**
     * Play every selected stage at one source event, each resolving its own
     * school and overall visual class.
     */
    public static int play(ServerLevel level, LivingEntity caster,
            String clip, int sourceEvent, boolean visualOnly) {
        // An unbound clip and event pair gives an empty list, so nothing runs and 0 is returned.
        List<EffectStageConfig.Choice> choices =
                selections.getOrDefault(new EffectStageConfig.Key(clip, sourceEvent),
                        List.of());
        // A preview plays without the animation, so a 1200-tick ceiling replaces the window that
        // is otherwise derived from the timeline.
        int contactTicks = visualOnly ? 1200 : contactTicks(clip, sourceEvent);
        // Held in an array so the nested lambdas can increment a count that is read after the
        // loop.
        int[] played = {0};
        WeaponDirection.run(caster, () -> {
            for (EffectStageConfig.Choice rawChoice : choices) {
                // Resolved per caster before the profile lookup, so a variant's own damaging flag
                // and profile name are the ones used.
                EffectStageConfig.Choice choice = ReviewedArtVariants.resolve(caster, clip, rawChoice);
                // Non-damaging choices get no profile. `cast` and the effect handlers then skip
                // profile hits, and fire fans fall back to zero poise and stance.
                EffectCombatProfile profile = choice.damaging()
                        ? EffectCombatProfile.named(choice.combatProfile()) : null;
                Runnable cast = () -> {
                    if (cast(level, caster, choice, profile, visualOnly, contactTicks,
                            clip, sourceEvent)) {
                        played[0]++;
                        // Automatic coating after a successful cast. It applies only outside
                        // preview, when no COATING choice shares this event, and when the choice
                        // has a school or is a trail or frost charge. Fang, ignition and coating
                        // choices never trigger it.
                        if (!visualOnly && choices.stream().noneMatch(c -> c.type()
                                == EffectStageConfig.Type.COATING)
                                && choice.type() != EffectStageConfig.Type.NONE
                                && (choice.school() != EffectStageConfig.SchoolChoice.NONE
                                || choice.type() == EffectStageConfig.Type.WEAPON_TRAIL
                                || choice.type() == EffectStageConfig.Type.FROST_CHARGE)
                                && choice.type() != EffectStageConfig.Type.PIERCING_FANG
                                && choice.type() != EffectStageConfig.Type.IGNITION
                                && choice.type() != EffectStageConfig.Type.COATING) {
                            // Trails coat with the caster's element school, frost charges with the
                            // school `FrostCharge` resolves, and every other type with its
                            // configured school.
                            String school = choice.type() == EffectStageConfig.Type.WEAPON_TRAIL
                                    ? Element.of(caster).school().name()
                                    : choice.type() == EffectStageConfig.Type.FROST_CHARGE
                                    ? FrostCharge.school(caster, choice.school()).name()
                                    : choice.school().name();
                            WeaponArtCoatings.apply(caster, school);
                        }
                    }
                };
                // Damaging casts run inside `profile.run` and others run directly. Either way the
                // count and the coating happen inside `cast`.
                if (profile == null) cast.run();
                else profile.run(cast);
            }
        });
        return played[0];
    }

    /** Returns whether the selected effect was actually produced. */
    private static boolean cast(ServerLevel level, LivingEntity caster,
            EffectStageConfig.Choice choice, EffectCombatProfile profile,
            boolean visualOnly, int contactTicks, String clip, int sourceEvent) {
        // Damage is the caster's attack attribute value times the choice's scale. Example: 8 times
        // 0.75 gives 6. It is 0 in preview or when the caster lacks the attribute.
        AttributeInstance attack = caster.m_21051_(Attributes.f_22281_);
        float damage = visualOnly || attack == null ? 0.0F
                : (float) (attack.m_22135_() * choice.healthDamageScale());
        // The types up to WEAPON_TRAIL return their handler's own result. Every later type shares
        // the element, school and position computed below.
        if (choice.type() == EffectStageConfig.Type.SOURCE_ART) {
            return SourceArtEffects.cast(level, caster, clip,
                    sourceEvent, choice, profile, damage, visualOnly);
        }
        if (choice.type() == EffectStageConfig.Type.PIERCING_FANG) {
            return PiercingFang.cast(level, caster, choice, profile, damage,
                    visualOnly);
        }
        if (choice.type() == EffectStageConfig.Type.DESTINED_DEATH) {
            return DestinedDeathAftermath.emit(level, caster, clip, sourceEvent,
                    damage, visualOnly);
        }
        // Coating is never applied during a preview and reports false there.
        if (choice.type() == EffectStageConfig.Type.COATING) {
            return !visualOnly && WeaponArtCoatings.apply(caster,
                    choice.school().name());
        }
        if (choice.type() == EffectStageConfig.Type.IGNITION) {
            return IgnitionArt.cast(level, caster, clip, sourceEvent, choice,
                    damage, visualOnly);
        }
        if (choice.type() == EffectStageConfig.Type.FROST_CHARGE) {
            return FrostCharge.cast(level, caster, clip, damage, profile, contactTicks,
                    !visualOnly, choice.school());
        }
        if (choice.type() == EffectStageConfig.Type.WEAPON_TRAIL) {
            Element equipped = Element.of(caster);
            // A caster with no element produces nothing here, so the cast is neither counted nor
            // coated.
            if (equipped == Element.NONE) return false;
            ElementalArts.slashLook(caster, equipped,
                    Math.min(choice.durationTicks(), contactTicks));
            ReviewedSkillSounds.play(level, ElementalArts.origin(caster),
                    equipped.school(), "swing", choice.overallClass());
            return true;
        }
        // DEATH is mapped to DARK before `element()` is reached, because that helper throws for
        // DEATH.
        Element element = choice.school()
                == EffectStageConfig.SchoolChoice.DEATH ? Element.DARK
                : element(choice.school());
        // A choice without a school draws with WIND. Any other school goes through `PiercingFang`
        // for the caster.
        School school = choice.school() == EffectStageConfig.SchoolChoice.NONE
                ? School.WIND : PiercingFang.school(caster, choice.school());
        Vec3 at = caster.m_20182_();
        switch (choice.type()) {
        // Trail length is capped by the contact window, so it cannot outlast the swing in real
        // playback.
        case TRAIL -> {
            // Non-damaging visual: safe for both preview and roster playback.
            ElementalArts.slashLook(caster, ReviewedArtVariants.wake(
                    choice.school()), Math.min(choice.durationTicks(),
                    contactTicks));
            ReviewedSkillSounds.play(level, ElementalArts.origin(caster), school,
                    "swing", choice.overallClass());
        }
        case ARC -> {
            Vec3 origin = ElementalArts.origin(caster);
            // Blade-of-death clips pass `true` to the aim helper; every other clip passes `false`.
            Vec3 heading = ForwardArcAim.direction(caster,
                    clip.startsWith("biped_weapon_skill_blade_of_death_"));
            // Real playback starts the arc at the weapon tip sampled at the event's start time.
            // `orElseThrow` fails the cast if the timeline lacks that source event. Previews keep
            // the body origin.
            if (!visualOnly) {
                var animation = RosterAnimations.byName(clip);
                RosterTimeline.Effect event = RosterAnimations.timeline()
                        .clip(clip).effects().stream().filter(e ->
                        e.sourceEvent() == sourceEvent).findFirst().orElseThrow();
                origin = WeaponPathSample.sample(caster,
                        animation.get(), (float) event.start()).tip();
            }
            SelectedArc.cast(level, caster, school, choice.arcSize(), origin,
                    heading, choice.rollDegrees(), damage, profile,
                    choice.arcSpeedBlocksPerTick(), choice.arcReach(),
                    choice.arcAcceleration(), choice.arcAccelerationDelayTicks(),
                    choice.arcLifetimeTicks(), choice.arcMaxSpeed(),
                    choice.arcPiercesTargets(),
                    choice.school() == EffectStageConfig.SchoolChoice.HOLY && choice.overallClass() == EffectStageConfig.SizeClass.HEAVY,
                    choice.overallClass());
        }
        case PROJECTILE -> {
            Vec3 origin = ForwardArcAim
                    .frontOrigin(caster, ElementalArts.origin(caster));
            // Keeps the front origin's horizontal coordinates and replaces only the vertical one
            // with a value computed from the caster.
            origin = new Vec3(origin.f_82479_,
                    caster.m_20186_() + caster.m_20206_() * 0.5, origin.f_82481_);
            GlintstonePebble.cast(level, caster, origin,
                    ForwardArcAim.direction(caster, false),
                    damage, profile, SkillFx.weaponSpearSpec(school, true));
        }
        case PEBBLE -> {
            Vec3 origin = ElementalArts.origin(caster);
            // Same tip sampling as ARC, except the time passes through `AttackTickTiming.open`
            // rather than the raw event start.
            if (!visualOnly) {
                var animation = RosterAnimations.byName(clip);
                RosterTimeline.Effect event = RosterAnimations.timeline().clip(clip)
                        .effects().stream().filter(e -> e.sourceEvent()
                        == sourceEvent).findFirst().orElseThrow();
                origin = WeaponPathSample.sample(caster,
                        animation.get(), (float) AttackTickTiming
                                .open(event.start())).tip();
            }
            GlintstonePebble.cast(level, caster, origin,
                    ForwardArcAim.direction(caster, false),
                    damage, profile);
        }
        case BEAM -> {
            SelectedBeam.cast(level, caster, element, damage,
                    choice.durationTicks(), choice.hitEveryTicks(), profile,
                    choice.beamWidth(), choice.beamReach(), !visualOnly);
            ReviewedSkillSounds.play(level, ElementalArts.origin(caster), school, "launch", choice.overallClass());
        }
        // The path starts at the caster's position with the derived element.
        case PATH -> ElementalArts.path(level, caster, at, element, damage);
        case EXPLOSION -> {
            // Only these exact clip and event pairs change the explosion's centre or sound. Any
            // other pair explodes at the caster's position with the generic sound.
            boolean lightspeed = (clip.equals("biped_weapon_skill_lightspeed_slash_attack1") && sourceEvent == 40) || (clip.equals("biped_weapon_skill_lightspeed_slash_attack1_early_release") && sourceEvent == 32);
            boolean magma = clip.equals("biped_weapon_skill_magma_guillotine_attack1") && sourceEvent == 38;
            boolean messmer = clip.equals("biped_weapon_skill_messmer_assault_attack3") && sourceEvent == 29;
            Vec3 center = at;
            // Each listed case moves the centre 2 blocks ahead along a direction built from the
            // caster's yaw with zero pitch.
            if (messmer) center = center.m_82549_(ForwardArcAim.direction(caster.m_146908_(), 0.0F, false).m_82490_(2.0));
            else if (magma) center = center.m_82549_(ForwardArcAim.direction(caster.m_146908_(), 0.0F, false).m_82490_(2.0));
            else if (GoldBreakerTiming.accepts(clip, sourceEvent) || lightspeed) center = center.m_82549_(ForwardArcAim.direction(caster.m_146908_(), 0.0F, false).m_82490_(2.0));
            // Sound priority: holy heavy first, then fire on the magma or messmer events, then the
            // generic explosion sound for the school.
            if (choice.school() == EffectStageConfig.SchoolChoice.HOLY && choice.overallClass() == EffectStageConfig.SizeClass.HEAVY) ReviewedHolySounds.impact(level, center);
            else if ((magma || messmer) && choice.school() == EffectStageConfig.SchoolChoice.FIRE) ReviewedIgnitionSounds.play(level, center, School.FIRE, "explosion");
            else ReviewedSkillSounds.play(level, center, school, "explosion", choice.overallClass());
            FlightSpec visual = SkillFx.spec(school, FlightSpec.Tier.MID, 1.10F, 12, 6);
            // Ground height is probed from half a block above the centre and keeps the centre's
            // horizontal coordinates.
            Vec3 ground = new Vec3(center.f_82479_, Bursts.groundNear(level, center.m_82520_(0.0, 0.5, 0.0)), center.f_82481_);
            ExplosionFx.burst(level, caster, visual, ground, new Vec3(0, 1, 0),
                    ExplosionSize.fromLevel(choice.explosionLevel()), damage, target -> {
                        if (profile != null) profile.hit(target, caster, ground);
                    });
        }
        // Passes the size class's ordinal as an integer, so reordering `SizeClass` constants
        // changes blizzard size.
        case BLIZZARD -> WeaponArtBlizzard.cast(level, caster, at, damage,
                choice.durationTicks(), choice.hitEveryTicks(), choice.overallClass().ordinal(), (target, hitOrigin) -> {
                    if (profile != null) profile.hit(target, caster, hitOrigin);
                });
        case REDMANES_FLAME -> {
            Vec3 origin = ElementalArts.origin(caster);
            if (!visualOnly) {
                var animation = RosterAnimations.byName(clip);
                RosterTimeline.Effect event = RosterAnimations.timeline().clip(clip).effects().stream()
                        .filter(e -> e.sourceEvent() == sourceEvent).findFirst().orElseThrow();
                // The flame leaves from the grip, not the blade tip.
                origin = WeaponPathSample.sample(caster, animation.get(), (float) event.start()).grip();
            }
            RedmanesFire.cast(level, caster, origin, ForwardArcAim.direction(caster, false), damage, profile);
        }
        // Without a profile the fan gets 0 poise, 0 stance and reaction "none".
        case FIRE_FAN -> FlamingStrikeFire.cast(level, caster, ElementalArts.origin(caster), ForwardArcAim.direction(caster), damage, profile == null ? 0.0D : profile.poise(), profile == null ? 0.0D : profile.stance(), profile == null ? "none" : profile.reaction());
        // Afterslashes report their own result instead of the shared true below.
        case FIRE_AFTERSLASH -> { return CursedBloodSlice.emit(level, caster, clip, sourceEvent, damage, profile, visualOnly); }
        // Remaining types draw nothing here. The method returns true after the switch for every
        // case except the afterslash.
        default -> {
        }
        }
        return true;
    }

    /**
     * Converts a timeline window in seconds to ticks at 20 per tick-second, never below 1. A
     * matching phase takes priority: if `close` gives 0.65 and `open` gives 0.25, the result is
     * round(0.4 × 20) = 8. An effect event is the fallback, rounded up: start 1.0 and end 1.42
     * give ceil(8.4) = 9.
     */
    private static int contactTicks(String clipId, int sourceEvent) {
        var clip = RosterAnimations.timeline().clip(clipId);
        // Unknown clips and unmatched events both fall back to a one-tick window.
        if (clip == null) return 1;
        for (var phase : clip.phases()) if (phase.sourceEvent() == sourceEvent) {
            return Math.max(1, (int) Math.round((AttackTickTiming.close(
                    Math.min(phase.contact(), clip.duration()))
                    - AttackTickTiming.open(phase.preDelay())) * 20));
        }
        for (var event : clip.effects()) if (event.sourceEvent() == sourceEvent) {
            return Math.max(1, (int) Math.ceil((Math.min(event.end(),
                    clip.duration()) - event.start()) * 20));
        }
        return 1;
    }

    /**
     * Maps a configured school to the element used by the shared cases. GRAVITY becomes MAGIC, and
     * NONE and WIND both become NONE. The switch has no default, so a new `SchoolChoice` constant
     * must be given a case here.
     */
    private static Element element(EffectStageConfig.SchoolChoice school) {
        return switch (school) {
            case FIRE -> Element.FIRE;
            case FROST -> Element.FROST;
            case LIGHTNING -> Element.LIGHTNING;
            case HOLY -> Element.HOLY;
            case GLINTSTONE -> Element.GLINT;
            case GRAVITY -> Element.MAGIC;
            case DARK -> Element.DARK;
            case BLOOD -> Element.BLOOD;
            case POISON -> Element.POISON;
            case NONE, WIND -> Element.NONE;
            // `cast` converts DEATH to DARK before calling this, so the throw is reached only by
            // other callers.
            case DEATH -> throw new IllegalArgumentException("Death requires its dedicated source effect");
        };
    }

    /**
     * In-game command for reloading, choosing the ignition element and previewing
     * selected effects without damage; the preview does not play the animation.
     */
    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        // Every branch requires the level-2 permission check. With no arguments the command prints
        // the key count and file path and returns that count.
        event.getDispatcher().register(Commands.m_82127_("bkarteffects").requires(source -> source.m_6761_(2))
                .executes(c -> {
                    c.getSource().m_288197_(() -> Component.m_237113_("Effect selections: "
                            + selections.size() + " source events. /bkarteffects reload "
                            + "or preview <clip> <event>. File: " + configPath()), false);
                    return selections.size();
                })
                .then(Commands.m_82127_("ignition_school").then(Commands.m_82129_("school", StringArgumentType.word())
                        .suggests((c, b) -> SharedSuggestionProvider.m_82970_(List.of("auto", "fire",
                                "frost", "lightning", "holy", "glintstone", "gravity", "dark", "blood",
                                "poison", "wind", "death"), b))
                        .executes(c -> {
                            // Requires a player source; the choice is stored in that player's
                            // persistent data under `bk_ignition_school`.
                            var player = c.getSource().m_81375_();
                            // Upper-cased with `Locale.ROOT` so `valueOf` matches the enum names
                            // whatever the server's default locale is.
                            String raw = StringArgumentType.getString(c, "school").toUpperCase(java.util.Locale.ROOT);
                            // AUTO drops the stored choice for the key instead of writing a school
                            // name.
                            if (raw.equals("AUTO")) player.getPersistentData().m_128473_("bk_ignition_school");
                            else {
                                try {
                                    EffectStageConfig.SchoolChoice selected =
                                            EffectStageConfig.SchoolChoice.valueOf(raw);
                                    // NONE is a valid constant but is rejected with 0 and no
                                    // message. Unknown words report an error.
                                    if (selected != EffectStageConfig.SchoolChoice.NONE)
                                        player.getPersistentData().m_128359_("bk_ignition_school", raw);
                                    else return 0;
                                } catch (IllegalArgumentException invalid) {
                                    c.getSource().m_81352_(Component.m_237113_(
                                            "Unknown active element"));
                                    return 0;
                                }
                            }
                            c.getSource().m_288197_(() -> Component.m_237113_(
                                    "Ignition element: " + raw + " (auto uses weapon essence, otherwise Frost)"), false);
                            return 1;
                        })))
                .then(Commands.m_82127_("reload").executes(c -> {
                    // A failed reload keeps the old selections and shows the exception message to
                    // the sender.
                    try {
                        int loaded = reload();
                        c.getSource().m_288197_(() -> Component.m_237113_("Loaded "
                                + loaded + " source-event effect selections."), false);
                        return loaded;
                    } catch (IOException | RuntimeException invalid) {
                        c.getSource().m_81352_(Component.m_237113_(
                                "Effect selections kept: " + invalid.getMessage()));
                        return 0;
                    }
                }))
                .then(Commands.m_82127_("preview")
                        .then(Commands.m_82129_("clip", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.m_82981_(
                                        selections.keySet().stream()
                                                .map(EffectStageConfig.Key::clip).distinct(), b))
                                .then(Commands.m_82129_("event", IntegerArgumentType.integer(0))
                                        .executes(c -> {
                                            var player = c.getSource().m_81375_();
                                            String clip = StringArgumentType.getString(c, "clip");
                                            int sourceEvent = IntegerArgumentType.getInteger(c, "event");
                                            // Fire afterslashes cannot be previewed without the full animation.
                                            if (selections.getOrDefault(new EffectStageConfig.Key(
                                                    clip, sourceEvent), List.of()).stream().anyMatch(choice ->
                                                    choice.type() == EffectStageConfig.Type.FIRE_AFTERSLASH)) {
                                                c.getSource().m_81352_(Component.m_237113_(
                                                        "This effect needs full animation playback: /bkartroster play cursed_blood_slice " +
                                                                RosterAnimations.timeline().clip(clip).stage() + ". Full roster review has active weapon contact and selected effect damage."));
                                                return 0;
                                            }
                                            // Previews run at the player's position with
                                            // `visualOnly` set, so damage is 0, coating is skipped
                                            // and contact windows use the preview ceiling.
                                            int played = play(player.m_284548_(), player,
                                                    clip, sourceEvent, true);
                                            c.getSource().m_288197_(() -> Component.m_237113_(
                                                    "Played " + played + " selected effects without damage; effect-only preview, not the full animation."),
                                                    false);
                                            return played;
                                        })))));
    }
}
