/* Stand-in for the host class net.minecraft.client.server.IntegratedServer: only what the mod calls. */
package net.minecraft.client.server;

import net.minecraft.world.level.storage.WorldData;

public class IntegratedServer {
    private final WorldData worldData;

    public IntegratedServer(WorldData worldData) {
        this.worldData = worldData;
    }

    public WorldData getWorldData() { return worldData; }
}
