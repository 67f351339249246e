/* Stand-in for the host class net.minecraft.network.chat.Component: only what the mod calls.
 * A component is its plain text; a translatable one keeps its key as the text. */
package net.minecraft.network.chat;

public interface Component extends FormattedText {
    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(key);
    }
}
