// Stand-in for Forge's ServerStartingEvent.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.eventbus.api.Event;

/// Nothing reads the server from the event, so it is not kept.
public class ServerStartingEvent extends Event {
    public ServerStartingEvent(MinecraftServer server) {}
}
