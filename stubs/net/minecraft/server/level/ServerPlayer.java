// Stand-in for Minecraft's ServerPlayer (1.20.1, SRG names).
package net.minecraft.server.level;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public ServerPlayer(ServerLevel level, String name) {
        super(EntityType.f_20532_, level);
        this.name = name;
    }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

    /**
     * Permission is this player's own field; Minecraft asks the server.
     */
    public CommandSourceStack m_20203_() { return new CommandSourceStack(this, permissionLevel()); }
}
