/* Stand-in for the host class net.minecraft.client.renderer.texture.AbstractTexture: only what the mod calls. */
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture {
}
