package com.norvizo.render;

import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;
import com.norvizo.entity.ClientPetSlime;

import net.minecraft.resources.Identifier;

/**
 * Model for all slime-type pets.
 * Dynamically switches model/texture based on slime variant.
 *
 * Initial slime type defaults to crystal_slime and is set via
 * setSlimeType() during render state capture.
 */
public class SlimePetModel extends GeoModel<ClientPetSlime> {

    private static final String DEFAULT_VARIANT = "crystal_slime";
    private String currentVariant = DEFAULT_VARIANT;

    public SlimePetModel() {
    }

    /**
     * Set the current slime variant for model/texture selection.
     * Called from the renderer's captureDefaultRenderState before rendering.
     */
    public void setSlimeType(String slimeId) {
        if (slimeId != null && !slimeId.isEmpty()) {
            this.currentVariant = slimeId;
        }
    }

    public Identifier getModelResource(GeoRenderState renderState) {
        return Identifier.fromNamespaceAndPath("norvizo", currentVariant);
    }

    public Identifier getTextureResource(GeoRenderState renderState) {
        return Identifier.fromNamespaceAndPath("norvizo",
            "textures/entity/" + currentVariant + ".png");
    }

    @Override
    public Identifier getAnimationResource(ClientPetSlime animatable) {
        return Identifier.fromNamespaceAndPath("norvizo", currentVariant);
    }

}
