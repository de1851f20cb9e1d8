// Stand-in for Epic Fight's SkillContainer: one skill slot of a player.
package yesman.epicfight.skill;

import net.minecraft.network.FriendlyByteBuf;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

public class SkillContainer {
    private final PlayerPatch<?> executor;
    private final SkillSlot slot;
    private Skill skill;

    public SkillContainer(PlayerPatch<?> executor, SkillSlot slot) {
        this.executor = executor;
        this.slot = slot;
    }

    /// Refuses a skill of another category than the slot's; null empties the slot.
    public boolean setSkill(Skill skill) {
        if (skill != null && skill.getCategory() != slot.category()) {
            return false;
        }
        this.skill = skill;
        return true;
    }

    public Skill getSkill() { return skill; }

    public SkillSlot getSlot() { return slot; }

    public PlayerPatch<?> getExecutor() { return executor; }

    /// Casts on the server when the skill allows it now; true when it ran.
    public boolean requestCasting(ServerPlayerPatch executor, FriendlyByteBuf args) {
        if (skill == null || !skill.canExecute(this) || !skill.isExecutableState(executor)) {
            return false;
        }
        skill.executeOnServer(this, args);
        return true;
    }
}
