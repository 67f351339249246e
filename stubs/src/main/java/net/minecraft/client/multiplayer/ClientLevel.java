/* Stand-in for the host class net.minecraft.client.multiplayer.ClientLevel: only what the mod calls. */
package net.minecraft.client.multiplayer;

public class ClientLevel {
}
