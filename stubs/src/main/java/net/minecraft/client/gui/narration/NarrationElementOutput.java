/* Stand-in for the host class net.minecraft.client.gui.narration.NarrationElementOutput: only what the mod calls. */
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
