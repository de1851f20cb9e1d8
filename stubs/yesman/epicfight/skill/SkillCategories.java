// Stand-in for Epic Fight's SkillCategories.
package yesman.epicfight.skill;

public enum SkillCategories implements SkillCategory {
    WEAPON_INNATE
}
