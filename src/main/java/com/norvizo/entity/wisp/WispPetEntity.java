/*
 * Client-only wisp pet built on the Allay entity type, with its vanilla goals removed so
 * PetFollowAI alone sets its velocity toward the local player. Each aiStep moves the entity by
 * that velocity, damps it, then, only while visible, ticks the shared state manager, trail,
 * emotes, spawns glow particles and refreshes the name tag. The visible flag gates all of this and
 * is mirrored into the entity's invisibility by setPetVisible.
 */
package com.norvizo.entity.wisp;

import com.norvizo.Norvizo;
import com.norvizo.ai.PetFollowAI;
import com.norvizo.cosmetics.PetCosmeticRenderer;
import com.norvizo.cosmetics.TrailRenderer;
import com.norvizo.emotes.EmotePlayer;
import com.norvizo.entity.PetEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side wisp pet built on Allay. Its own goals are cleared; movement is
 * driven by PetFollowAI and applied manually each step without gravity.
 */
public class WispPetEntity extends Allay implements PetEntity {

    private final PetFollowAI followAI;
    private boolean visible = true;
    /**
     * Counts visible steps so particles spawn only on every fifth one.
     */
    private int particleTick = 0;

    public WispPetEntity(ClientLevel level) {
        super(EntityType.ALLAY, level);
        this.followAI = new PetFollowAI(this);

        this.setInvisible(false);
        this.setCustomNameVisible(true);
        this.setNoGravity(true);

        this.noPhysics = false;

        // The predicate matches every goal, leaving both selectors empty so nothing competes with
        // followAI.
        this.goalSelector.removeAllGoals(g -> true);
        this.targetSelector.removeAllGoals(g -> true);
    }

    @Override
    public void aiStep() {
        if (visible) {
            Player owner = Minecraft.getInstance().player;
            if (owner != null) {
                // Runs only while visible and when a local player exists; otherwise the velocity
                // is left alone and only decays below.
                followAI.tick(owner);
            }
        }

        // Move based on delta since the entity's own goals are cleared
        this.move(MoverType.SELF, this.getDeltaMovement());
        Vec3 vel = this.getDeltaMovement();
        // Damping runs even when hidden, so a hidden wisp coasts to rest: after 10 steps
        // horizontal speed is about 0.91^10 ≈ 0.39 of its start.
        this.setDeltaMovement(vel.x * 0.91, vel.y * 0.90, vel.z * 0.91);

        // Animate flapping wings
        this.calculateEntityAnimation(true);

        // Everything after this point, including the state manager tick and name refresh, is
        // skipped while hidden.
        if (!visible) return;
        Norvizo.getInstance().getStateManager().tick();
        TrailRenderer.tickTrail(this);
        EmotePlayer.tick(this);

        particleTick++;
        if (particleTick % 5 == 0 && this.level().isClientSide()) {
            // Offsets lie within ±0.25 horizontally and 0 to 0.5 above mid-height; the drift
            // velocity reuses the horizontal offset scaled by 0.02.
            double ox = (this.random.nextDouble() - 0.5) * 0.5;
            double oy = this.random.nextDouble() * 0.5;
            double oz = (this.random.nextDouble() - 0.5) * 0.5;
            this.level().addParticle(
                    ParticleTypes.END_ROD,
                    this.getX() + ox, this.getY() + this.getBbHeight() / 2 + oy, this.getZ() + oz,
                    ox * 0.02, 0.02, oz * 0.02
            );
        }

        String name = Norvizo.getInstance().getStateManager().getPetName();
        String cosmetics = PetCosmeticRenderer.getEquippedSummary();
        // The cosmetics summary goes on a second line only when non-empty, so an unequipped pet
        // shows just its name.
        this.setCustomName(Component.literal(cosmetics.isEmpty() ? name : name + "\n" + cosmetics));
    }

    @Override
    public boolean isPetVisible() {
        return this.visible;
    }

    @Override
    public void setPetVisible(boolean visible) {
        this.visible = visible;
        // Setting the entity's invisibility alongside the flag keeps the rendered state in step
        // with isPetVisible.
        this.setInvisible(!visible);
    }

    @Override
    public void toggleVisibility() {
        setPetVisible(!visible);
        Norvizo.LOGGER.info("Wisp visibility: {}", visible ? "shown" : "hidden");
    }
}
