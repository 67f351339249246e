/* Stand-in for the host class net.minecraft.core.Registry: only what the mod calls. */
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public interface Registry<T> {
    ResourceKey<? extends Registry<T>> key();

    /** The id of a value, or null when it is not registered. */
    Identifier getKey(T value);

    /** The value with this id, or null. */
    T getValue(Identifier id);

    /** The value with this id, or empty; a defaulted registry gives no default here. */
    default Optional<T> getOptional(Identifier id) {
        return Optional.ofNullable(getValue(id));
    }

    Optional<Holder.Reference<T>> get(ResourceKey<T> key);
}
