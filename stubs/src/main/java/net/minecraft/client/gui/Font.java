/* Stand-in for the host class net.minecraft.client.gui.Font: only what the mod calls. */
package net.minecraft.client.gui;

public class Font {
}
