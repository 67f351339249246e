/* Stand-in for the host class net.neoforged.neoforge.client.event.EntityRenderersEvent: only what the mod calls. */
package net.neoforged.neoforge.client.event;

public class EntityRenderersEvent {
}
