/* Stand-in for the host class net.minecraft.core.component.DataComponents: only what the mod calls. */
package net.minecraft.core.component;

public class DataComponents {
    /** Marks an item as food; the value type is not read by the mod. */
    public static final DataComponentType<Object> FOOD = new DataComponentType<>() {
        @Override public String toString() { return "minecraft:food"; }
    };
}
