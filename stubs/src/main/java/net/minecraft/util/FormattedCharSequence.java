/* Stand-in for the host class net.minecraft.util.FormattedCharSequence: only what the mod calls. */
package net.minecraft.util;

public class FormattedCharSequence {
}
