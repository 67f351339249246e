/* Stand-in for the host class net.minecraft.world.item.Items: only what the mod calls
 * (plus AIR, the item of an empty stack). Each constant is registered in BuiltInRegistries.ITEM. */
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public class Items {
    public static final Item AIR = register("air");
    public static final Item COOKIE = register("cookie", DataComponents.FOOD);

    private static Item register(String name, DataComponentType<?>... components) {
        Identifier id = Identifier.withDefaultNamespace(name);
        Item item = new Item(id, components);
        BuiltInRegistries.ITEM.register(id, item);
        return item;
    }
}
