/* Stand-in for the host class net.minecraft.util.FormattedCharSequence: only what the mod calls.
 * A line of plain text (the stand-in Font makes these from split text). */
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    /** The plain text of the sequence. */
    String text();

    static FormattedCharSequence forward(String text) {
        return () -> text;
    }
}
