/* Stand-in for the host class net.neoforged.fml.common.Mod: only what the mod calls. */
package net.neoforged.fml.common;

public @interface Mod {
}
