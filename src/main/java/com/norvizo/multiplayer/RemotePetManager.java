/*
 * Mirrors other players' pets on this client from presence heartbeats. updateFromPresences treats
 * each list it receives as one heartbeat: it spawns or respawns a pet per owner UUID, refreshes
 * its appearance and despawns pets whose owner has been missing from three heartbeats in a row.
 * tick runs every client tick: it rebuilds entities that were removed, hides pets whose owner
 * cannot be found, runs the follow AI, applies simple physics and plays emotes. Static weak maps
 * keyed by entity let rendering code ask whether an entity is a remote pet and look up its
 * cosmetics, tint and offsets.
 */
package com.norvizo.multiplayer;

import com.norvizo.Norvizo;
import com.norvizo.ai.PetFollowAI;
import com.norvizo.cosmetics.CosmeticItem;
import com.norvizo.cosmetics.CosmeticRegistry;
import com.norvizo.cosmetics.EquippedCosmetics;
import com.norvizo.entity.PetEntityFactory;
import com.norvizo.entity.PetVariantHelper;
import com.norvizo.gui.EntityPreviewRenderer;
import com.norvizo.registry.PetType;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class RemotePetManager {

    /**
     * Horizontal velocity is multiplied by one of these friction factors after each move; for
     * example, 0.5 becomes 0.3 on the ground and 0.455 in the air.
     */
    private static final double GROUND_FRICTION = 0.6;
    private static final double AIR_FRICTION = 0.91;
    /**
     * Subtracted from vertical velocity each tick, but only for pets whose AI cannot fly.
     */
    private static final double GRAVITY = 0.08;
    /**
     * Counted in heartbeats, that is calls to updateFromPresences, not in ticks: a pet survives
     * two missing updates and is despawned on the third.
     */
    private static final int MISSED_HEARTBEATS_BEFORE_DESPAWN = 3;
    /**
     * After more than 100 ticks without an owner, the pet snaps back next to the owner when the
     * owner is found again, instead of walking from wherever it was left.
     */
    private static final int OWNER_LOST_TICKS_BEFORE_RESET = 100;

    /**
     * Per-owner state that lasts across respawns; tick swaps a new entity into the same entry, so
     * cosmetics, data and emote progress carry over.
     */
    private static class RemotePetEntry {
        LivingEntity entity;
        PetPresenceData data;
        UUID ownerUuid;
        PetFollowAI followAI;
        EquippedCosmetics cosmetics = new EquippedCosmetics();
        boolean initialized = false;
        int missedHeartbeats = 0;
        int ownerLostTicks = 0;
        /**
         * Ticks the entity has reported isRemoved(); tick respawns once this passes 20 and resets
         * it while the entity is alive.
         */
        int entityDeadTicks = 0;
        String activeEmoteId = null;
        int emoteTick = 0;
        /**
         * Yaw captured when the current emote started, so emote rotations swing around the
         * direction the pet faced at that moment.
         */
        float emoteBaseYRot = 0f;
    }

    /**
     * Keyed by the owner's player UUID, so each owner has at most one remote pet.
     */
    private final Map<UUID, RemotePetEntry> tracked = new ConcurrentHashMap<>();

    /**
     * Weak keys let these render lookups drop entities nothing else references; despawnEntry also
     * removes entries explicitly.
     */
    private static final Set<LivingEntity> REMOTE_PET_ENTITIES =
            java.util.Collections.newSetFromMap(new WeakHashMap<>());
    private static final Map<LivingEntity, EquippedCosmetics> REMOTE_COSMETICS = new WeakHashMap<>();
    private static final Map<LivingEntity, Integer> REMOTE_TINTS = new WeakHashMap<>();
    private static final Map<LivingEntity, Map<String, Map<String, float[]>>> REMOTE_OFFSETS = new WeakHashMap<>();

    /**
     * Returns null when the entity was never registered here, so callers must handle a missing
     * entry.
     */
    public static boolean isRemotePet(LivingEntity entity) {
        return REMOTE_PET_ENTITIES.contains(entity);
    }

    public static EquippedCosmetics getCosmeticsFor(LivingEntity entity) {
        return REMOTE_COSMETICS.get(entity);
    }

    public static Integer getTintFor(LivingEntity entity) {
        return REMOTE_TINTS.get(entity);
    }

    public static Map<String, Map<String, float[]>> getCosmeticOffsetsFor(LivingEntity entity) {
        return REMOTE_OFFSETS.get(entity);
    }

    public void updateFromPresences(List<PetPresenceData> presences) {
        net.minecraft.client.multiplayer.ClientLevel level = Minecraft.getInstance().level;
        // With no world loaded, the update is dropped whole, so missed-heartbeat counters do not
        // advance either.
        if (level == null) return;
        // Local player UUID, used to skip our own presence
        UUID localUuid = Minecraft.getInstance().player != null
                ? Minecraft.getInstance().player.getUUID() : null;

        Set<UUID> seen = new java.util.HashSet<>();

        for (PetPresenceData data : presences) {
            // Never spawn a remote pet for the local player
            if (data.playerUuid.equals(localUuid)) continue;
            // A blank-name presence is not added to seen, so an existing pet for that UUID is
            // counted as missing this heartbeat.
            if (data.playerName == null || data.playerName.isBlank()) {
                Norvizo.LOGGER.debug("Skipping remote pet presence with blank player_name (uuid={}, pet={})",
                        data.playerUuid, data.petTypeId);
                continue;
            }

            seen.add(data.playerUuid);

            RemotePetEntry entry = tracked.get(data.playerUuid);
            // A null entry.data compares the new type id against "", so a pet of a different type
            // is torn down and rebuilt rather than changed in place.
            boolean needsSpawn = entry == null || entry.entity == null
                    || entry.entity.isRemoved()
                    || entry.entityDeadTicks > 10
                    || !data.petTypeId.equals(entry.data != null ? entry.data.petTypeId : "");

            if (needsSpawn) {
                if (entry != null) despawnEntry(entry);
                entry = spawnRemotePet(data, level);
                // Spawning fails for an unknown pet type or an owner not present in the level; the
                // UUID is already in seen, so the heartbeat still counts and spawning is retried
                // on the next update.
                if (entry == null) continue;
                tracked.put(data.playerUuid, entry);
                // The owner lookup here only feeds the log line; spawnRemotePet already found the
                // owner to place the pet.
                AbstractClientPlayer matchedOwner = findPlayer(level, data.playerUuid, data.playerName);
                String ownerClass = matchedOwner != null ? matchedOwner.getClass().getSimpleName() : "null";
                Norvizo.LOGGER.info("Spawned remote pet '{}' ({}) for {} (uuid={}, ownerClass={})",
                        data.petName, data.petTypeId, data.playerName, data.playerUuid, ownerClass);
            }

            entry.data = data;
            entry.ownerUuid = data.playerUuid;
            entry.missedHeartbeats = 0;

            // Runs on every heartbeat, including right after a spawn, which is the first time the
            // new entity's cosmetics and tint get registered.
            updateAppearance(entry, data);
        }

        // Increment missed heartbeat counter for pets not in this update
        tracked.entrySet().removeIf(e -> {
            // Example: a pet absent from three updates in a row goes 1, 2, then 3, which reaches
            // the limit, so it is despawned and its tracking entry removed; appearing again resets
            // the count to 0.
            if (!seen.contains(e.getKey())) {
                e.getValue().missedHeartbeats++;
                if (e.getValue().missedHeartbeats >= MISSED_HEARTBEATS_BEFORE_DESPAWN) {
                    Norvizo.LOGGER.info("Despawning remote pet for {} (missed {} heartbeats)",
                            e.getValue().data != null ? e.getValue().data.playerName : e.getKey(),
                            e.getValue().missedHeartbeats);
                    despawnEntry(e.getValue());
                    return true;
                }
                return false;
            }
            return false;
        });
    }

    public void tick() {
        // Need level for any position recovery
        net.minecraft.client.multiplayer.ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;

        for (RemotePetEntry entry : tracked.values()) {
            // Both fields are set together by spawnRemotePet and by the respawn branch below.
            if (entry.entity == null || entry.followAI == null) continue;

            // If the entity has been removed for more than 20 ticks, spawn a fresh copy.
            if (entry.entity.isRemoved()) {
                // The entity is respawned on the 21st tick of being removed; if spawning fails,
                // the counter stays above 20 and the respawn is tried again each tick.
                entry.entityDeadTicks++;
                if (entry.entityDeadTicks <= 20 || entry.data == null) continue;
                despawnEntry(entry);
                RemotePetEntry newEntry = spawnRemotePet(entry.data, level);
                if (newEntry == null) continue;
                // Only the entity and AI are taken from the fresh entry; the old entry object
                // stays in tracked, keeping its cosmetics and emote state.
                entry.entity = newEntry.entity;
                entry.followAI = newEntry.followAI;
                // Forces the snap-to-owner step below in this same tick, even though
                // spawnRemotePet marked its own entry initialized.
                entry.initialized = false;
                entry.entityDeadTicks = 0;
                // despawnEntry removed the old entity's render data, so cosmetics and tint are
                // registered again for the new one; name, offsets and tint override return on the
                // next updateAppearance.
                REMOTE_COSMETICS.put(entry.entity, entry.cosmetics);
                REMOTE_TINTS.put(entry.entity, entry.data.tintColor);
            } else {
                entry.entityDeadTicks = 0;
            }

            AbstractClientPlayer owner = findPlayer(level, entry.ownerUuid,
                    entry.data != null ? entry.data.playerName : null);

            // While the owner is missing, the AI, physics and emotes are skipped, so the pet stays
            // hidden where it was.
            if (owner == null) {
                // Owner not found — hide pet and wait
                entry.ownerLostTicks++;
                entry.entity.setInvisible(true);
                if (entry.ownerLostTicks > OWNER_LOST_TICKS_BEFORE_RESET) entry.initialized = false;
                continue;
            }

            // Owner back in range — restore visibility
            entry.ownerLostTicks = 0;
            entry.entity.setInvisible(false);

            // Snap next to the owner after a spawn or reset
            if (!entry.initialized) {
                // Same offset used at spawn: 1.5 blocks along both X and Z from the owner.
                entry.entity.setPos(owner.getX() + 1.5, owner.getY(), owner.getZ() + 1.5);
                entry.initialized = true;
            }

            // The AI runs before the movement step, so the move below uses whatever velocity the
            // entity has after the AI's tick.
            entry.followAI.tick(owner);

            // Inline physics: move, then apply friction and gravity
            entry.entity.move(net.minecraft.world.entity.MoverType.SELF, entry.entity.getDeltaMovement());
            // Friction and gravity are applied after the move, so they shape next tick's velocity,
            // and onGround reflects the move just made.
            Vec3 vel = entry.entity.getDeltaMovement();
            double friction = entry.entity.onGround() ? GROUND_FRICTION : AIR_FRICTION;
            // Fliers get no gravity; their vertical speed decays by 10% a tick instead, for
            // example 0.2 becomes 0.18.
            double vy = entry.followAI.canFly() ? vel.y * 0.9 : vel.y - GRAVITY;
            entry.entity.setDeltaMovement(vel.x * friction, vy, vel.z * friction);
            entry.entity.calculateEntityAnimation(true);

            // Velocity set by an emote is left on the entity for the next tick, after that tick's
            // AI step.
            tickRemoteEmote(entry);
        }
    }

    /**
     * The static maps are shared by every instance, so this also clears render data for pets
     * tracked by any other manager.
     */
    public void despawnAll() {
        for (RemotePetEntry entry : tracked.values()) {
            despawnEntry(entry);
        }
        tracked.clear();
        REMOTE_PET_ENTITIES.clear();
        REMOTE_COSMETICS.clear();
        REMOTE_TINTS.clear();
    }

    public int getTrackedCount() {
        return tracked.size();
    }

    private void updateAppearance(RemotePetEntry entry, PetPresenceData data) {
        // Cosmetics are rebuilt from scratch each heartbeat, so items the owner unequipped
        // disappear; the same EquippedCosmetics object is refilled, which keeps the map entry
        // below pointing at current data.
        entry.cosmetics.clear();
        CosmeticRegistry.init();
        for (Map.Entry<String, String> cosEntry : data.equippedCosmetics.entrySet()) {
            try {
                // Only the map's values, the cosmetic ids, are used; ids the registry returns null
                // for or that throw are skipped without affecting the rest.
                CosmeticItem item = CosmeticRegistry.getById(cosEntry.getValue());
                if (item != null) {
                    entry.cosmetics.equip(item);
                }
            } catch (Exception ignored) {
                // Cosmetic could not be resolved — skip
            }
        }
        // Re-register cosmetic and tint info for rendering
        REMOTE_COSMETICS.put(entry.entity, entry.cosmetics);
        // Offsets are replaced only when sent; a heartbeat without them keeps the previously
        // stored offsets.
        REMOTE_TINTS.put(entry.entity, data.tintColor);
        if (data.cosmeticOffsets != null) {
            REMOTE_OFFSETS.put(entry.entity, data.cosmeticOffsets);
        }
        EntityPreviewRenderer.setEntityTintOverride(entry.entity, data.tintColor);

        // Apply variant
        if (data.variantId != null) {
            try {
                PetVariantHelper.applyVariant(entry.entity, data.variantId);
            } catch (Exception ignored) {}
        }

        // Set name label
        entry.entity.setCustomName(Component.literal(data.petName));
        entry.entity.setCustomNameVisible(true);

        // Tiny flag — set or clear baby ageable state
        if (entry.entity instanceof AgeableMob ageable) {
            // Set on every heartbeat in both directions, so a pet whose tiny flag is cleared grows
            // back to adult.
            ageable.setBaby(data.tiny);
        }
    }

    /**
     * Returns null for an unknown type id, a factory returning null, an absent owner or any
     * exception; the entity is added to the level only after the owner is found.
     */
    private RemotePetEntry spawnRemotePet(PetPresenceData data, net.minecraft.client.multiplayer.ClientLevel level) {
        PetType petType = null;
        // Linear search over all pet types for a matching id.
        for (PetType t : PetType.values()) {
            if (t.getId().equals(data.petTypeId)) {
                petType = t;
                break;
            }
        }
        if (petType == null) return null;

        try {
            LivingEntity entity = PetEntityFactory.create(petType, level, false);
            if (entity == null) return null;

            // Apply variant and tiny flag
            if (data.variantId != null) {
                PetVariantHelper.applyVariant(entity, data.variantId);
            }
            if (data.tiny && entity instanceof AgeableMob ageable) {
                ageable.setBaby(true);
            }

            // Invulnerable and silent
            entity.setInvulnerable(true);
            // Invulnerable so local damage cannot kill the mirrored pet, and silent so it plays no
            // sounds.
            entity.setSilent(true);

            // Clear target goals so the pet doesn't target mobs
            if (entity instanceof net.minecraft.world.entity.Mob mob) {
                try {
                    // Removes every target goal; the predicate accepts all goals.
                    mob.targetSelector.removeAllGoals(g -> true);
                } catch (Exception ignored) {}
            }

            // Find the owner player so we can spawn next to them
            AbstractClientPlayer owner = findPlayer(level, data.playerUuid, data.playerName);
            // Without an owner to stand next to, the created entity is dropped before it is ever
            // added to the level.
            if (owner == null) return null;

            // Position offset slightly from owner
            entity.setPos(owner.getX() + 1.5, owner.getY(), owner.getZ() + 1.5);

            level.addEntity(entity);
            // Registered immediately so renderers recognise the entity as a remote pet; cosmetics
            // and tint are registered by the caller afterwards.
            REMOTE_PET_ENTITIES.add(entity);

            PetFollowAI followAI = new PetFollowAI(entity);

            RemotePetEntry entry = new RemotePetEntry();
            entry.entity = entity;
            entry.data = data;
            entry.ownerUuid = data.playerUuid;
            entry.followAI = followAI;
            // Mark initialized so tick() doesn't re-teleport — entity was just
            // teleported to (owner.x + 1.5, owner.y, owner.z + 1.5).
            entry.initialized = true;
            return entry;
        } catch (Exception e) {
            Norvizo.LOGGER.warn("Failed to spawn remote pet: {}", e.getMessage());
            return null;
        }
    }

    /**
     * Leaves the tracked map alone, since callers decide whether to remove or reuse the entry; the
     * entity field keeps the discarded entity, which then reports isRemoved().
     */
    private void despawnEntry(RemotePetEntry entry) {
        if (entry.entity != null) {
            REMOTE_PET_ENTITIES.remove(entry.entity);
            REMOTE_COSMETICS.remove(entry.entity);
            REMOTE_TINTS.remove(entry.entity);
            EntityPreviewRenderer.clearEntityTintOverride(entry.entity);
            entry.entity.discard();
        }
    }

    private void tickRemoteEmote(RemotePetEntry entry) {
        String newEmoteId = entry.data != null ? entry.data.emoteState : null;
        // Objects.equals treats two nulls as equal, so an idle pet does not reset each tick; any
        // change, including to null, restarts the counter and recaptures the base yaw.
        if (!java.util.Objects.equals(newEmoteId, entry.activeEmoteId)) {
            entry.activeEmoteId = newEmoteId;
            entry.emoteTick = 0;
            if (entry.entity != null) entry.emoteBaseYRot = entry.entity.getYRot();
        }
        if (entry.activeEmoteId == null) return;
        // Incremented before the switch, so the first emote tick is 1 and the "== 1" checks fire
        // immediately; emotes never end on their own and run as long as emoteState stays the same.
        entry.emoteTick++;
        LivingEntity entity = entry.entity;
        if (entity == null) return;
        float base = entry.emoteBaseYRot;
        // An unknown emote id matches no case and does nothing, though its tick still counts.
        switch (entry.activeEmoteId) {
            case "wave" -> {
                // The head swings up to 20 degrees either side and the body 6, one full swing
                // roughly every 10.5 ticks.
                float wave = (float) Math.sin(entry.emoteTick * 0.6) * 20f;
                entity.yHeadRot = base + wave;
                entity.yBodyRot = base + wave * 0.3f;
            }
            case "nod" -> {
                // setDeltaMovement replaces the whole velocity, so these hops also cancel
                // horizontal motion on ticks 1 and 8.
                if (entry.emoteTick == 1 || entry.emoteTick == 8) {
                    entity.setDeltaMovement(0, 0.18, 0);
                }
            }
            case "bow" -> {
                // Ticks 1 to 14 sink, 15 to 29 hold still, and from 30 on the pet drifts upward
                // for as long as the emote lasts.
                if (entry.emoteTick < 15) {
                    entity.setDeltaMovement(0, -0.03, 0);
                } else if (entry.emoteTick < 30) {
                    entity.setDeltaMovement(Vec3.ZERO);
                } else {
                    entity.setDeltaMovement(0, 0.02, 0);
                }
            }
            case "spin" -> {
                // Ignores the base yaw: 15 degrees per tick turns the pet once every 24 ticks.
                entity.setYRot(entity.getYRot() + 15f);
                entity.yBodyRot = entity.getYRot();
                entity.yHeadRot = entity.getYRot();
            }
            case "hop_dance" -> {
                if (entry.emoteTick % 10 == 0) entity.setDeltaMovement(0, 0.25, 0);
                // The tilt is +10 while emoteTick % 20 is 0 to 9 and -10 for 10 to 19, for example
                // ticks 1 to 9 positive and 10 to 19 negative.
                float tilt = (entry.emoteTick % 20 < 10) ? 10f : -10f;
                entity.yBodyRot = base + tilt;
            }
            case "wiggle" -> {
                float wiggle = (float) Math.sin(entry.emoteTick * 0.5) * 25f;
                entity.yBodyRot = base + wiggle;
                // The head turns the opposite way at half the body's swing, up to 12.5 degrees.
                entity.yHeadRot = base - wiggle * 0.5f;
            }
            case "happy_jump" -> {
                if (entry.emoteTick == 1) {
                    entity.setDeltaMovement(0, 0.5, 0);
                    com.norvizo.cosmetics.TrailRenderer.spawnEmoteParticles(entity, "happy_jump");
                }
                entity.yBodyRot = base + (float) Math.sin(entry.emoteTick * 0.8) * 15f;
            }
            case "confused" -> {
                float tilt = (float) Math.sin(entry.emoteTick * 0.3) * 30f;
                entity.yHeadRot = base + tilt;
                entity.yBodyRot = base + tilt * 0.2f;
                if (entry.emoteTick % 12 == 0) {
                    com.norvizo.cosmetics.TrailRenderer.spawnEmoteParticles(entity, "confused");
                }
            }
            case "sad_droop" -> {
                entity.setDeltaMovement(Vec3.ZERO);
                float droop = (float) Math.sin(entry.emoteTick * 0.06) * 4f;
                entity.yBodyRot = base + droop;
                entity.yHeadRot = base + droop;
            }
            case "angry_stomp" -> {
                // Tick 3, 6, 9 and so on tilt +6, every other tick -6, with the head at 1.5 times
                // the body, that is 9 degrees.
                float shake = (entry.emoteTick % 3 == 0) ? 6f : -6f;
                entity.yBodyRot = base + shake;
                entity.yHeadRot = base + shake * 1.5f;
                if (entry.emoteTick % 5 == 0) {
                    entity.setDeltaMovement(0, -0.05, 0);
                    com.norvizo.cosmetics.TrailRenderer.spawnEmoteParticles(entity, "angry_stomp");
                }
            }
            case "love_hearts" -> {
                float sway = (float) Math.sin(entry.emoteTick * 0.15) * 10f;
                entity.yBodyRot = base + sway;
                if (entry.emoteTick % 8 == 0) {
                    com.norvizo.cosmetics.TrailRenderer.spawnEmoteParticles(entity, "love_hearts");
                }
            }
            case "sit" -> {
                entity.setDeltaMovement(Vec3.ZERO);
                entity.yBodyRot = base;
                entity.yHeadRot = base;
            }
            case "beg" -> {
                if (entry.emoteTick % 20 == 0) entity.setDeltaMovement(0, 0.15, 0);
                float beg = (float) Math.sin(entry.emoteTick * 0.5) * 10f;
                entity.yHeadRot = base + beg;
            }
            case "roll_over" -> {
                entity.setDeltaMovement(Vec3.ZERO);
                // Cumulative and not tied to the base: 20 degrees a tick makes a full turn every
                // 18 ticks.
                entity.yBodyRot += 20f;
                entity.yHeadRot = entity.yBodyRot;
            }
            case "play_dead" -> {
                if (entry.emoteTick == 1) {
                    entity.setDeltaMovement(0, 0.15, 0);
                } else if (entry.emoteTick > 5) {
                    entity.setDeltaMovement(Vec3.ZERO);
                    entity.yBodyRot = base + 90f;
                    entity.yHeadRot = base + 90f;
                }
            }
            case "sleep" -> {
                entity.setDeltaMovement(Vec3.ZERO);
                float breathe = (float) Math.sin(entry.emoteTick * 0.1) * 2f;
                entity.yBodyRot = base + breathe;
                entity.yHeadRot = base;
                if (entry.emoteTick % 25 == 0) {
                    com.norvizo.cosmetics.TrailRenderer.spawnEmoteParticles(entity, "sleep");
                }
            }
            case "backflip" -> {
                if (entry.emoteTick == 1) entity.setDeltaMovement(0, 0.45, 0);
                // 24 degrees per tick completes one turn in 15 ticks.
                entity.yBodyRot += 24f;
                entity.yHeadRot = entity.yBodyRot;
            }
            case "handstand" -> {
                if (entry.emoteTick == 1) entity.setDeltaMovement(0, 0.2, 0);
                if (entry.emoteTick > 8) {
                    entity.setDeltaMovement(Vec3.ZERO);
                    entity.yBodyRot = base + 180f;
                    entity.yHeadRot = base + 180f;
                }
            }
            case "fetch_ball" -> {
                // Speed follows sin(progress * pi): 0 at tick 0, 0.25 at tick 40, back to 0 at
                // tick 80; past 80 the sine turns negative and the pet moves backwards. With base
                // yaw 0, tick 40 gives velocity (0, y, 0.25).
                double progress = entry.emoteTick / 80.0;
                double forward = Math.sin(progress * Math.PI);
                double rad = Math.toRadians(base);
                double speed = forward * 0.25;
                entity.setDeltaMovement(-Math.sin(rad) * speed, entity.getDeltaMovement().y, Math.cos(rad) * speed);
                // forward exceeds 0.1 from about tick 3 to tick 77, so small hops are added every
                // 6 ticks only in that window.
                if (forward > 0.1 && entry.emoteTick % 6 == 0) {
                    entity.setDeltaMovement(entity.getDeltaMovement().add(0, 0.08, 0));
                }
            }
        }
    }

    /**
     * The UUID must always match; when a name is given, only a player whose profile name matches
     * it ignoring case is returned, and with no name the first UUID match is returned.
     */
    private AbstractClientPlayer findPlayer(net.minecraft.client.multiplayer.ClientLevel level, UUID uuid, String expectedName) {
        if (uuid == null) return null;
        AbstractClientPlayer uuidOnlyMatch = null;
        for (AbstractClientPlayer player : level.players()) {
            if (!player.getUUID().equals(uuid)) continue;

            // Require username agreement too when data provides it.
            if (expectedName != null && !expectedName.isBlank()) {
                String profileName = player.getGameProfile().name();
                if (profileName != null && profileName.equalsIgnoreCase(expectedName)) {
                    return player;
                }
                if (uuidOnlyMatch == null) uuidOnlyMatch = player;
            } else {
                return player;
            }
        }
        // Only use a UUID-only match when caller did not provide a username to compare against.
        if (uuidOnlyMatch != null && expectedName != null && !expectedName.isBlank()) {
            return null;
        }
        return uuidOnlyMatch;
    }
}
