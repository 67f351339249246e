/* Stand-in for the host class net.minecraft.client.Screenshot: only what the mod calls. */
package net.minecraft.client;

public class Screenshot {
}
