// Stand-in for Epic Fight's Skill.
package yesman.epicfight.skill;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public abstract class Skill {
    private final ResourceLocation registryName;
    private final SkillCategory category;

    public Skill(SkillBuilder<?> builder) {
        this.registryName = builder.registryName;
        this.category = builder.category;
    }

    public ResourceLocation getRegistryName() { return registryName; }

    public SkillCategory getCategory() { return category; }

    /// The base skill sets no condition of its own.
    public boolean canExecute(SkillContainer container) { return true; }

    /// Epic Fight's state check: no spectator, and the entity state lets skills be used.
    public boolean isExecutableState(PlayerPatch<?> executor) {
        return !executor.getOriginal().m_5833_() && executor.getEntityState().canUseSkill();
    }

    /// Runs the skill on the server; each skill type adds its action here.
    public void executeOnServer(SkillContainer container, FriendlyByteBuf args) {
    }

    public enum ActivateType { ONE_SHOT }

    public enum Resource { COOLDOWN }
}
