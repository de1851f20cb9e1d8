package com.bk.arts.art;

import yesman.epicfight.skill.SkillCategories;
import yesman.epicfight.skill.SkillCategory;
import yesman.epicfight.skill.SkillSlot;

/** The slot that holds the weapon art being cast. Art skills are weapon-innate skills. */
public enum ArtSkillSlot implements SkillSlot {
    ART;

    @Override
    public SkillCategory category() {
        return SkillCategories.WEAPON_INNATE;
    }
}
