/* Stand-in for the host class com.geckolib.renderer.layer.GeoRenderLayersContainer: only what the mod calls. */
package com.geckolib.renderer.layer;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.renderer.base.GeoRenderState;

import java.util.ArrayList;
import java.util.List;

public class GeoRenderLayersContainer<T extends GeoAnimatable, O, R extends GeoRenderState> {
    private final List<GeoRenderLayer<T, O, R>> layers = new ArrayList<>();

    public void addLayer(GeoRenderLayer<T, O, R> layer) {
        layers.add(layer);
    }

    public List<GeoRenderLayer<T, O, R>> getRenderLayers() {
        return layers;
    }
}
