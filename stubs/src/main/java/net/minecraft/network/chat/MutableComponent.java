/* Stand-in for the host class net.minecraft.network.chat.MutableComponent: only what the mod calls. */
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final StringBuilder text;

    MutableComponent(String text) {
        this.text = new StringBuilder(text);
    }

    /** Styles are not kept: the text stays as it is. */
    public MutableComponent withStyle(ChatFormatting... formats) {
        return this;
    }

    public MutableComponent append(Component sibling) {
        text.append(sibling.getString());
        return this;
    }

    @Override public String getString() { return text.toString(); }

    @Override public String toString() { return getString(); }
}
