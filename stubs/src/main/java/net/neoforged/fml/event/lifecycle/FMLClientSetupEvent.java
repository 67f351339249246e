/* Stand-in for the host class net.neoforged.fml.event.lifecycle.FMLClientSetupEvent: only what the mod calls. */
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.Event;

public class FMLClientSetupEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();

    /** Queues the task; the host runs {@link #getWork()} after posting. */
    public void enqueueWork(Runnable task) { work.add(task); }

    public List<Runnable> getWork() { return work; }
}
