// Stand-in for Epic Fight's SkillBuilder: what a skill is built from.
package yesman.epicfight.skill;

import net.minecraft.resources.ResourceLocation;

public class SkillBuilder<T extends Skill> {
    ResourceLocation registryName;
    SkillCategory category;

    public SkillBuilder<T> setRegistryName(ResourceLocation registryName) { this.registryName = registryName; return this; }

    public SkillBuilder<T> setCategory(SkillCategory category) { this.category = category; return this; }

    /// The stand-in host reads neither the activate type nor the resource, so they are not kept.
    public SkillBuilder<T> setActivateType(Skill.ActivateType activateType) { return this; }

    public SkillBuilder<T> setResource(Skill.Resource resource) { return this; }
}
