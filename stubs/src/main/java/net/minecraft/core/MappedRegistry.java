/* Stand-in for the host class net.minecraft.core.MappedRegistry: a plain map from id to value. */
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> idOf = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /**
     * A repeated id or value overwrites silently here, where the game rejects duplicates and
     * registration after freezing.
     */
    public synchronized Holder.Reference<T> register(Identifier id, T value) {
        Holder.Reference<T> holder = new Holder.Reference<>(ResourceKey.create(key, id), value);
        byId.put(id, holder);
        idOf.put(value, id);
        return holder;
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }

    @Override public synchronized Identifier getKey(T value) { return idOf.get(value); }

    @Override public synchronized T getValue(Identifier id) {
        Holder.Reference<T> holder = byId.get(id);
        return holder == null ? null : holder.value();
    }

    @Override public synchronized Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
        return Optional.ofNullable(byId.get(key.identifier()));
    }
}
