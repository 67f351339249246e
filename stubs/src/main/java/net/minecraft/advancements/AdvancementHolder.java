/* Stand-in for the host class net.minecraft.advancements.AdvancementHolder: only what the mod calls. */
package net.minecraft.advancements;

public record AdvancementHolder() {
}
