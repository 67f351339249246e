package com.norvizo.spawn;

import com.norvizo.Norvizo;
import com.norvizo.camera.PetCameraController;
import com.norvizo.config.NorvizoConfig;
import com.norvizo.entity.PetBehaviorManager;
import com.norvizo.entity.PetEntity;
import com.norvizo.entity.PetEntityFactory;
import com.norvizo.entity.PetVariantHelper;
import com.norvizo.gui.EntityPreviewRenderer;
import com.norvizo.registry.PetType;
import com.norvizo.state.PetStateManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Handles pet entity spawning with auto-reconnect support.
 * When joining a world with a saved pet type, spawns the pet after a delay.
 * When disconnecting, despawns the pet.
 */
public class PetSpawnHandler {

    private PetStateManager stateManager;
    private NorvizoConfig config;
    private LivingEntity petEntity;
    private boolean petSpawned = false;

    public PetSpawnHandler(PetStateManager stateManager, NorvizoConfig config) {
        this.stateManager = stateManager;
        this.config = config;
    }

    /**
     * Update config references after GUI saves (keeps references in sync).
     */
    public void updateConfig(NorvizoConfig config, PetStateManager stateManager) {
        this.config = config;
        this.stateManager = stateManager;
        // The account's config arrives after the join that handleJoin ran for the previous one
        if (Minecraft.getInstance().level != null) {
            if (config.isPetDismissed()) config.setPetDismissed(false);
            if (config.getSelectedPetType() != null && petEntity == null) spawnDelayTicks = 40;
        }
    }

    /**
     * Register events for join/disconnect and client tick.
     */
    public void register() {
        // Listen for multiplayer join
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingIn event) -> {
            handleJoin();
        });

        // Listen for disconnect and despawn pet
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut event) -> {
            handleDisconnect();
        });

        // Register client tick
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) -> {
            onClientTick(Minecraft.getInstance());
        });
    }

    /**
     * Handle player joining a world.
     */
    private void handleJoin() {
        PetType selectedType = config.getSelectedPetType();

        // Notify the preview renderer of the world join
        EntityPreviewRenderer.onWorldJoin();

        // Auto-clear dismissed state on join so the pet spawns again
        if (config.isPetDismissed()) {
            Norvizo.LOGGER.info("Auto-clearing dismissed state on join");
            config.setPetDismissed(false);
        }

        if (selectedType != null) {
            Norvizo.LOGGER.info("Player joined world, scheduling {} spawn...", selectedType.getDisplayName());
            spawnDelayTicks = 40; // 2 seconds after join
        } else {
            Norvizo.LOGGER.info("Player joined world, no pet selected");
        }
    }

    /**
     * Called on disconnect from server. Despawns the pet.
     */
    private void handleDisconnect() {
        Norvizo.LOGGER.info("Player disconnected, despawning pet...");
        despawnPet();
        if (Norvizo.getInstance().getPresenceManager() != null) Norvizo.getInstance().getPresenceManager().stop();

        // Reset auth state
        Norvizo.getInstance().resetAuthState();
    }

    // Delay before spawning pet (-1 = no spawn scheduled)
    private int spawnDelayTicks = -1;

    /** Horizontal distance^2 threshold for detecting pet teleported away. 96 blocks. */
    private static final double LONG_TELEPORT_RESPAWN_DIST_SQ = 96 * 96;

    /**
     * Schedule a pet spawn after a delay.
     */
    public void scheduleSpawn(int delayTicks) {
        this.spawnDelayTicks = delayTicks;
    }

    /**
     * Client tick handler - spawns pet after delay.
     * Registered manually in register().
     */
    private void onClientTick(Minecraft client) {
        if (spawnDelayTicks > 0) {
            spawnDelayTicks--;
        } else if (spawnDelayTicks == 0) {
            spawnDelayTicks = -1;
            spawnPet();
        }

        // Safety check: despawn pet if it's in a bad state
        if (petSpawned && petEntity != null && client.level != null && client.player != null) {
            boolean needsRespawn = false;

            // Entity was removed externally
            if (petEntity.isRemoved()) needsRespawn = true;

            // Entity moved to a different level
            if (petEntity.level() != client.level) needsRespawn = true;

            // Pet is too far from player (teleported away) - needs full respawn
            if (!needsRespawn) {
                double dx = petEntity.getX() - client.player.getX();
                double dz = petEntity.getZ() - client.player.getZ();
                double distSq = dx * dx + dz * dz;
                if (distSq > LONG_TELEPORT_RESPAWN_DIST_SQ) {
                    needsRespawn = true;
                }
            }

            if (needsRespawn) {
                // If user dismissed the pet, don't respawn
                if (config.isPetDismissed()) {
                    despawnPet();
                } else {
                    Norvizo.LOGGER.info("Pet needs respawn (removed={}, wrongLevel={}, farAway={})",
                            petEntity.isRemoved(), petEntity.level() != client.level,
                            !petEntity.isRemoved() && petEntity.level() == client.level);
                    despawnPet();
                    spawnDelayTicks = 10; // Respawn in ~0.5s
                }
            }
        }
    }

    /**
     * Spawn the pet entity in the world.
     */
    public void spawnPet() {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.level == null) {
            Norvizo.LOGGER.warn("Cannot spawn pet: player or world is null");
            return;
        }

        PetType selectedType = config.getSelectedPetType();
        if (selectedType == null) {
            Norvizo.LOGGER.info("No pet type selected, skipping spawn");
            return;
        }

        // Check if pet was dismissed by user
        if (config.isPetDismissed()) {
            Norvizo.LOGGER.info("Pet is dismissed, skipping spawn");
            return;
        }

        if (petSpawned && petEntity != null) {
            Norvizo.LOGGER.info("Pet already spawned");
            return;
        }

        ClientLevel level = client.level;

        // Create the entity using the factory
        petEntity = PetEntityFactory.create(selectedType, level);

        // Spawn near player
        double x = client.player.getX() + 1.0;
        double y = client.player.getY();
        double z = client.player.getZ() + 1.0;
        petEntity.setPos(x, y, z);

        // Set name from state manager (set after the factory creates the entity)
        petEntity.setCustomName(Component.literal(stateManager.getPetName()));

        // Apply texture variant
        String variantId = stateManager.getVariantId();
        if (variantId != null) {
            PetVariantHelper.applyVariant(petEntity, variantId);
        }

        // Add to world
        level.addEntity(petEntity);
        petSpawned = true;

        // Apply POV visibility if needed
        applyPetVisibility();

        Norvizo.LOGGER.info("Pet '{}' ({}) spawned at ({}, {}, {})",
                stateManager.getPetName(),
                selectedType.getDisplayName(),
                x, y, z);
    }

    /**
     * Set pet visibility from the user hide setting and POV camera mode.
     */
    public void applyPetVisibility() {
        if (petEntity == null) return;

        // User can manually hide pet
        boolean userHidden = config.isPetHidden();
        // POV mode hides pet so it doesn't block the view
        boolean povActive = PetCameraController.isPovHidingPet();

        // Hide if either condition is true
        petEntity.setInvisible(userHidden || povActive);
    }

    /**
     * Despawn the pet entity properly and completely.
     */
    public void despawnPet() {
        if (petEntity != null) {
            // Unregister from behavior manager
            PetBehaviorManager.unregister();

            petEntity.discard();
            petEntity = null;
        }
        petSpawned = false;
    }

    /**
     * Toggle dismiss state via config.
     */
    public void toggleDismiss() {
        boolean nowDismissed = !config.isPetDismissed();
        config.setPetDismissed(nowDismissed);
        if (nowDismissed) {
            despawnPet();
        } else {
            spawnDelayTicks = 5; // Spawn after 0.25s
        }
    }

    /**
     * Respawn the pet (despawn and spawn again).
     */
    public void respawnPet() {
        despawnPet();
        spawnDelayTicks = 5; // Spawn after 0.25s
    }

    /**
     * Get the pet entity instance.
     */
    public LivingEntity getPetEntity() {
        return petEntity;
    }

    /**
     * Get the current pet entity as a PetEntity interface.
     */
    public PetEntity getPetEntityInterface() {
        return petEntity instanceof PetEntity ? (PetEntity) petEntity : null;
    }

    /**
     * Check if pet is currently spawned.
     */
    public boolean isPetSpawned() {
        return petSpawned;
    }

    // Saved entity state for temporary (gallery) entity swap
    private LivingEntity savedEntity;

    /**
     * Temporarily swap in a gallery entity for rendering.
     * Call popTempEntity() to restore the real pet.
     */
    public void pushTempEntity(LivingEntity temp) {
        savedEntity = petEntity;
        petEntity = temp;
    }

    /**
     * Restore the real pet entity after gallery rendering.
     */
    public void popTempEntity() {
        petEntity = savedEntity;
        savedEntity = null;
    }
}
