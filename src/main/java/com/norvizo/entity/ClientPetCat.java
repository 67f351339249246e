/*
 * Client-only cat whose vanilla AI is replaced by a PetDelegate. The constructor builds the
 * delegate and clears all goals before the first tick. Each aiStep then runs the delegate's
 * follow, physics and per-tick hooks.
 */
package com.norvizo.entity;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.feline.Cat;

public class ClientPetCat extends Cat implements PetEntity {
    private final PetDelegate delegate;

    public ClientPetCat(ClientLevel level) {
        super(EntityType.CAT, level);
        this.delegate = new PetDelegate(this);
        delegate.initMob(this);
    }

    /**
     * Replaces the vanilla cat step entirely, so movement comes only from the delegate's follow AI
     * and its own gravity and friction.
     */
    @Override
    public void aiStep() { delegate.tickAiStep(); }

    @Override public boolean isPetVisible() { return delegate.isVisible(); }
    @Override public void setPetVisible(boolean v) { delegate.setVisible(v); }
    public void toggleVisibility() { delegate.toggleVisibility(); }

    public PetDelegate getDelegate() { return delegate; }
}
