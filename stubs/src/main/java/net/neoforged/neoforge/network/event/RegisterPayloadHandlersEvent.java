/* Stand-in for the host class net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent: only what the mod calls. */
package net.neoforged.neoforge.network.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event {
    private final Map<Identifier, PayloadRegistrar.Entry> payloads = new LinkedHashMap<>();

    public PayloadRegistrar registrar(String version) { return new PayloadRegistrar(payloads); }

    /** The registered payloads by id. */
    public Map<Identifier, PayloadRegistrar.Entry> getPayloads() { return payloads; }
}
