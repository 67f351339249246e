/* Stand-in for the host class net.minecraft.client.renderer.rendertype.RenderType: only what the mod calls. */
package net.minecraft.client.renderer.rendertype;

public interface RenderType {
}
