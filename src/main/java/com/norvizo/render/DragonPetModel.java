/*
 * Gives GeckoLib fixed resources for the baby dragon pet; every render state gets the same
 * geometry and texture, so there are no variants.
 */
package com.norvizo.render;

import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;
import com.norvizo.entity.ClientPetDragon;

import net.minecraft.resources.Identifier;

public class DragonPetModel extends GeoModel<ClientPetDragon> {

    private static final Identifier MODEL = Identifier.fromNamespaceAndPath("norvizo", "baby_dragon");
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("norvizo", "textures/entity/baby_dragon_dragon_body.png");
    private static final Identifier ANIMATION = Identifier.fromNamespaceAndPath("norvizo", "baby_dragon");

    public Identifier getModelResource(GeoRenderState renderState) {
        return MODEL;
    }

    public Identifier getTextureResource(GeoRenderState renderState) {
        return TEXTURE;
    }

    /**
     * Unlike the two render-state lookups, this is keyed by the entity, and it reuses the
     * geometry's path as the animation file id.
     */
    @Override
    public Identifier getAnimationResource(ClientPetDragon animatable) {
        return ANIMATION;
    }
}
