package com.norvizo.interaction;

import com.norvizo.Norvizo;
import com.norvizo.config.NorvizoConfig;
import com.norvizo.season.PumpkinHollow;
import com.norvizo.state.PetStateManager;

import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

/**
 * Processes in-game interactions: tapping the pet and idle chatter.
 * Provides personality-driven responses and the chat bubble state.
 */
public class PetInteractionHandler {

    private static final Random RANDOM = new Random();
    private static final long TAP_COOLDOWN_MS = 5000; // 5 seconds
    private static final int CHATTER_INTERVAL_TICKS = 600; // 30 seconds

    private static long lastTapTime = 0;
    private static int tapCount = 0;
    private static int chatterTimer = 0;
    private static String currentBubbleText = null;
    private static int bubbleTimer = 0;
    private static final int BUBBLE_DURATION_TICKS = 80; // 4 seconds

    /**
     * Triggered when the player taps/clicks their pet.
     */
    public static void onPetTapped() {
        long now = System.currentTimeMillis();
        if (now - lastTapTime < TAP_COOLDOWN_MS) return; // Prevent spam
        lastTapTime = now;
        tapCount++;

        PetStateManager state = Norvizo.getInstance().getStateManager();

        // Add some happiness from petting
        double happinessBoost = 5.0;
        state.setHappiness(Math.min(100, state.getHappiness() + happinessBoost));
        state.addXp(2);

        // Get appropriate response
        String response = PetResponses.getTapResponse(state);
        showBubble(response);

        // Also show in chat box
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            mc.player.sendSystemMessage(
                    Component.literal("[" + state.getPetName() + "] ")
                            .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD)
                            .append(Component.literal(response)
                                    .withStyle(ChatFormatting.WHITE, ChatFormatting.ITALIC))
            );
        }

        // Play sound effect
        if (mc.player != null && mc.level != null) {
            if (Norvizo.getInstance().getConfig().isSoundsEnabled()) {
                mc.player.playSound(SoundEvents.EXPERIENCE_ORB_PICKUP, 0.4f, 1.5f);
            }
        }
    }

    /**
     * Called each tick to manage chat bubbles and idle chatter.
     */
    public static void tick() {
        // Bubble timer
        if (bubbleTimer > 0) {
            bubbleTimer--;
            if (bubbleTimer <= 0) {
                currentBubbleText = null;
            }
        }

        // Idle chatter
        NorvizoConfig config = Norvizo.getInstance().getConfig();
        if (config.isChatterEnabled()) {
            chatterTimer++;

            int interval = Math.max(300, (int)(CHATTER_INTERVAL_TICKS / Math.max(0.1f, config.getChatterFrequency())));
            if (chatterTimer >= interval) {
                chatterTimer = 0;
                PetStateManager state = Norvizo.getInstance().getStateManager();
                if (state.getPetType() != null && config.isBubblesEnabled()) {
                    String chatter = PumpkinHollow.nightChatter();
                    showBubble(chatter != null ? chatter : PetResponses.getIdleChatter(state.getMood()));
                }
            }
        }
    }

    /**
     * Show a chat bubble above the pet.
     */
    public static void showBubble(String text) {
        currentBubbleText = text;
        bubbleTimer = BUBBLE_DURATION_TICKS;
    }

    /**
     * Get the current chat bubble text (null if none active).
     */
    public static String getCurrentBubble() {
        return currentBubbleText;
    }

    /**
     * Get bubble opacity (fades out over time).
     */
    public static float getBubbleOpacity() {
        if (bubbleTimer <= 0) return 0;
        if (bubbleTimer < 20) return bubbleTimer / 20f; // Fade out last second
        return 1f;
    }

    public static int getTapCount() { return tapCount; }
}
