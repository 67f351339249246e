/* Stand-in for the host class com.geckolib.renderer.base.PerBoneRender: only what the mod calls. */
package com.geckolib.renderer.base;

import com.geckolib.cache.model.GeoBone;

import net.minecraft.client.renderer.SubmitNodeCollector;

@FunctionalInterface
public interface PerBoneRender<R extends GeoRenderState> {
    void submitRenderTask(RenderPassInfo<R> renderPassInfo, GeoBone bone, SubmitNodeCollector renderTasks);
}
