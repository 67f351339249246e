/* Stand-in for the host class net.minecraft.world.entity.item.ItemEntity: only what the mod calls. */
package net.minecraft.world.entity.item;

public class ItemEntity {
}
