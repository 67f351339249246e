package com.norvizo.render;

import com.geckolib.renderer.GeoEntityRenderer;
import com.norvizo.entity.ClientPetSlime;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.SlimeRenderState;

/**
 * GeckoLib renderer for all slime-type pets.
 * Dynamically switches model/texture based on the slime's variant.
 * Uses SlimeRenderState as its render state.
 */
public class SlimePetRenderer extends GeoEntityRenderer<ClientPetSlime, SlimeRenderState> {

    private final SlimePetModel slimeModel;

    public SlimePetRenderer(EntityRendererProvider.Context context) {
        super(context, new SlimePetModel());
        this.slimeModel = (SlimePetModel) this.model;

        // Add cosmetic layer for "slime" bone
        this.renderLayers.addLayer(new GeoCosmeticLayer<>(this, "slime"));
    }

    @Override
    public void captureDefaultRenderState(ClientPetSlime animatable, Void relatedObject,
            SlimeRenderState renderState, float partialTicks) {
        super.captureDefaultRenderState(animatable, relatedObject, renderState, partialTicks);
        // Set this pet's slime type on its render state before rendering
        slimeModel.setSlimeType(renderState, animatable.getSlimeVariant());
    }

    @Override
    public SlimeRenderState createRenderState(ClientPetSlime animatable, Void relatedObject) {
        return new SlimeRenderState();
    }
}
