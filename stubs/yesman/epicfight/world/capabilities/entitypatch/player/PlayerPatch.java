// Stand-in for Epic Fight's PlayerPatch: a player's patch with its mode and skill slots.
package yesman.epicfight.world.capabilities.entitypatch.player;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.player.Player;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.SkillSlot;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public abstract class PlayerPatch<T extends Player> extends LivingEntityPatch<T> {
    private final Map<SkillSlot, SkillContainer> skills = new HashMap<>();
    private PlayerMode playerMode = PlayerMode.EPICFIGHT;

    protected PlayerPatch(T original) {
        super(original);
    }

    public PlayerMode getPlayerMode() { return playerMode; }

    /// The stand-in has nothing to synchronise.
    public void toMode(PlayerMode playerMode, boolean synchronize) { this.playerMode = playerMode; }

    /// The slot's container, empty on first use.
    public SkillContainer getSkill(SkillSlot slot) {
        return skills.computeIfAbsent(slot, s -> new SkillContainer(this, s));
    }

    public enum PlayerMode { MINING, EPICFIGHT }
}
