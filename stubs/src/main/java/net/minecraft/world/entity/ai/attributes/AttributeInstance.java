/* Stand-in for the host class net.minecraft.world.entity.ai.attributes.AttributeInstance: only what the mod calls. */
package net.minecraft.world.entity.ai.attributes;

public class AttributeInstance {
}
