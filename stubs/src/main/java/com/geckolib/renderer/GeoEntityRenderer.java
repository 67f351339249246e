/* Stand-in for the host class com.geckolib.renderer.GeoEntityRenderer: only what the mod calls. */
package com.geckolib.renderer;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.layer.GeoRenderLayersContainer;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

public abstract class GeoEntityRenderer<T extends Entity & GeoAnimatable, R extends EntityRenderState & GeoRenderState>
        extends EntityRenderer<T, R> implements GeoRenderer<T, Void, R> {
    protected final GeoModel<T> model;
    protected final GeoRenderLayersContainer<T, Void, R> renderLayers = new GeoRenderLayersContainer<>();

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    @Override
    public R createRenderState() {
        return createRenderState(null, null);
    }

    @Override
    public void extractRenderState(T entity, R state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        captureDefaultRenderState(entity, null, state, partialTick);
    }

    /**
     * Empty here, so the render state gets none of the default data that GeckoLib's version adds
     * for the render pass.
     */
    @Override
    public void captureDefaultRenderState(T animatable, Void relatedObject, R renderState, float partialTick) {
    }

    // Opaque white: no tint.
    @Override
    public int getRenderColor(T animatable, Void relatedObject, float partialTick) {
        return -1;
    }
}
