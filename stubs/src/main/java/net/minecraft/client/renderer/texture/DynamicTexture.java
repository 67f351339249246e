/* Stand-in for the host class net.minecraft.client.renderer.texture.DynamicTexture: only what the mod calls. */
package net.minecraft.client.renderer.texture;

public class DynamicTexture {
}
