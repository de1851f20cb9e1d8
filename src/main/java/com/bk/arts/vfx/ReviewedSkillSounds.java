package com.bk.arts.vfx;

import com.bk.arts.vfx.effect.EffectStageConfig;
import com.bk.arts.vfx.flight.School;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/// Generic selected-stage sounds; moment is launch, swing, impact or explosion. The overall class
/// scales them: a LIGHT stage plays at 0.65 volume and a little higher, a HEAVY one at 1.35 and
/// lower, on top of the school's pitch.
public final class ReviewedSkillSounds {
    private ReviewedSkillSounds() {}

    public static void play(ServerLevel level, Vec3 at, School school, String moment,
                            EffectStageConfig.SizeClass size) {
        float volume = size == EffectStageConfig.SizeClass.LIGHT ? 0.65F : size == EffectStageConfig.SizeClass.HEAVY ? 1.35F : 1.0F;
        float pitch = size == EffectStageConfig.SizeClass.LIGHT ? 1.1F : size == EffectStageConfig.SizeClass.HEAVY ? 0.85F : 1.0F;
        Sfx.play(level, at, "reviewed.skill." + moment, volume, pitch * (school == null ? 1.0F : Sfx.pitch(school)));
    }
}
