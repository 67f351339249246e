/* Stand-in for the host class net.minecraft.client.gui.screens.TitleScreen: only what the mod calls. */
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    public TitleScreen() {
        super(Component.literal("Title Screen"));
    }

    @Override
    protected void init() {
        int y = height / 4 + 48;
        // Both buttons only close the screen here, unlike the game, where they open the world and
        // server lists.
        addRenderableWidget(Button.builder(Component.literal("Singleplayer"), b -> onClose())
                .bounds(width / 2 - 100, y, 200, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Multiplayer"), b -> onClose())
                .bounds(width / 2 - 100, y + 24, 200, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.centeredText(font, Component.literal("MINECRAFT"), width / 2, 30, 0xFFFFFFFF);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }
}
