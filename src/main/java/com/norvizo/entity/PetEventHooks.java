package com.norvizo.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Auto-triggers custom-entity animations on lifecycle events.
 * 
 * RUNTIME ACTIVATION:
 * Call PetEventHooks.onInteract(pet) from wherever a player interacts
 * Call PetEventHooks.onLevelUp(pet) from your level-up logic
 * Call PetEventHooks.tickIdleWatch(pet) every tick for idle detection
 * 
 * Lookup table: if pet id not in map, falls back to no-op (safe).
 */
public final class PetEventHooks {
    private PetEventHooks() {}

    /** Idle ticks before triggering sleep animation. */
    private static final int IDLE_TICKS_TO_SLEEP = 600;

    //=== EVENT → ANIMATION MAPPINGS ===
    // Map<petId, Map<eventName, animationName>>
    private static final Map<String, Map<String, String>> EVENT_ANIMS = new HashMap<>();

    private static void put(String petId, String event, String anim) {
        EVENT_ANIMS.computeIfAbsent(petId, k -> new HashMap<>()).put(event, anim);
    }

    // Register all mappings
    static {
        // Clockwork Sentinel
        put("clockwork_sentinel", "interact", "happy_jump");
        put("clockwork_sentinel", "levelup", "happy_jump");
        put("clockwork_sentinel", "sleep", "play_dead");
        // Duck Parade
        put("duck_parade", "interact", "happy_jump");
        put("duck_parade", "levelup", "happy_jump");
        put("duck_parade", "sleep", "sleep");
        // Hermit Crab
        put("hermit_crab", "interact", "peek");
        put("hermit_crab", "levelup", "happy_jump");
        put("hermit_crab", "sleep", "hiding");
        // Jellyfish Bloom
        put("jellyfish_bloom", "interact", "idle2");
        put("jellyfish_bloom", "levelup", "idle2");
        put("jellyfish_bloom", "sleep", "sleepy");
        // Lantern Imp
        put("lantern_imp", "interact", "hop");
        put("lantern_imp", "levelup", "hop");
        // Mini Gryphon
        put("mini_gryphon", "interact", "bow");
        put("mini_gryphon", "levelup", "happy_jump");
        // Mocchi Rabbit
        put("mocchi_rabbit", "interact", "happy");
        put("mocchi_rabbit", "levelup", "spin");
        put("mocchi_rabbit", "sleep", "sleep");
        // Nimbus Pup
        put("nimbus_pup", "interact", "excited");
        put("nimbus_pup", "levelup", "excited");
        // Pigmy Kraken
        put("pigmy_kraken", "interact", "happy");
        put("pigmy_kraken", "levelup", "happy");
        // Pocket Phoenix
        put("pocket_phoenix", "interact", "flying");
        put("pocket_phoenix", "levelup", "angry_stomp");
        // Shadowling Wolf
        put("shadowling_wolf", "interact", "spin");
        put("shadowling_wolf", "levelup", "run");
        // Star Sprite
        put("star_sprite", "interact", "happy_jump");
        put("star_sprite", "levelup", "happy_jump");
        put("star_sprite", "sleep", "sleep");
    }

    /** Per-pet idle tick counter. Weak keys so despawned pets GC'd. */
    private static final WeakHashMap<LivingEntity, Integer> idleTicks = new WeakHashMap<>();
    /** Per-pet sleeping flag (so we only trigger sleep once, not every tick). */
    private static final WeakHashMap<LivingEntity, Boolean> sleeping = new WeakHashMap<>();

    private static String lookup(String petId, String event) {
        var map = EVENT_ANIMS.get(petId);
        return map != null ? map.get(event) : null;
    }

    //=== PUBLIC TRIGGERS ===

    /** Call when the player interacts with the pet. */
    public static void onInteract(LivingEntity pet) {
        trigger(pet, "interact");
    }

    /** Call from the level-up handler. */
    public static void onLevelUp(LivingEntity pet) {
        trigger(pet, "levelup");
    }

    private static void trigger(LivingEntity pet, String event) {
        if (!(pet instanceof ClientPetCustom custom)) return;
        String anim = lookup(custom.getPetId(), event);
        if (anim == null) return;
        custom.triggerAnimation(anim);
    }

    /**
     * Call every tick on the pet entity (from the entity's tick method).
     * Horizontal movement below the threshold for IDLE_TICKS_TO_SLEEP ticks → plays "sleep" animation for custom pets.
     */
    public static void tickIdleWatch(LivingEntity pet) {
        if (!(pet instanceof ClientPetCustom custom)) return;
        var v = pet.getDeltaMovement();
        boolean moving = (v.x * v.x + v.z * v.z) > 0.0025;
        if (moving) {
            idleTicks.put(pet, 0);
            if (Boolean.TRUE.equals(sleeping.get(pet))) {
                sleeping.put(pet, false); // Wake up
            }
        } else {
            int n = idleTicks.getOrDefault(pet, 0) + 1;
            idleTicks.put(pet, n);
            if (n == IDLE_TICKS_TO_SLEEP && !Boolean.TRUE.equals(sleeping.get(pet))) {
                String anim = lookup(custom.getPetId(), "sleep");
                if (anim != null) {
                    custom.triggerAnimation(anim);
                    sleeping.put(pet, true);
                }
            }
        }
    }
}
