package com.norvizo.render;

import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;
import com.norvizo.entity.ClientPetCustom;

import net.minecraft.resources.Identifier;

/**
 * GeckoLib model that loads pet geometry and animations by pet ID.
 * Supports switchable texture variants.
 */
public class CustomPetModel extends GeoModel<ClientPetCustom> {
    private final String petId;
    private final Identifier modelResource;
    private final Identifier defaultTexture;
    private final Identifier animationResource;
    private Identifier currentTexture;

    public CustomPetModel(String petId, String textureName) {
        this.petId = petId;
        this.modelResource = Identifier.fromNamespaceAndPath("norvizo", petId);
        this.defaultTexture = Identifier.fromNamespaceAndPath("norvizo", "textures/entity/" + textureName + ".png");
        this.animationResource = Identifier.fromNamespaceAndPath("norvizo", petId);
        this.currentTexture = defaultTexture;
    }

    public String petId() { return petId; }

    /** Switch to a texture variant (filename without .png, or null for default). */
    public void useVariant(String variantTextureName) {
        if (variantTextureName == null || variantTextureName.isEmpty()) {
            currentTexture = defaultTexture;
        } else {
            currentTexture = Identifier.fromNamespaceAndPath("norvizo",
                    "textures/entity/" + variantTextureName + ".png");
        }
    }

    public Identifier getModelResource(GeoRenderState renderState) {
        return modelResource;
    }

    public Identifier getTextureResource(GeoRenderState renderState) {
        return currentTexture;
    }

    @Override
    public Identifier getAnimationResource(ClientPetCustom animatable) {
        return animationResource;
    }
}
