/*
 * Opens a screen and reads the open screen through the Minecraft client singleton.
 */
package com.norvizo.compat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/**
 * Screen helpers.
 */
public final class Screens {

    private Screens() {}

    public static void open(Screen screen) {
        Minecraft.getInstance().setScreen(screen);
    }

    public static Screen current() {
        // Null when no screen is open.
        return Minecraft.getInstance().screen;
    }
}
