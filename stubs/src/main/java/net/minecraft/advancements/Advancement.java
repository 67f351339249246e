/* Stand-in for the host class net.minecraft.advancements.Advancement: only what the mod calls. */
package net.minecraft.advancements;

import java.util.Optional;

public record Advancement(Optional<DisplayInfo> display) {
}
