/* Stand-in for the host class net.minecraft.client.renderer.entity.RenderLayerParent: only what the mod calls. */
package net.minecraft.client.renderer.entity;

public interface RenderLayerParent {
}
