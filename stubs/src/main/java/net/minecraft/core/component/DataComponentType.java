/* Stand-in for the host class net.minecraft.core.component.DataComponentType: only what the mod calls. */
package net.minecraft.core.component;

public interface DataComponentType<T> {
}
