package com.norvizo.mixin;

import com.norvizo.Norvizo;
import com.norvizo.gui.KennelScreen;
import com.norvizo.gui.PetCameraScreen;
import com.norvizo.gui.PetWardrobeScreen;
import com.norvizo.gui.TitlePetRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Injects Norvizo buttons into the Pause Menu screen.
 * Adds "Pet Wardrobe", "My Pets" and "Camera" buttons at the bottom of the menu
 * and renders the pet sidekick.
 */
@Mixin(PauseScreen.class)
public class PauseScreenMixin {

    @Inject(method = "init", at = @At("TAIL"))
    private void norvizo$addPetButtons(CallbackInfo ci) {
        PauseScreen screen = (PauseScreen) (Object) this;

        // Place buttons at the very bottom of the pause menu
        int buttonY = screen.height - 40;

        // "Pet Wardrobe" button (cosmetics + entity appearance)
        Button wardrobeButton = Button.builder(Component.translatable("norvizo.wardrobe.button"), button -> {
                    Minecraft.getInstance().setScreen(new PetWardrobeScreen());
                })
                .bounds(screen.width / 2 - 155, buttonY, 100, 20)
                .build();

        ((ScreenAccessor) screen).norvizo$addRenderableWidget(wardrobeButton);

        // "My Pets" button
        Button myPetButton = Button.builder(Component.literal("My Pets"), button -> {
                    Minecraft.getInstance().setScreen(new KennelScreen());
                })
                .bounds(screen.width / 2 - 50, buttonY, 100, 20)
                .build();

        boolean hasPet = Norvizo.getInstance().getConfig().getSelectedPetType() != null;
        myPetButton.active = hasPet;

        ((ScreenAccessor) screen).norvizo$addRenderableWidget(myPetButton);

        // "Camera" button — only active when a pet exists
        Button cameraButton = Button.builder(Component.literal("📷 Camera"), button -> {
                    Minecraft.getInstance().setScreen(new PetCameraScreen());
                })
                .bounds(screen.width / 2 + 55, buttonY, 100, 20)
                .build();

        cameraButton.active = hasPet;
        ((ScreenAccessor) screen).norvizo$addRenderableWidget(cameraButton);

        // Prepare mannequin so it's ready for rendering
        TitlePetRenderer.prepareMannequin();
    }

    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void norvizo$renderPetSidekick(GuiGraphicsExtractor graphics,
                                            int mouseX, int mouseY, float delta, CallbackInfo ci) {
        doRender(new com.norvizo.compat.DrawContext(graphics), mouseX, mouseY);
    }

    @Unique
    private void doRender(com.norvizo.compat.DrawContext graphics, int mouseX, int mouseY) {
        PauseScreen screen = (PauseScreen) (Object) this;

        // Render the pet sidekick
        TitlePetRenderer.render(graphics, screen.width, screen.height, mouseX, mouseY);
    }
}
