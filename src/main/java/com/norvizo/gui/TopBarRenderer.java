/*
 * Builds the account button at the top right of a screen and draws the player face and treat
 * counter that belong with it. Both methods compute the button width and x position from the
 * current username in the same way, so render lines up with a button created earlier. A screen
 * adds the button in init and calls render after its widgets are drawn, so the face and counter
 * land on top.
 */
package com.norvizo.gui;

import com.norvizo.compat.DrawContext;
import com.norvizo.data.WalletCache;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Shared top bar: account button (top-right) + treat counter (left of account).
 * Call TopBarRenderer.createAccountButton() to add the button, then TopBarRenderer.render() in renderScreen().
 */
public class TopBarRenderer {

    /**
     * Width is the 12-px face, 4 px of padding, the name's text width and 10 more: a 40-px name
     * gives 66, placed at screenWidth - 74. The two leading spaces push the label right, where
     * render draws the face over the button's left side.
     */
    public static Button createAccountButton(Screen screen, int screenWidth, Font font) {
        String username = Minecraft.getInstance().getUser().getName();
        String displayName = username != null ? username : "Account";
        int faceSize = 12;
        int textPad = 4;
        int btnW = faceSize + textPad + font.width(displayName) + 10;
        int btnX = screenWidth - btnW - 8;
        return Button.builder(Component.literal("  " + displayName), b -> {
            // Passes the calling screen into AccountScreen.
            Minecraft.getInstance().setScreen(new AccountScreen(screen));
        }).bounds(btnX, 5, btnW, 18).build();
    }

    /**
     * Repeats createAccountButton's width math, so a change to one must be made in both or the
     * face and treat box will not line up with the button.
     */
    public static void render(DrawContext graphics, Font font, int screenWidth) {
        String username = Minecraft.getInstance().getUser().getName();
        String displayName = username != null ? username : "Account";
        int faceSize = 12;
        int textPad = 4;
        int btnW = faceSize + textPad + font.width(displayName) + 10;
        int btnX = screenWidth - btnW - 8;
        int faceY = 8;

        // Player face icon
        AccountScreen.renderPlayerFace(graphics, btnX + 4, faceY, faceSize);

        // Treat display — positioned to the LEFT of account button
        String treatText = "\uD83E\uDDB4 " + WalletCache.getTreatsDisplay();
        // The treat box is 6 px wider than the text on each side and ends 4 px left of the account
        // button.
        int treatW = font.width(treatText) + 12;
        int treatX = btnX - treatW - 4;
        int treatH = 16;
        int treatY = 6;
        graphics.fill(treatX, treatY, treatX + treatW, treatY + treatH, 0xFF2A2A1A);
        graphics.outline(treatX, treatY, treatW, treatH, 0xFFFFAA00);
        graphics.text(font, Component.literal(treatText), treatX + 6, treatY + 4, 0xFFFFAA00);
    }

    /** Does nothing. */
    public static void addTopBarButtons(Screen screen, int screenWidth, Font font) {
    }
}
