// Stand-in for Epic Fight's SkillSlot: a player's place for one skill of a category.
package yesman.epicfight.skill;

public interface SkillSlot {
    SkillCategory category();
}
