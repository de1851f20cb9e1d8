package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.ReviewedIgnitionSounds;
import com.bk.arts.vfx.flight.School;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

/// Frost Charge: the first attack clip plays a slash look, any other clip casts a
/// 16-block beam, 0.6 wide, for 10 ticks. The Dark Moon Greatsword always uses Frost;
/// otherwise the selected school is used, then the fallback.
public final class FrostCharge {
    private FrostCharge() {
    }

    public static boolean isDarkMoon(LivingEntity caster) {
        // Compares the held item's registry id as a string.
        return BuiltInRegistries.f_257033_.m_7981_(caster.m_21205_().m_41720_())
                .toString().equals("er_animations:dark_moon_greatsword");
    }

    public static School school(LivingEntity caster, EffectStageConfig.SchoolChoice fallback) {
        if (isDarkMoon(caster)) {
            return School.FROST;
        }
        // NONE as the fallback yields only an explicitly selected school. The real fallback is
        // consulted only when that returns null.
        School selected = PiercingFang.school(caster, EffectStageConfig.SchoolChoice.NONE);
        return selected != null ? selected : PiercingFang.school(caster, fallback);
    }

    /** Returns whether a school resolved and the charge was cast. */
    public static boolean cast(ServerLevel level, LivingEntity caster, String clip, float damage,
                            EffectCombatProfile profile, int contactTicks, boolean bound,
                            EffectStageConfig.SchoolChoice fallback) {
        School school = school(caster, fallback);
        // If no school resolves, nothing is cast.
        if (school == null) return false;
        if (clip.endsWith("attack1")) {
            ElementalArts.slashLook(caster,
                    ReviewedArtVariants.wake(switch (school) {
                        case GLINT -> EffectStageConfig.SchoolChoice.GLINTSTONE;
                        // valueOf needs a SchoolChoice with the same name as every School other
                        // than GLINT, or it throws IllegalArgumentException.
                        default -> EffectStageConfig.SchoolChoice.valueOf(school.name());
                    }), contactTicks);
        } else {
            SelectedBeam.castFixedOnce(level, caster, school, damage, 10, profile,
                    0.6f, 16, bound, ElementalArts.origin(caster),
                    ForwardArcAim.direction(caster));
            ReviewedIgnitionSounds.play(level, caster.m_20182_(), school, "launch");
        }
        return true;
    }
}
