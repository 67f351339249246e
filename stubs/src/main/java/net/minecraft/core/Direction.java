/* Stand-in for the host class net.minecraft.core.Direction: only what the mod calls. */
package net.minecraft.core;

public enum Direction {
}
