/*
 * Static holder for the one pet that does not tick itself, meaning any entity PetEntityFactory
 * creates that is not a PetEntity. register builds and starts a delegate for it, and an outside
 * caller must invoke tick once per tick to run that delegate's step.
 */
package com.norvizo.entity;

import com.norvizo.Norvizo;
import com.norvizo.ai.PetFollowAI;
import com.norvizo.multiplayer.RemotePetManager;

import java.lang.ref.WeakReference;

import net.minecraft.world.entity.LivingEntity;

public class PetBehaviorManager {
    /**
     * A weak reference, so a discarded entity can be collected without waiting for unregister.
     */
    private static WeakReference<LivingEntity> managedEntity = new WeakReference<>(null);
    private static PetDelegate delegate = null;

    /**
     * Replaces any earlier registration, so only the most recently registered entity is driven.
     */
    public static void register(LivingEntity entity) {
        delegate = new PetDelegate(entity);
        delegate.initEntity();
        managedEntity = new WeakReference<>(entity);
        Norvizo.LOGGER.info("Registered vanilla entity for pet behavior: {}", entity.getType());
    }

    public static void unregister() {
        managedEntity = new WeakReference<>(null);
        delegate = null;
    }

    public static void tick() {
        LivingEntity entity = managedEntity.get();
        if (entity == null || entity.isRemoved() || delegate == null) return;
        // Remote pets belong to other players and are never moved locally.
        if (RemotePetManager.isRemotePet(entity)) return;

        delegate.tickAiStep();
    }

    public static LivingEntity getManagedEntity() { return managedEntity.get(); }

    public static boolean isManaged(LivingEntity entity) {
        // Identity comparison. A null argument matches when nothing is registered or the entity
        // has been collected.
        return entity == managedEntity.get();
    }

    public static PetFollowAI getFollowAI() {
        return delegate != null ? delegate.getFollowAI() : null;
    }

    public static void toggleVisibility() {
        if (delegate != null) delegate.toggleVisibility();
    }
}
