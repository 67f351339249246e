/* Stand-in for the host class net.minecraft.advancements.AdvancementHolder: only what the mod calls. */
package net.minecraft.advancements;

import net.minecraft.resources.Identifier;

public record AdvancementHolder(Identifier id, Advancement value) {
}
