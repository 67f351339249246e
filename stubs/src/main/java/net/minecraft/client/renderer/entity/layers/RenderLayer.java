/* Stand-in for the host class net.minecraft.client.renderer.entity.layers.RenderLayer: only what the mod calls. */
package net.minecraft.client.renderer.entity.layers;

public class RenderLayer {
}
