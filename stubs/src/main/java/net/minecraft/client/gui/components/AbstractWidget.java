/* Stand-in for the host class net.minecraft.client.gui.components.AbstractWidget: only what the mod calls. */
package net.minecraft.client.gui.components;

public class AbstractWidget {
}
