/* Stand-in for the host class net.minecraft.client.gui.components.toasts.AdvancementToast: only what the mod calls. */
package net.minecraft.client.gui.components.toasts;

public class AdvancementToast {
}
