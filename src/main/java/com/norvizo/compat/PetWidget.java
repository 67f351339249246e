package com.norvizo.compat;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

// Thin shim around AbstractWidget. Subclasses render via PetWidget.renderPetWidget(DrawContext, ...)
// (DrawContext-based API); extractWidgetRenderState wraps the graphics object and forwards to it.
public abstract class PetWidget extends AbstractWidget {

    protected PetWidget(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        renderPetWidget(new DrawContext(g), mouseX, mouseY, partialTick);
    }

    protected abstract void renderPetWidget(DrawContext ctx, int mouseX, int mouseY, float partialTick);

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narration) {
        // Default no-op.
    }
}
