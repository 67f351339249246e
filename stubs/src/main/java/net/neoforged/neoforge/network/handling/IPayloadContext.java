/* Stand-in for the host class net.neoforged.neoforge.network.handling.IPayloadContext: only what the mod calls. */
package net.neoforged.neoforge.network.handling;

public interface IPayloadContext {
    /** Runs the task on the game thread. */
    void enqueueWork(Runnable task);
}
