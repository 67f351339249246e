/* Stand-in for the host class net.minecraft.client.gui.screens.Screen: only what the mod calls. */
package net.minecraft.client.gui.screens;

public class Screen {
}
