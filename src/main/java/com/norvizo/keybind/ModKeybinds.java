/*
 * Defines seven client key mappings and acts on them by polling after every client tick. Both
 * entry points call the guarded creator, so whichever runs first builds the shared static
 * instances, and the game and the poll loop then see the same objects. pollTick drains each key's
 * queued clicks and routes them to pet visibility, dismissal, the HUD, interaction with quick
 * chat, or opening a screen, mostly through the Norvizo singleton's config and spawn handler.
 */
package com.norvizo.keybind;

import com.mojang.blaze3d.platform.InputConstants;
import com.norvizo.Norvizo;
import com.norvizo.compat.Keys;
import com.norvizo.config.NorvizoConfig;
import com.norvizo.gui.EmoteWheelScreen;
import com.norvizo.gui.PetCameraScreen;
import com.norvizo.gui.PetHudOverlay;
import com.norvizo.gui.TamagotchiScreen;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Handles all mod keybindings
 */
public class ModKeybinds {

    /**
     * These stay null until createKeys runs, and pollTick dereferences them, so polling depends on
     * one of the two entry points having run first.
     */
    private static KeyMapping togglePetKey;
    private static KeyMapping dismissPetKey;
    private static KeyMapping openMenuKey;
    private static KeyMapping toggleHudKey;
    private static KeyMapping interactPetKey;
    private static KeyMapping emoteWheelKey;
    private static KeyMapping cameraKey;

    private static void createKeys() {
        // Makes creation idempotent: without this guard a second call would replace instances
        // already handed to the game, and polling would then read mappings that never receive
        // presses.
        if (togglePetKey != null) return;

        togglePetKey = new KeyMapping(
                "norvizo.key.toggle_pet",
                InputConstants.Type.KEYSYM,
                InputConstants.KEY_J, // J key for toggle pet
                KeyMapping.Category.MISC
        );

        dismissPetKey = new KeyMapping(
                "norvizo.key.dismiss_pet",
                InputConstants.Type.KEYSYM,
                InputConstants.KEY_SEMICOLON, // ; key for dismiss pet
                KeyMapping.Category.MISC
        );

        openMenuKey = new KeyMapping(
                "norvizo.key.open_menu",
                InputConstants.Type.KEYSYM,
                InputConstants.KEY_O, // O key for open menu
                KeyMapping.Category.MISC
        );

        toggleHudKey = new KeyMapping(
                "norvizo.key.toggle_hud",
                InputConstants.Type.KEYSYM,
                Keys.BACKSLASH, // Backslash key for toggle HUD
                KeyMapping.Category.MISC
        );

        interactPetKey = new KeyMapping(
                "norvizo.key.interact_pet",
                InputConstants.Type.KEYSYM,
                InputConstants.KEY_K, // K key for pet interaction and quick chat
                KeyMapping.Category.MISC
        );

        emoteWheelKey = new KeyMapping(
                "norvizo.key.emote_wheel",
                InputConstants.Type.KEYSYM,
                InputConstants.KEY_Y, // Y key for emote wheel
                KeyMapping.Category.MISC
        );

        cameraKey = new KeyMapping(
                "norvizo.key.camera",
                InputConstants.Type.KEYSYM,
                Keys.PERIOD, // Period key for camera mode
                KeyMapping.Category.MISC
        );
    }

    /**
     * Creates the key mappings and registers the poll-based tick handler.
     * Key mappings must be registered separately via {@link #onRegisterKeyMappings}.
     */
    public static void register() {
        createKeys();
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) -> {
            pollTick(Minecraft.getInstance());
        });
    }

    /**
     * Registers keybindings with the game during
     * {@link RegisterKeyMappingsEvent}.
     */
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        // Calling createKeys here too lets registration work whether it runs before or after
        // register(), since both reuse the same instances.
        createKeys();
        event.register(togglePetKey);
        event.register(dismissPetKey);
        event.register(openMenuKey);
        event.register(toggleHudKey);
        event.register(interactPetKey);
        event.register(emoteWheelKey);
        event.register(cameraKey);
    }

    private static void pollTick(Minecraft client) {
        // Poll-based key handling using consumeClick()
        while (togglePetKey.consumeClick()) {
            onTogglePet();
        }

        while (dismissPetKey.consumeClick()) {
            onDismissPet();
        }

        while (openMenuKey.consumeClick()) {
            onOpenMenu(client);
        }

        while (toggleHudKey.consumeClick()) {
            PetHudOverlay.toggle();
        }

        while (interactPetKey.consumeClick()) {
            // Interact with the pet if one exists
            try {
                // Any exception from this lookup or the interaction is swallowed, so the quick
                // chat handling below still runs; a null pet simply skips the interaction.
                var petEntity = Norvizo.getInstance()
                    .getSpawnHandler().getPetEntity();
                if (petEntity != null) {
                    com.norvizo.entity.PetEventHooks.onInteract(petEntity);
                }
            } catch (Exception e) {
                // Ignore errors
            }

            // Then toggle the quick chat hint
            if (com.norvizo.gui.QuickChatHud.isVisible()) {
                // A visible hint is closed directly, and toggle is reached only when isVisible
                // reported false.
                com.norvizo.gui.QuickChatHud.close();
            } else {
                com.norvizo.gui.QuickChatHud.toggle();
            }
        }

        while (emoteWheelKey.consumeClick()) {
            // Opens only when no screen is shown; after setScreen, further presses in the same
            // tick find a screen set and are dropped.
            if (client.screen == null) {
                client.setScreen(new EmoteWheelScreen());
            }
        }

        while (cameraKey.consumeClick()) {
            // Camera mode also needs a selected pet type; without one, presses are consumed and
            // ignored.
            if (client.screen == null && Norvizo.getInstance().getConfig().getSelectedPetType() != null) {
                client.setScreen(new PetCameraScreen());
            }
        }
    }

    private static void onTogglePet() {
        NorvizoConfig config = Norvizo.getInstance().getConfig();
        // Flips the config flag, e.g. false becomes true on the first press, before the entity is
        // updated.
        config.setPetHidden(!config.isPetHidden());

        // Apply visibility to the entity
        Norvizo.getInstance().getSpawnHandler().applyPetVisibility();
    }

    private static void onDismissPet() {
        // Toggle dismissed state
        Norvizo.getInstance().getSpawnHandler().toggleDismiss();

        // Log the state change
        boolean dismissed = Norvizo.getInstance().getConfig().isPetDismissed();
        // The state is read after toggleDismiss, so the message reflects what that call left
        // behind: true logs dismissed, false logs summoned.
        Norvizo.LOGGER.info("Pet {} via keybind", dismissed ? "dismissed" : "summoned");
    }

    private static void onOpenMenu(Minecraft client) {
        // Only open if pet exists
        if (Norvizo.getInstance().getConfig().getSelectedPetType() != null) {
            // Unlike the emote wheel and camera keys, this path does not check for an open screen.
            client.setScreen(new TamagotchiScreen());
        }
    }
}
