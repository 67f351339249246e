/* Stand-in for the host class net.minecraft.client.DeltaTracker: only what the mod calls. */
package net.minecraft.client;

public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
