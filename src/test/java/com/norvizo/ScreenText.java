package com.norvizo;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/** The text the open screen draws in one frame, one line each. */
final class ScreenText {
    private ScreenText() {}

    static String of() {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor();
        Minecraft.getInstance().screen.extractRenderState(g, 0, 0, 0f);
        return String.join("\n", g.texts());
    }
}
