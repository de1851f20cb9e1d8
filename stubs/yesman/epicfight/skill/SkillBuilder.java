// Stand-in for Epic Fight's SkillBuilder: what a skill is built from.
package yesman.epicfight.skill;

import net.minecraft.resources.ResourceLocation;

public class SkillBuilder<T extends Skill> {
    ResourceLocation registryName;
    SkillCategory category;
    /// Kept as given; the stand-in host reads neither.
    private Skill.ActivateType activateType;
    private Skill.Resource resource;

    public SkillBuilder<T> setRegistryName(ResourceLocation registryName) { this.registryName = registryName; return this; }

    public SkillBuilder<T> setCategory(SkillCategory category) { this.category = category; return this; }

    public SkillBuilder<T> setActivateType(Skill.ActivateType activateType) { this.activateType = activateType; return this; }

    public SkillBuilder<T> setResource(Skill.Resource resource) { this.resource = resource; return this; }
}
