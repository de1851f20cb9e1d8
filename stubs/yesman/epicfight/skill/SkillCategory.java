// Stand-in for Epic Fight's SkillCategory: the kind of skill a slot takes.
package yesman.epicfight.skill;

public interface SkillCategory {
}
