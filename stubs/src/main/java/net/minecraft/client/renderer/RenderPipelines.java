/* Stand-in for the host class net.minecraft.client.renderer.RenderPipelines: only what the mod calls. */
package net.minecraft.client.renderer;

public class RenderPipelines {
}
