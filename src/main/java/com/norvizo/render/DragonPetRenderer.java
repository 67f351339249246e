/*
 * Draws the baby dragon with DragonPetModel and attaches a cosmetic layer to the bone named
 * "head", so equipped cosmetics follow that bone.
 */
package com.norvizo.render;

import com.geckolib.renderer.GeoEntityRenderer;
import com.norvizo.entity.ClientPetDragon;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class DragonPetRenderer extends GeoEntityRenderer<ClientPetDragon, LivingEntityRenderState> {

    public DragonPetRenderer(EntityRendererProvider.Context context) {
        super(context, new DragonPetModel());

        // Add cosmetic layer that will find and render on "head" bone
        this.renderLayers.addLayer(new GeoCosmeticLayer<>(this, "head"));
    }

    /**
     * GeoCosmeticLayer finds the owning entity only if the render state carries one through
     * PetRenderStateAccess.
     */
    @Override
    public LivingEntityRenderState createRenderState(ClientPetDragon animatable, Void relatedObject) {
        return new LivingEntityRenderState();
    }
}
