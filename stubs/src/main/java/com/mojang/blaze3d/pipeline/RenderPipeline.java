/* Stand-in for the host class com.mojang.blaze3d.pipeline.RenderPipeline: only what the mod calls. */
package com.mojang.blaze3d.pipeline;

public final class RenderPipeline {
    private final String location;

    public RenderPipeline(String location) {
        this.location = location;
    }

    @Override
    public String toString() {
        return location;
    }
}
