/* Stand-in for the host class net.minecraft.resources.Identifier: only what the mod calls. */
package net.minecraft.resources;

public class Identifier {
}
