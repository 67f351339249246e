/* Stand-in for the host class net.minecraft.client.input.CharacterEvent: only what the mod calls. */
package net.minecraft.client.input;

public record CharacterEvent(int codepoint, int modifiers) {
}
