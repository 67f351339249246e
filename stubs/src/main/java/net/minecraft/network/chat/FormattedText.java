/* Stand-in for the host class net.minecraft.network.chat.FormattedText: only what the mod calls. */
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
