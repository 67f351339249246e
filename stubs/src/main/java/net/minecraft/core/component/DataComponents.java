/* Stand-in for the host class net.minecraft.core.component.DataComponents: only what the mod calls. */
package net.minecraft.core.component;

public class DataComponents {
}
