package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.StaggerContext;
import com.bk.arts.vfx.VfxPoise;

import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/// Poise, stance and stagger reaction of a damaging effect stage. Profiles are a fixed table:
/// the names the effects use themselves plus the skill_* weights the shipped selections pick.
public record EffectCombatProfile(String name, double poise, double stance, String reaction) {
    private static final Map<String, EffectCombatProfile> PROFILES = Stream.of(
            new EffectCombatProfile("skill_light", 40, 4, "none"),
            new EffectCombatProfile("skill_medium", 100, 10, "medium"),
            new EffectCombatProfile("skill_heavy", 160, 16, "long"),
            new EffectCombatProfile("destined_death_initial", 60, 6, "medium"),
            new EffectCombatProfile("destined_death_middle", 80, 8, "medium"),
            new EffectCombatProfile("destined_death_final", 140, 14, "long"),
            new EffectCombatProfile("ignition_explosion", 120, 12, "long"),
            new EffectCombatProfile("ignition_seed_end", 90, 9, "medium"),
            new EffectCombatProfile("ignition_seed", 25, 2, "none"),
            new EffectCombatProfile("ignition_carrier", 40, 4, "medium"),
            new EffectCombatProfile("ignition_pillar", 30, 3, "none"))
            .collect(Collectors.toUnmodifiableMap(EffectCombatProfile::name, Function.identity()));

    /** Throws for an unknown name, so a reload naming one fails. */
    public static EffectCombatProfile named(String name) {
        EffectCombatProfile profile = name == null ? null : PROFILES.get(name);
        if (profile == null) throw new IllegalArgumentException("Unknown combat profile " + name);
        return profile;
    }

    /** Runs body once, now, with this profile's reaction as the stagger context; nests and rethrows. */
    public void run(Runnable body) {
        StaggerContext.with(reaction, () -> {
            body.run();
            return null;
        });
    }

    /** Staggers a target that already accepted the damage, from point. */
    public void hit(LivingEntity target, LivingEntity caster, Vec3 point) {
        VfxPoise.fixedHit(target, caster, poise, stance, reaction, point);
    }
}
