package com.norvizo.mixin;

import com.norvizo.render.PetRenderStateAccess;

import net.minecraft.client.renderer.entity.WolfRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;

/**
 * Mixin to explicitly override WolfRenderer.getModelTint() for tint application.
 *
 * <p>Mirrors {@link LivingEntityRendererMixin#norvizo_applyTint} but targets
 * WolfRenderer directly, since WolfRenderer has its own getModelTint().</p>
 *
 * <p>The parent mixin already sets the render state flags in extractRenderState(),
 * so this mixin only needs to read the flags and apply the tint. No state extraction
 * is needed here.</p>
 */
@Mixin(WolfRenderer.class)
public class WolfRendererMixin {

    /**
     * At the HEAD of WolfRenderer.getModelTint(), checks if this entity was
     * marked as the pet by {@link LivingEntityRendererMixin}. If so, applies
     * the custom tint color.
     */
    @Inject(method = "getModelTint", at = @At(value = "HEAD"), cancellable = true)
    private void norvizo_applyWolfTint(net.minecraft.client.renderer.entity.state.WolfRenderState state,
                                         org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable<Integer> cir) {
        // Check if this entity was marked as the pet by the parent class mixin
        if (((PetRenderStateAccess) state).norvizo_isPet()) {
            // Get the tint color from our render state
            int tint = ((PetRenderStateAccess) state).norvizo_tintColor();

            if (tint != 0) {
                // Apply the tint color directly
                cir.setReturnValue(tint);
            }
        }
    }

}
