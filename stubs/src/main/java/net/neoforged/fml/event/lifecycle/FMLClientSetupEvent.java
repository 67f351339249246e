/* Stand-in for the host class net.neoforged.fml.event.lifecycle.FMLClientSetupEvent: only what the mod calls. */
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.neoforged.bus.api.Event;

public class FMLClientSetupEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();

    /** Queues the task; the host runs {@link #getWork()} after posting. */
    public CompletableFuture<Void> enqueueWork(Runnable task) {
        work.add(task);
        return new CompletableFuture<>();
    }

    public List<Runnable> getWork() { return work; }
}
