package com.norvizo.server;

import com.norvizo.Norvizo;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerList;

/**
 * Adds the HarborCraft server to the multiplayer server list
 * if it is not already present.
 */
public class ServerListInjector {

    private static final String SERVER_NAME = "HarborCraft";
    private static final String SERVER_IP = "harborcraft.example";
    private static boolean injected = false;

    /**
     * Ensures the HarborCraft server entry exists in the server list.
     * Only runs once per session.
     */
    public static void ensureServerExists() {
        if (injected) return;
        injected = true;

        try {
            Minecraft mc = Minecraft.getInstance();
            ServerList serverList = new ServerList(mc);
            serverList.load();

            // Check if server already exists
            for (int i = 0; i < serverList.size(); i++) {
                ServerData server = serverList.get(i);
                if (server.ip != null && server.ip.equalsIgnoreCase(SERVER_IP)) {
                    Norvizo.LOGGER.debug("HarborCraft already in server list");
                    return;
                }
            }

            // Server not found, add it
            ServerData defaultServer = new ServerData(SERVER_NAME, SERVER_IP, ServerData.Type.OTHER);
            serverList.add(defaultServer, false);
            serverList.save();
            Norvizo.LOGGER.info("Added HarborCraft ({}) to multiplayer server list", SERVER_IP);

        } catch (Exception e) {
            Norvizo.LOGGER.debug("Failed to inject server: {}", e.getMessage());
        }
    }
}
