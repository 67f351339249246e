/* Stand-in for the host class net.minecraft.client.renderer.entity.WolfRenderer: only what the mod calls. */
package net.minecraft.client.renderer.entity;

public class WolfRenderer {
}
