/*
 * Reports each death to the game journal by hooking the death screen's constructor and passing
 * along the cause-of-death text the screen was built with.
 */
package com.norvizo.mixin;

import com.norvizo.journal.GameJournalReporter;

import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(DeathScreen.class)
public class DeathScreenMixin {

    @Shadow @Final private Component causeOfDeath;

    /**
     * RETURN on the constructor ensures causeOfDeath has been assigned before it is read.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void norvizo$journalDeath(CallbackInfo ci) {
        GameJournalReporter reporter = GameJournalReporter.get();
        // With no reporter, the death is skipped and the screen behaves as vanilla.
        if (reporter == null) return;
        reporter.onDeathScreen(this.causeOfDeath);
    }
}
