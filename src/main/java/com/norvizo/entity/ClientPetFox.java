/*
 * Client-only fox whose movement and visibility are driven by its own PetDelegate rather than
 * vanilla goals. The delegate is built and the goals are cleared in the constructor. Each aiStep
 * runs the delegate's follow and physics step.
 */
package com.norvizo.entity;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.fox.Fox;

public class ClientPetFox extends Fox implements PetEntity {
    private final PetDelegate delegate;

    public ClientPetFox(ClientLevel level) {
        super(EntityType.FOX, level);
        this.delegate = new PetDelegate(this);
        delegate.initMob(this);
    }

    /**
     * Overrides the whole vanilla fox step, so the fox's own behaviours never run; only the
     * delegate moves it.
     */
    @Override
    public void aiStep() { delegate.tickAiStep(); }

    @Override public boolean isPetVisible() { return delegate.isVisible(); }
    @Override public void setPetVisible(boolean v) { delegate.setVisible(v); }
    public void toggleVisibility() { delegate.toggleVisibility(); }

    public PetDelegate getDelegate() { return delegate; }
}
