/*
 * GeckoLib model for one custom pet: geometry and animations both resolve to the fixed id
 * norvizo:<petId>, while the texture is read per render state from the TEXTURE ticket. useVariant
 * writes that ticket, and getTextureResource falls back to the default texture for a state that
 * was never given one.
 */
package com.norvizo.render;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;
import com.norvizo.entity.ClientPetCustom;

import net.minecraft.resources.Identifier;

/**
 * GeckoLib model that loads pet geometry and animations by pet ID.
 * Supports switchable texture variants.
 */
public class CustomPetModel extends GeoModel<ClientPetCustom> {
    /**
     * Key under which each render state carries its chosen texture id.
     */
    private static final DataTicket<Identifier> TEXTURE = DataTicket.create("norvizo_custom_texture", Identifier.class);
    private final String petId;
    private final Identifier modelResource;
    private final Identifier defaultTexture;
    private final Identifier animationResource;

    public CustomPetModel(String petId, String textureName) {
        this.petId = petId;
        this.modelResource = Identifier.fromNamespaceAndPath("norvizo", petId);
        // A textureName of fox becomes norvizo:textures/entity/fox.png; variant names in
        // useVariant follow the same path pattern.
        this.defaultTexture = Identifier.fromNamespaceAndPath("norvizo", "textures/entity/" + textureName + ".png");
        this.animationResource = Identifier.fromNamespaceAndPath("norvizo", petId);
    }

    public String petId() { return petId; }

    /** Switch the pet's render state to a texture variant (filename without .png, or null for default). */
    public void useVariant(GeoRenderState renderState, String variantTextureName) {
        // Null or empty stores the default texture under the ticket instead of skipping the write.
        if (variantTextureName == null || variantTextureName.isEmpty()) {
            renderState.addGeckolibData(TEXTURE, defaultTexture);
        } else {
            renderState.addGeckolibData(TEXTURE, Identifier.fromNamespaceAndPath("norvizo",
                    "textures/entity/" + variantTextureName + ".png"));
        }
    }

    public Identifier getModelResource(GeoRenderState renderState) {
        return modelResource;
    }

    public Identifier getTextureResource(GeoRenderState renderState) {
        return renderState.getOrDefaultGeckolibData(TEXTURE, defaultTexture);
    }

    @Override
    public Identifier getAnimationResource(ClientPetCustom animatable) {
        return animationResource;
    }
}
