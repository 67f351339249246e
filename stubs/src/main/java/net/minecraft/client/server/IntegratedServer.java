/* Stand-in for the host class net.minecraft.client.server.IntegratedServer: only what the mod calls. */
package net.minecraft.client.server;

public class IntegratedServer {
}
