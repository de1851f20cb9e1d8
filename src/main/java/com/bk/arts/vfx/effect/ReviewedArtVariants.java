package com.bk.arts.vfx.effect;

import net.minecraft.world.entity.LivingEntity;

/// Per-caster school variants of reviewed source arts. Frost Stomp and Waterfowl Dance take the
/// school of the caster's weapon element, so a fiery blade stomps fire and dances in flame; with
/// no usable element the configured school stays. It reads only the caster's equipment, so
/// clients (charge audio) reach the same answer as the server without the selections file.
public final class ReviewedArtVariants {
    private ReviewedArtVariants() {}

    public static EffectStageConfig.SchoolChoice school(LivingEntity caster, String clip,
                                                        EffectStageConfig.SchoolChoice base) {
        if (clip == null || !clip.startsWith("biped_weapon_skill_divine_beast_frost_stomp_")
                && !clip.startsWith("biped_weapon_skill_waterfowl_dance_")) return base;
        return switch (Element.of(caster)) {
            case FIRE -> EffectStageConfig.SchoolChoice.FIRE;
            case FROST -> EffectStageConfig.SchoolChoice.FROST;
            case LIGHTNING -> EffectStageConfig.SchoolChoice.LIGHTNING;
            case HOLY -> EffectStageConfig.SchoolChoice.HOLY;
            case GLINT, OCCULT -> EffectStageConfig.SchoolChoice.GLINTSTONE;
            case MAGIC -> EffectStageConfig.SchoolChoice.GRAVITY;
            case DARK -> EffectStageConfig.SchoolChoice.DARK;
            case BLOOD -> EffectStageConfig.SchoolChoice.BLOOD;
            case POISON -> EffectStageConfig.SchoolChoice.POISON;
            // NONE, FRENZY and VELVET have no school of their own.
            default -> base;
        };
    }

    /** The choice with its school resolved for this caster; the same object when nothing changes. */
    public static EffectStageConfig.Choice resolve(LivingEntity caster, String clip, EffectStageConfig.Choice raw) {
        EffectStageConfig.SchoolChoice school = school(caster, clip, raw.school());
        return school == raw.school() ? raw : raw.withSchool(school);
    }

    /** The element whose wake a school shows. DEATH shows DARK; NONE and WIND show none. */
    public static Element wake(EffectStageConfig.SchoolChoice school) {
        return switch (school) {
            case FIRE -> Element.FIRE;
            case FROST -> Element.FROST;
            case LIGHTNING -> Element.LIGHTNING;
            case HOLY -> Element.HOLY;
            case GLINTSTONE -> Element.GLINT;
            case GRAVITY -> Element.MAGIC;
            case DARK, DEATH -> Element.DARK;
            case BLOOD -> Element.BLOOD;
            case POISON -> Element.POISON;
            case NONE, WIND -> Element.NONE;
        };
    }
}
