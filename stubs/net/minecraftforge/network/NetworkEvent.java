// Stand-in for Forge's NetworkEvent.Context: handed to a message's handler on the receiving side.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;
import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    public static class Context {
        private final ServerPlayer sender;
        private boolean handled;

        public Context(ServerPlayer sender) { this.sender = sender; }

        /// Null on the client; on the server the player whose client sent the message.
        public ServerPlayer getSender() { return sender; }

        /// Delivery already runs on the one main thread, so the work runs now.
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            work.run();
            return CompletableFuture.completedFuture(null);
        }

        public void setPacketHandled(boolean packetHandled) { handled = packetHandled; }
    }
}
