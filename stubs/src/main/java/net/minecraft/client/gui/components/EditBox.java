/* Stand-in for the host class net.minecraft.client.gui.components.EditBox: only what the mod calls. */
package net.minecraft.client.gui.components;

public class EditBox {
}
