/* Stand-in for the host class com.geckolib.renderer.base.RenderPassInfo: only what the mod calls. */
package com.geckolib.renderer.base;

import com.geckolib.cache.model.BakedGeoModel;
import com.mojang.blaze3d.vertex.PoseStack;

public record RenderPassInfo<R extends GeoRenderState>(R renderState, BakedGeoModel model, PoseStack poseStack) {
}
