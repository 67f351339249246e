/* Stand-in for the host class net.minecraft.world.entity.ai.attributes.Attributes: only what the mod calls. */
package net.minecraft.world.entity.ai.attributes;

public class Attributes {
}
