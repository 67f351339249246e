/* Stand-in for the host class net.minecraft.client.gui.components.toasts.AdvancementToast: only what the mod calls. */
package net.minecraft.client.gui.components.toasts;

import net.minecraft.advancements.AdvancementHolder;

public class AdvancementToast implements Toast {
    private final AdvancementHolder advancement;

    public AdvancementToast(AdvancementHolder advancement) {
        this.advancement = advancement;
    }

    @Override
    public String toString() {
        // Recorder text only; Minecraft's AdvancementToast defines no such toString.
        return "Advancement Made! " + advancement.value().display()
                .map(d -> d.getTitle().getString()).orElse(String.valueOf(advancement.id()));
    }
}
