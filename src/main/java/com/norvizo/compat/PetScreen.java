package com.norvizo.compat;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

// Thin shim around Screen. Subclasses render via PetScreen.renderScreen(DrawContext, int, int, float)
// (DrawContext-based API); extractRenderState wraps the graphics object and forwards to it.
public abstract class PetScreen extends Screen {

    protected PetScreen(Component title) {
        super(title);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        renderScreen(new DrawContext(g), mouseX, mouseY, partialTick);
    }

    /** Let subclasses invoke Screen's extractRenderState with an existing DrawContext. */
    protected void callSuper(DrawContext ctx, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(ctx.raw(), mouseX, mouseY, partialTick);
    }

    protected abstract void renderScreen(DrawContext ctx, int mouseX, int mouseY, float partialTick);
}
