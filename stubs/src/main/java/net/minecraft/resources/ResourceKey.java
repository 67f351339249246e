/* Stand-in for the host class net.minecraft.resources.ResourceKey: only what the mod calls. */
package net.minecraft.resources;

public class ResourceKey {
}
