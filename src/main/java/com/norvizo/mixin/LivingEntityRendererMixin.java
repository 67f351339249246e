package com.norvizo.mixin;

import com.norvizo.render.PetRenderStateAccess;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks into LivingEntityRenderer to handle both pet identification and tint application.
 *
 * For normal gameplay (no preview):
 * - At the end of extractRenderState(), identifies the pet entity by reference and stores the result
 * - At the HEAD of getModelTint(), the stored result decides whether the tint is applied
 * - Tint only applies to the actual pet entity
 *
 * For entity preview rendering (Tamagotchi screen):
 * - EntityPreviewRenderer stores a tint override for the preview entity
 * - At the end of extractRenderState(), checks for tint override and stores it as pet's tint
 */
@Mixin(LivingEntityRenderer.class)
public class LivingEntityRendererMixin {

    /**
     * At the end of extractRenderState(), identifies whether this entity is the current pet (normal gameplay),
     * has a preview tint override (preview mode), or is a remote player's pet (multiplayer).
     * Stores the result in the render state for later use by getModelTint().
     *
     * <p>The tint override is not cleared here.
     */
    @Inject(method = "extractRenderState(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/client/renderer/entity/state/LivingEntityRenderState;F)V",
            at = @At("TAIL"))
    private void norvizo_markPetEntity(net.minecraft.world.entity.LivingEntity entity,
                                         net.minecraft.client.renderer.entity.state.LivingEntityRenderState state,
                                         float partialTick, CallbackInfo ci) {
        // Get the pet entity and its tint color from the Norvizo instance
        net.minecraft.world.entity.LivingEntity petEntity = null;
        int tint = 0;

        try {
            com.norvizo.Norvizo instance = com.norvizo.Norvizo.getInstance();
            if (instance != null) {
                petEntity = instance.getSpawnHandler().getPetEntity();
                if (petEntity == null) {
                    petEntity = com.norvizo.entity.PetBehaviorManager.getManagedEntity();
                }
                tint = instance.getStateManager().getTintColor();
            }
        } catch (Exception ignored) {
            // If something goes wrong, just don't apply tint
        }

        // Reference equality identifies the local pet
        boolean isPet = (entity == petEntity) && (petEntity != null);

        // Detect the mannequin entities used in the Cosmetics, Kennel and title screen previews
        if (com.norvizo.gui.CosmeticsScreen.isMannequin(entity)
                || com.norvizo.gui.KennelScreen.isSlotMannequin(entity)
                || com.norvizo.gui.TitlePetRenderer.isTitleMannequin(entity)) {
            isPet = true;
        }

        // Detect remote player pets (multiplayer)
        boolean isRemotePet = com.norvizo.multiplayer.RemotePetManager.isRemotePet(entity);
        if (isRemotePet) {
            isPet = true;
            // Use the tint from the remote manager instead of local state
            Integer remoteTint = com.norvizo.multiplayer.RemotePetManager.getTintFor(entity);
            tint = remoteTint != null ? remoteTint : 0;
        }

        // Store our determination in the render state
        ((PetRenderStateAccess)state).norvizo_setIsPet(isPet);
        ((PetRenderStateAccess)state).norvizo_setSourceEntity(isPet ? entity : null);

        // Check for preview tint override first (entity preview rendering)
        Integer previewTint = com.norvizo.gui.EntityPreviewRenderer.getEntityTintOverride(entity);
        if (previewTint != null) {
            // Override isPet to true so the preview entity always gets tinted, regardless
            // of whether it matches the currently selected pet or a cosmetic slot pet.
            ((PetRenderStateAccess)state).norvizo_setIsPet(true);
            ((PetRenderStateAccess)state).norvizo_setTintColor(previewTint);
        } else {
            // Store tint for the pet entity only (local or remote player pets)
            ((PetRenderStateAccess)state).norvizo_setTintColor(isPet ? tint : 0);
        }
    }

    /**
     * At the HEAD of getModelTint(), checks if this entity was marked as the pet.
     * If so, applies the custom tint color. Otherwise, lets normal rendering continue.
     */
    @Inject(method = "getModelTint", at = @At("HEAD"), cancellable = true)
    private void norvizo_applyTint(net.minecraft.client.renderer.entity.state.LivingEntityRenderState state,
                                     org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable<Integer> cir) {
        // Check if this entity was marked as the pet
        if (((PetRenderStateAccess)state).norvizo_isPet()) {
            // Get the tint color from our render state
            int tint = ((PetRenderStateAccess)state).norvizo_tintColor();

            if (tint != 0) {
                // Apply the tint color
                cir.setReturnValue(tint);
            }
        }
    }
}
