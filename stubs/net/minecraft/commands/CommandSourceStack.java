// Stand-in for Minecraft's CommandSourceStack (1.20.1, SRG names): who runs a command; feedback is printed.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final Entity entity;
    private final int permission;

    public CommandSourceStack(Entity entity, int permission) {
        this.entity = entity;
        this.permission = permission;
    }

    public boolean m_6761_(int level) { return permission >= level; }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    /**
     * The broadcast flag is ignored: vanilla also relays the message to operators when it is set,
     * while this stub only prints it.
     */
    public void m_288197_(Supplier<Component> message, boolean broadcast) { System.out.println(message.get().getString()); }

    public void m_81352_(Component message) { System.out.println(message.getString()); }
}
