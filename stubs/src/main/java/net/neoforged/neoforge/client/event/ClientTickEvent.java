/* Stand-in for the host class net.neoforged.neoforge.client.event.ClientTickEvent: only what the mod calls. */
package net.neoforged.neoforge.client.event;

public class ClientTickEvent {
}
