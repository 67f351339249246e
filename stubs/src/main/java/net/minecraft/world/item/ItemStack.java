/* Stand-in for the host class net.minecraft.world.item.ItemStack: only what the mod calls.
 * An item and a count. */
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private final Item item;
    private final int count;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? Items.AIR : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() {
        return item == Items.AIR || count <= 0;
    }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }

    public int getCount() { return isEmpty() ? 0 : count; }

    public boolean has(DataComponentType<?> type) { return !isEmpty() && item.has(type); }

    /** The item's name: its id path in words ("cooked_beef" -> "Cooked Beef"). */
    public Component getHoverName() {
        // Minecraft takes the item's translated name, or a custom name, not the id path.
        StringBuilder name = new StringBuilder();
        for (String word : item.id().getPath().split("_")) {
            if (word.isEmpty()) continue;
            if (name.length() > 0) name.append(' ');
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return Component.literal(name.toString());
    }

    @Override public String toString() { return getCount() + " " + getItem(); }
}
