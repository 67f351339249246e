/* Stand-in for the host class net.minecraft.core.RegistryAccess: only what the mod calls. */
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface RegistryAccess {
    <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key);
}
