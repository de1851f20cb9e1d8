package com.bk.arts.portable;

import com.bk.arts.compat.irons.IronsArtIntegration;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

import yesman.epicfight.skill.SkillBuilder;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.weaponinnate.WeaponInnateSkill;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/**
 * A weapon art that any weapon can carry, cast from the art slot. Casting runs the action given
 * at build time and charges the art's mana.
 */
public class PortableArtSkill extends WeaponInnateSkill {
    /** Every skill built, newest last, so a rebuilt skill shadows its stale predecessor. */
    private static final List<PortableArtSkill> BUILT = new ArrayList<>();
    private final Consumer<ServerPlayerPatch> action;
    private final ResourceLocation icon;

    public PortableArtSkill(SkillBuilder<? extends WeaponInnateSkill> builder, Consumer<ServerPlayerPatch> action,
            ResourceLocation icon) {
        super(builder);
        this.action = action;
        this.icon = icon;
        BUILT.add(this);
    }

    /** The newest built skill whose registry name is fullId, or null. */
    public static PortableArtSkill named(String fullId) {
        for (int i = BUILT.size() - 1; i >= 0; i--) {
            ResourceLocation name = BUILT.get(i).getRegistryName();
            if (name != null && name.toString().equals(fullId)) return BUILT.get(i);
        }
        return null;
    }

    public ResourceLocation getSkillTexture() {
        return icon;
    }

    /**
     * Replaces Epic Fight's innate check, which wants the item's own innate skill: a stamped art
     * never is. The caster must be alive, in the game, in Epic Fight mode and able to pay.
     */
    @Override
    public boolean canExecute(SkillContainer container) {
        PlayerPatch<?> patch = container.getExecutor();
        return patch != null && patch.getOriginal().m_6084_() && !patch.getOriginal().m_5833_()
                && patch.getPlayerMode() == PlayerPatch.PlayerMode.EPICFIGHT
                && IronsArtIntegration.afford(patch.getOriginal(), manaCost(patch));
    }

    @Override
    public void executeOnServer(SkillContainer container, FriendlyByteBuf args) {
        if (!(container.getExecutor() instanceof ServerPlayerPatch patch)) return;
        IronsArtIntegration.spend(patch.getOriginal(), manaCost(patch));
        action.accept(patch);
    }

    /** Iron's mana this cast costs; free unless a subclass prices it. */
    public float manaCost(PlayerPatch<?> patch) {
        return 0.0F;
    }
}
