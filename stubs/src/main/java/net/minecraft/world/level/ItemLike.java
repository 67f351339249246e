/* Stand-in for the host class net.minecraft.world.level.ItemLike: only what the mod calls. */
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item asItem();
}
