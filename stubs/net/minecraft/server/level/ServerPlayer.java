// Stand-in for Minecraft's ServerPlayer (1.20.1, SRG names).
package net.minecraft.server.level;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(EntityType.f_20532_, level);
        this.server = server;
        this.name = name;
    }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

    @Override public MinecraftServer m_20194_() { return server; }

    public CommandSourceStack m_20203_() { return new CommandSourceStack(server, this, permissionLevel()); }
}
