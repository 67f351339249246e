/* Stand-in for the host class com.geckolib.renderer.base.GeoRenderer: only what the mod calls. */
package com.geckolib.renderer.base;

import com.geckolib.animatable.GeoAnimatable;

public interface GeoRenderer<T extends GeoAnimatable, O, R extends GeoRenderState> {
    R createRenderState(T animatable, O relatedObject);

    void captureDefaultRenderState(T animatable, O relatedObject, R renderState, float partialTick);

    int getRenderColor(T animatable, O relatedObject, float partialTick);
}
