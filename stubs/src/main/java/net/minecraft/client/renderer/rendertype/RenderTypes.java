/* Stand-in for the host class net.minecraft.client.renderer.rendertype.RenderTypes: only what the mod calls. */
package net.minecraft.client.renderer.rendertype;

public class RenderTypes {
}
