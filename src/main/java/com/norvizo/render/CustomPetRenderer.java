package com.norvizo.render;

import com.geckolib.renderer.GeoEntityRenderer;
import com.norvizo.Norvizo;
import com.norvizo.entity.ClientPetCustom;
import com.norvizo.gui.EntityPreviewRenderer;
import com.norvizo.kennel.KennelSlot;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.LivingEntity;

/**
 * GeckoLib renderer for custom pets ({@link ClientPetCustom}).
 *
 * <p>Builds its own {@link CustomPetModel} bound to the pet's
 * {@code (petId, textureName)}, applies tint hooks and, when a cosmetic
 * bone is given, attaches a {@link GeoCosmeticLayer}.
 */
public class CustomPetRenderer extends GeoEntityRenderer<ClientPetCustom, LivingEntityRenderState> {

    // Typed reference to the model so variant selection doesn't need a cast.
    private final CustomPetModel petModel;

    public CustomPetRenderer(EntityRendererProvider.Context context, String petId,
                              String textureName, String cosmeticBone) {
        super(context, new CustomPetModel(petId, textureName));
        this.petModel = (CustomPetModel) this.model;
        if (cosmeticBone != null) {
            this.renderLayers.addLayer(new GeoCosmeticLayer<>(this, cosmeticBone));
        }
    }

    @Override
    public LivingEntityRenderState createRenderState(ClientPetCustom animatable, Void relatedObject) {
        return new LivingEntityRenderState();
    }

    @Override
    public void captureDefaultRenderState(ClientPetCustom entity, Void relatedObject,
                                          LivingEntityRenderState renderState, float partialTick) {
        super.captureDefaultRenderState(entity, relatedObject, renderState, partialTick);

        if (renderState instanceof PetRenderStateAccess access) {
            access.norvizo_setSourceEntity(entity);
            access.norvizo_setIsPet(true);
        }
        // Mood-driven variant swap; null keeps the construction-time texture.
        petModel.useVariant(renderState, resolveVariantFor(entity));
    }

    /**
     * Map (petId, mood) to a texture variant. Returns null for pets
     * without a variant set, which leaves the model on its
     * construction-time texture.
     */
    private String resolveVariantFor(ClientPetCustom entity) {
        if (!"nimbus_pup".equals(petModel.petId())) return null;
        String mood = lookupMoodFor(entity);
        return switch (mood) {
            case "HAPPY", "EXCITED" -> "nimbus_pup_happy";
            case "SAD", "LONELY", "BORED" -> "nimbus_pup_sad";
            case "FRUSTRATED", "ANGRY" -> "nimbus_pup_angry";
            default -> "nimbus_pup_normal";
        };
    }

    /** Local-pet mood via the kennel active slot; returns "CONTENT"
     *  for other entities or if anything's missing. */
    private String lookupMoodFor(ClientPetCustom entity) {
        try {
            LivingEntity local = Norvizo.getInstance().getSpawnHandler().getPetEntity();
            if (entity != local) return "CONTENT";
            KennelSlot slot =
                    Norvizo.getInstance().getConfig().getKennelManager().getActiveSlot();
            if (slot == null || slot.getMood() == null) return "CONTENT";
            return slot.getMood();
        } catch (Exception ignored) {
            return "CONTENT";
        }
    }

    @Override
    public int getRenderColor(ClientPetCustom animatable, Void relatedObject, float partialTick) {
        int result = super.getRenderColor(animatable, relatedObject, partialTick);
        Integer preview = EntityPreviewRenderer.getEntityTintOverride(animatable);
        if (preview != null && preview != 0) return blend(result, preview);
        try {
            LivingEntity petEntity = Norvizo.getInstance().getSpawnHandler().getPetEntity();
            if (animatable != petEntity) return result;
            int tint = Norvizo.getInstance().getStateManager().getTintColor();
            if (tint == 0) return result;
            return blend(result, tint);
        } catch (Exception ignored) {
            return result;
        }
    }

    private static int blend(int result, int tint) {
        int resultAlpha = (result >> 24) & 0xFF;
        int tintAlpha = 0xFF;
        int tintRgb = tint & 0x00FFFFFF;
        int alpha = (resultAlpha * tintAlpha) / 255;
        return (alpha << 24) | tintRgb;
    }
}
