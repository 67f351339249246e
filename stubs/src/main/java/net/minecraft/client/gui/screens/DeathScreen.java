/* Stand-in for the host class net.minecraft.client.gui.screens.DeathScreen: only what the mod calls. */
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class DeathScreen extends Screen {
    private final Component causeOfDeath;

    public DeathScreen(Component causeOfDeath) {
        super(Component.literal("You Died!"));
        this.causeOfDeath = causeOfDeath;
    }

    @Override
    protected void init() {
        // Respawn only closes the screen here, whereas the game's button also makes the player
        // respawn.
        addRenderableWidget(Button.builder(Component.literal("Respawn"), b -> onClose())
                .bounds(width / 2 - 100, height / 4 + 72, 200, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.centeredText(font, title, width / 2, 30, 0xFFFFFFFF);
        if (causeOfDeath != null) graphics.centeredText(font, causeOfDeath, width / 2, 85, 0xFFFFFFFF);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }
}
