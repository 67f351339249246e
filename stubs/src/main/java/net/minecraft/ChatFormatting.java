/* Stand-in for the host class net.minecraft.ChatFormatting: only what the mod calls. */
package net.minecraft;

public enum ChatFormatting {
    AQUA, BOLD, GOLD, GRAY, GREEN, ITALIC, LIGHT_PURPLE, WHITE, YELLOW
}
