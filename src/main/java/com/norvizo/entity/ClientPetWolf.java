/*
 * Client-only wolf driven by a PetDelegate in place of vanilla goals. The constructor builds the
 * delegate and clears the goals. Each aiStep passes control to the delegate's follow and physics
 * step.
 */
package com.norvizo.entity;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.wolf.Wolf;

public class ClientPetWolf extends Wolf implements PetEntity {
    private final PetDelegate delegate;

    public ClientPetWolf(ClientLevel level) {
        super(EntityType.WOLF, level);
        this.delegate = new PetDelegate(this);
        delegate.initMob(this);
    }

    /**
     * Fully replaces the vanilla wolf step; without this the wolf's normal behaviour would run
     * alongside the follow AI.
     */
    @Override
    public void aiStep() { delegate.tickAiStep(); }

    @Override public boolean isPetVisible() { return delegate.isVisible(); }
    @Override public void setPetVisible(boolean v) { delegate.setVisible(v); }
    public void toggleVisibility() { delegate.toggleVisibility(); }

    public PetDelegate getDelegate() { return delegate; }
}
