/* Stand-in for the host class net.neoforged.neoforge.common.NeoForge: only what the mod calls. */
package net.neoforged.neoforge.common;

public class NeoForge {
}
