/* Stand-in for the host class net.minecraft.client.gui.GuiGraphicsExtractor: only what the mod calls. */
package net.minecraft.client.gui;

public class GuiGraphicsExtractor {
}
