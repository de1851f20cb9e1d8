// Stand-in for Epic Fight's ServerPlayerPatch.
package yesman.epicfight.world.capabilities.entitypatch.player;

import net.minecraft.server.level.ServerPlayer;

/**
 * Adds nothing to PlayerPatch, unlike Epic Fight's ServerPlayerPatch, which has its own
 * server-side behaviour.
 */
public class ServerPlayerPatch extends PlayerPatch<ServerPlayer> {
    public ServerPlayerPatch(ServerPlayer original) {
        super(original);
    }
}
