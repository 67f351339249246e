/* Stand-in for the host class net.neoforged.neoforge.client.network.ClientPacketDistributor: only what the mod calls. */
package net.neoforged.neoforge.client.network;

public class ClientPacketDistributor {
}
