/* Stand-in for the host class net.minecraft.world.item.Item: only what the mod calls.
 * An item is its id and the data component types it carries (e.g. FOOD). */
package net.minecraft.world.item;

import java.util.Set;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
    private final Identifier id;
    private final Set<DataComponentType<?>> components;

    public Item(Identifier id, DataComponentType<?>... components) {
        this.id = id;
        this.components = Set.of(components);
    }

    @Override public Item asItem() { return this; }

    boolean has(DataComponentType<?> type) { return components.contains(type); }

    Identifier id() { return id; }

    @Override public String toString() { return id.toString(); }
}
