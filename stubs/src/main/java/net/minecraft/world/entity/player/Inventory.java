/* Stand-in for the host class net.minecraft.world.entity.player.Inventory: only what the mod calls. */
package net.minecraft.world.entity.player;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    private final ItemStack[] items = new ItemStack[36];

    public Inventory() {
        java.util.Arrays.fill(items, ItemStack.EMPTY);
    }

    public int getContainerSize() { return items.length; }
    public ItemStack getItem(int slot) { return items[slot]; }
    /** Not called by the mod: lets the stand-in host fill the inventory. */
    public void setItem(int slot, ItemStack stack) { items[slot] = stack; }
}
