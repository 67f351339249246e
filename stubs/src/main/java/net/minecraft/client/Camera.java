/* Stand-in for the host class net.minecraft.client.Camera: only what the mod calls. */
package net.minecraft.client;

public class Camera {
}
