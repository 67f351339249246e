/* Stand-in for the host class net.minecraft.advancements.DisplayInfo: only what the mod calls. */
package net.minecraft.advancements;

import net.minecraft.network.chat.Component;

public class DisplayInfo {
    private final Component title;

    public DisplayInfo(Component title) {
        this.title = title;
    }

    public Component getTitle() { return title; }
}
