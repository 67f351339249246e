/* Stand-in for the host class net.minecraft.client.input.MouseButtonEvent: only what the mod calls. */
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}
