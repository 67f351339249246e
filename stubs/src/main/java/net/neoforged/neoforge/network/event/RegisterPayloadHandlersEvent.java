/* Stand-in for the host class net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent: only what the mod calls. */
package net.neoforged.neoforge.network.event;

public class RegisterPayloadHandlersEvent {
}
