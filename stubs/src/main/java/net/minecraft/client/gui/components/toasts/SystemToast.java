/* Stand-in for the host class net.minecraft.client.gui.components.toasts.SystemToast: only what the mod calls. */
package net.minecraft.client.gui.components.toasts;

public class SystemToast {
}
