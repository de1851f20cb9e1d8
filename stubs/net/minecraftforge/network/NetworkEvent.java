// Stand-in for Forge's NetworkEvent.Context: handed to a message's handler on the receiving side.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

public class NetworkEvent {
    public static class Context {
        /// Delivery already runs on the one main thread, so the work runs now.
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            work.run();
            return CompletableFuture.completedFuture(null);
        }

        /// Delivery is in-line, so nothing waits on the flag.
        public void setPacketHandled(boolean packetHandled) {}
    }
}
