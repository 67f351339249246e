/* Stand-in for the host class net.minecraft.client.KeyMapping: only what the mod calls. */
package net.minecraft.client;

public class KeyMapping {
}
