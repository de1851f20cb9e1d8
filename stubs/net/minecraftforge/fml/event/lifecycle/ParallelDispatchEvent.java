// Stand-in for Forge's ParallelDispatchEvent: work queued by listeners runs when the loader finishes the stage.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraftforge.eventbus.api.Event;

public class ParallelDispatchEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable runnable) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        work.add(() -> {
            runnable.run();
            done.complete(null);
        });
        return done;
    }

    /// Called by the loader after the event was posted; a failing piece of work fails the load.
    public void runQueuedWork() {
        work.forEach(Runnable::run);
        work.clear();
    }
}
