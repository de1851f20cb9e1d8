// Stand-in for Minecraft's MinecraftServer (1.20.1, SRG names): one level, the players, the commands and the tick.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;

public class MinecraftServer {
    private final ServerLevel overworld = new ServerLevel();
    private final List<ServerPlayer> players = new ArrayList<>();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public ServerLevel m_129783_() { return overworld; }

    public List<ServerPlayer> players() { return players; }

    public CommandDispatcher<CommandSourceStack> dispatcher() { return dispatcher; }

    /// An operator (level 4) at 0 0 0 facing south (yaw 0).
    public ServerPlayer login(String name) {
        ServerPlayer player = new ServerPlayer(overworld, name);
        player.setPermissionLevel(4);
        player.m_7678_(0.0, 0.0, 0.0, 0.0F, 0.0F);
        overworld.m_7967_(player);
        players.add(player);
        return player;
    }

    /// One typed line as that player (a leading '/' is optional). Feedback and errors are printed;
    /// the result is the command's, or 0 on an error.
    public int runCommand(ServerPlayer as, String line) {
        String command = line.startsWith("/") ? line.substring(1) : line;
        try {
            return dispatcher.execute(command, as.m_20203_());
        } catch (CommandSyntaxException e) {
            System.out.println(e.getMessage());
        } catch (RuntimeException e) {
            System.out.println("An unexpected error occurred trying to execute that command: " + e);
        }
        return 0;
    }

    public void tickServer() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (Entity entity : overworld.entities()) if (!entity.m_213877_()) entity.m_8119_();
        EpicFightCapabilities.tickAnimators(false);
        // Both player tick events are posted back to back after every entity has ticked, with
        // nothing between them, whereas Forge posts them around each player's own tick.
        for (ServerPlayer player : List.copyOf(players)) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
        // Game time advances after the end event here, while vanilla advances it early in the
        // level's tick, before entities tick.
        overworld.setGameTime(overworld.m_46467_() + 1);
        if (Minecraft.m_91087_() != null) Minecraft.m_91087_().tick();
    }
}
