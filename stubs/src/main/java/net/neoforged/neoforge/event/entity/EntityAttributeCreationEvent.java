/* Stand-in for the host class net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent: only what the mod calls. */
package net.neoforged.neoforge.event.entity;

public class EntityAttributeCreationEvent {
}
