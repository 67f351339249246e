/*
 * Journals advancements by watching toasts as they are queued. When the queued toast is an
 * advancement toast, its advancement holder is read through the accessor and handed to the game
 * journal reporter.
 */
package com.norvizo.mixin;

import com.norvizo.journal.GameJournalReporter;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.client.gui.components.toasts.AdvancementToast;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ToastManager.class)
public class ToastManagerMixin {
    /**
     * HEAD runs before vanilla handles the toast, so the journal sees it when it is offered,
     * regardless of when it is later displayed.
     */
    @Inject(method = "addToast", at = @At("HEAD"))
    private void norvizo$journalAdvancement(Toast toast, CallbackInfo ci) {
        if (toast instanceof AdvancementToast advancementToast) {
            GameJournalReporter reporter = GameJournalReporter.get();
            // Other toast types fall through untouched, and with a null reporter nothing is
            // journaled.
            if (reporter == null) return;
            AdvancementHolder holder = ((AdvancementToastAccessor) advancementToast).norvizo$getAdvancement();
            reporter.onAdvancement(holder);
        }
    }
}
