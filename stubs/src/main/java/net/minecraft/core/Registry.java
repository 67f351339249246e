/* Stand-in for the host class net.minecraft.core.Registry: only what the mod calls. */
package net.minecraft.core;

public interface Registry {
}
