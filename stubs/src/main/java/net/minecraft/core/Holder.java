/* Stand-in for the host class net.minecraft.core.Holder: only what the mod calls. */
package net.minecraft.core;

public interface Holder {
}
