/* Stand-in for the host class net.minecraft.client.renderer.texture.OverlayTexture: only what the mod calls. */
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
}
