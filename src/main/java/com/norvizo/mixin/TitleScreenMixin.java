package com.norvizo.mixin;

import com.norvizo.gui.PetWardrobeScreen;
import com.norvizo.gui.TitlePetRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Injects Norvizo button into the main title screen.
 * Adds a small paw icon button in the bottom-right corner that opens the Pet Wardrobe.
 * Also renders the player's pet as a small sidekick.
 */
@Mixin(TitleScreen.class)
public class TitleScreenMixin {

    @Inject(method = "init", at = @At("TAIL"))
    private void norvizo$addPetButton(CallbackInfo ci) {
        TitleScreen screen = (TitleScreen) (Object) this;

        // Position button in bottom right corner
        int x = screen.width - 25;
        int y = screen.height - 25;

        // Small paw icon button that opens the Pet Wardrobe
        Button petButton = Button.builder(Component.literal("🐾"), button -> {
                    // Open the pet wardrobe
                    Minecraft.getInstance().setScreen(new PetWardrobeScreen());
                })
                .bounds(x, y, 20, 20)
                .build();

        ((ScreenAccessor) screen).norvizo$addRenderableWidget(petButton);

        // Prepare the mannequin for rendering
        TitlePetRenderer.prepareMannequin();
        
        // Show update toast if a new version is available
        com.norvizo.update.UpdateToast.showIfAvailable();
    }

    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void norvizo$renderPetSidekick(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        doRender(new com.norvizo.compat.DrawContext(graphics), mouseX, mouseY);
    }

    @Unique
    private void doRender(com.norvizo.compat.DrawContext graphics, int mouseX, int mouseY) {
        TitleScreen screen = (TitleScreen) (Object) this;

        // Render the pet sidekick
        TitlePetRenderer.render(graphics, screen.width, screen.height, mouseX, mouseY);
    }
}
