/* Stand-in for the host class net.neoforged.neoforge.registries.RegisterEvent: only what the mod calls. */
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;

public class RegisterEvent extends Event {
    private final Map<Identifier, Object> entries = new LinkedHashMap<>();

    /** Runs the registration at once; the entries are kept by id. */
    public <T> void register(ResourceKey<? extends Registry<T>> registryKey, Consumer<RegisterHelper<T>> consumer) {
        consumer.accept(entries::put);
    }

    public Map<Identifier, Object> getEntries() { return entries; }

    public interface RegisterHelper<T> {
        void register(Identifier name, T value);
    }
}
