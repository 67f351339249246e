/*
 * Mixin accessor that reads an advancement toast's private advancement field, so advancements can
 * be journaled as their toasts are queued.
 */
package com.norvizo.mixin;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.client.gui.components.toasts.AdvancementToast;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(AdvancementToast.class)
public interface AdvancementToastAccessor {
    @Accessor("advancement")
    AdvancementHolder norvizo$getAdvancement();
}
