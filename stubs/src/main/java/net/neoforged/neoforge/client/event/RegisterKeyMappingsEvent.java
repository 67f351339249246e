/* Stand-in for the host class net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent: only what the mod calls. */
package net.neoforged.neoforge.client.event;

public class RegisterKeyMappingsEvent {
}
