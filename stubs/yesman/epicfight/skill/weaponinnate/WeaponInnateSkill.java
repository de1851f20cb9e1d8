// Stand-in for Epic Fight's WeaponInnateSkill: the skill a weapon carries.
package yesman.epicfight.skill.weaponinnate;

import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillBuilder;
import yesman.epicfight.skill.SkillCategories;

/**
 * Abstract skill base whose builder factory presets only the weapon-innate category.
 */
public abstract class WeaponInnateSkill extends Skill {
    public WeaponInnateSkill(SkillBuilder<? extends WeaponInnateSkill> builder) {
        super(builder);
    }

    public static SkillBuilder<WeaponInnateSkill> createWeaponInnateBuilder() {
        return new SkillBuilder<WeaponInnateSkill>().setCategory(SkillCategories.WEAPON_INNATE);
    }
}
