/* Stand-in for the host class com.mojang.blaze3d.pipeline.RenderTarget: only its size (nothing is drawn). */
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    public final int width;
    public final int height;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
