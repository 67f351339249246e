/*
 * Getter and setter pairs for pet data on a render state: CustomPetRenderer sets the source
 * entity, which GeoCosmeticLayer reads.
 */
package com.norvizo.render;

import net.minecraft.world.entity.LivingEntity;

/**
 * Interface for accessing custom data from LivingEntityRenderState.
 */
public interface PetRenderStateAccess {
    boolean norvizo_isPet();
    void norvizo_setIsPet(boolean isPet);
    int norvizo_tintColor();
    void norvizo_setTintColor(int tintColor);
    LivingEntity norvizo_sourceEntity();
    void norvizo_setSourceEntity(LivingEntity entity);
}
