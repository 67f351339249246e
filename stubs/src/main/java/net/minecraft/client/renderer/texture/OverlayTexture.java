/* Stand-in for the host class net.minecraft.client.renderer.texture.OverlayTexture: only what the mod calls. */
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    /** Packed overlay coordinates (u = 0, v = 10): no hurt flash, no white flash. */
    public static final int NO_OVERLAY = 10 << 16;
}
