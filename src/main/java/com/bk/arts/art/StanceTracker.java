package com.bk.arts.art;

import net.minecraft.server.level.ServerPlayer;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/** A player is in stance while the held weapon's stance art still plays its stance clip. */
public final class StanceTracker {
    private StanceTracker() {}

    public static boolean isInStance(ServerPlayer player) {
        WeaponArt art = WeaponArt.byId(WeaponArts.heldArt(player));
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        return art != null && art.stance() && patch != null && WeaponArts.playing(patch, art.press());
    }
}
