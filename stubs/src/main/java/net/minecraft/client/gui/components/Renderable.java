/* Stand-in for the host class net.minecraft.client.gui.components.Renderable: only what the mod calls. */
package net.minecraft.client.gui.components;

public interface Renderable {
}
