/* Stand-in for the host class net.minecraft.world.item.Items: only what the mod calls. */
package net.minecraft.world.item;

public class Items {
}
