/*
 * Hands keys and typed characters to the quick chat bar while it is open, and consumes them there
 * so they reach neither the key mappings nor the game.
 */
package com.norvizo.mixin;

import com.norvizo.gui.QuickChatHud;

import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(KeyboardHandler.class)
public class KeyboardHandlerMixin {

    /** Presses and repeats go to the bar; releases pass through. */
    @Inject(method = "keyPress", at = @At("HEAD"), cancellable = true)
    private void norvizo$quickChatKey(long window, int action, KeyEvent event, CallbackInfo ci) {
        if (action != 0 && QuickChatHud.handleKey(event.key())) ci.cancel();
    }

    @Inject(method = "charTyped", at = @At("HEAD"), cancellable = true)
    private void norvizo$quickChatChar(long window, CharacterEvent event, CallbackInfo ci) {
        if (QuickChatHud.handleChar((char) event.codepoint())) ci.cancel();
    }
}
