/*
 * Adds three per-render-state fields with accessors: a pet flag, a tint color and the source
 * entity. LivingEntityRendererMixin writes all three during state extraction, and the getModelTint
 * hooks read the flag and the tint.
 */
package com.norvizo.mixin;

import com.norvizo.render.PetRenderStateAccess;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Adds custom fields to EntityRenderState for marking pet entities,
 * storing tint color information and tracking the source entity.
 */
@Mixin(EntityRenderState.class)
public class EntityRenderStateMixin implements PetRenderStateAccess {

    @Unique
    private boolean norvizo_isPet = false;

    /**
     * Zero means no custom tint: the getModelTint hooks only override the result when the flag is
     * set and this value is nonzero.
     */
    @Unique
    private int norvizo_tintColor = 0;

    /**
     * Holds the entity only when it is marked as a pet; otherwise it is null.
     */
    @Unique
    private net.minecraft.world.entity.LivingEntity norvizo_sourceEntity = null;

    @Override
    public boolean norvizo_isPet() {
        return norvizo_isPet;
    }

    @Override
    public void norvizo_setIsPet(boolean value) {
        this.norvizo_isPet = value;
    }

    @Override
    public int norvizo_tintColor() {
        return norvizo_tintColor;
    }

    @Override
    public void norvizo_setTintColor(int color) {
        this.norvizo_tintColor = color;
    }

    @Override
    public net.minecraft.world.entity.LivingEntity norvizo_sourceEntity() {
        return norvizo_sourceEntity;
    }

    @Override
    public void norvizo_setSourceEntity(net.minecraft.world.entity.LivingEntity entity) {
        this.norvizo_sourceEntity = entity;
    }
}
