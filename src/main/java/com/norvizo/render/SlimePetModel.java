package com.norvizo.render;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;
import com.norvizo.entity.ClientPetSlime;

import net.minecraft.resources.Identifier;

/**
 * Model for all slime-type pets.
 * Dynamically switches model/texture based on slime variant.
 *
 * Slime type defaults to crystal_slime and is set on each pet's render state via
 * setSlimeType() during render state capture.
 */
public class SlimePetModel extends GeoModel<ClientPetSlime> {

    private static final String DEFAULT_VARIANT = "crystal_slime";
    private static final DataTicket<String> VARIANT = DataTicket.create("norvizo_slime_variant", String.class);

    public SlimePetModel() {
    }

    /**
     * Set the pet's slime variant on its render state for model/texture selection.
     * Called from the renderer's captureDefaultRenderState before rendering.
     */
    public void setSlimeType(GeoRenderState renderState, String slimeId) {
        if (slimeId != null && !slimeId.isEmpty()) {
            renderState.addGeckolibData(VARIANT, slimeId);
        }
    }

    public Identifier getModelResource(GeoRenderState renderState) {
        return Identifier.fromNamespaceAndPath("norvizo", renderState.getOrDefaultGeckolibData(VARIANT, DEFAULT_VARIANT));
    }

    public Identifier getTextureResource(GeoRenderState renderState) {
        return Identifier.fromNamespaceAndPath("norvizo",
            "textures/entity/" + renderState.getOrDefaultGeckolibData(VARIANT, DEFAULT_VARIANT) + ".png");
    }

    @Override
    public Identifier getAnimationResource(ClientPetSlime animatable) {
        String variant = animatable.getSlimeVariant();
        return Identifier.fromNamespaceAndPath("norvizo", variant != null && !variant.isEmpty() ? variant : DEFAULT_VARIANT);
    }

}
