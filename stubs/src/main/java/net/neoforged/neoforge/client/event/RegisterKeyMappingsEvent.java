/* Stand-in for the host class net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent: only what the mod calls. */
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    private final List<KeyMapping> keyMappings = new ArrayList<>();

    public void register(KeyMapping key) { keyMappings.add(key); }

    public List<KeyMapping> getKeyMappings() { return keyMappings; }
}
