/*
 * Shared per-tick driver for client pets. It runs the follow AI toward the local player, then
 * applies its own gravity, friction and flight drag, then ticks the trail, emote, ability,
 * idle-watch and name-tag systems. Self-ticking pets own one delegate each and call tickAiStep or
 * tickAiStepClamped from aiStep. PetBehaviorManager owns the delegate for other entities. Remote
 * pets are skipped at every entry point.
 */
package com.norvizo.entity;

import com.norvizo.Norvizo;
import com.norvizo.abilities.AbilityManager;
import com.norvizo.ai.PetFollowAI;
import com.norvizo.cosmetics.TrailRenderer;
import com.norvizo.emotes.EmotePlayer;
import com.norvizo.multiplayer.RemotePetManager;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class PetDelegate {
    private final LivingEntity entity;
    private final PetFollowAI followAI;
    /**
     * Visibility is tracked here and mirrored onto the entity's invisible flag; a hidden pet still
     * moves under physics but does not follow.
     */
    private boolean visible = true;

    /**
     * Per-tick movement constants used by the hand-rolled physics below.
     */
    private static final double GRAVITY = 0.08;
    private static final double GROUND_FRICTION = 0.6;
    private static final double AIR_FRICTION = 0.91;
    private static final double FLY_DRAG = 0.9;
    private static final double STEP_HEIGHT = 1.0;

    public PetDelegate(LivingEntity entity) {
        this.entity = entity;
        this.followAI = new PetFollowAI(entity);
    }

    /**
     * For Mob pets: clears every goal and sets step height to 1.0, so the follow AI can walk up
     * full blocks.
     */
    public void initMob(Mob mob) {
        mob.setInvisible(false);
        mob.setCustomNameVisible(true);
        mob.goalSelector.removeAllGoals(g -> true);
        mob.targetSelector.removeAllGoals(g -> true);
        AttributeInstance stepAttr = mob.getAttribute(Attributes.STEP_HEIGHT);
        if (stepAttr != null) {
            stepAttr.setBaseValue(STEP_HEIGHT);
        }
    }

    /**
     * For entities driven by PetBehaviorManager: forces gravity on but leaves goals alone, since
     * the factory has already cleared them.
     */
    public void initEntity() {
        entity.setCustomNameVisible(true);
        entity.setNoGravity(false);
        AttributeInstance stepAttr = entity.getAttribute(Attributes.STEP_HEIGHT);
        if (stepAttr != null) {
            stepAttr.setBaseValue(STEP_HEIGHT);
        }
    }

    public void tickAiStep() {
        // Skip all AI for remote multiplayer pets
        if (RemotePetManager.isRemotePet(entity)) return;

        // A pet that cannot fly must fall, so a no-gravity flag left by the entity's constructor
        // is cleared here.
        if (!followAI.canFly() && entity.isNoGravity()) {
            entity.setNoGravity(false);
        }

        // Following needs the local player; with no player or a hidden pet, only the momentum and
        // damping below run.
        if (visible) {
            Player owner = Minecraft.getInstance().player;
            if (owner != null) {
                followAI.tick(owner);
            }
        }

        // Moves first with the velocity set by the follow AI, then damps it, so the damping only
        // affects the next tick.
        entity.move(MoverType.SELF, entity.getDeltaMovement());

        Vec3 vel = entity.getDeltaMovement();
        // Example: a horizontal speed of 0.5 becomes 0.3 on the ground and 0.455 in the air after
        // one tick.
        double friction = entity.onGround() ? GROUND_FRICTION : AIR_FRICTION;

        double vy;
        // Flyers lose 10 percent of vertical speed per tick (0.2 becomes 0.18); walkers lose 0.08
        // (0 becomes -0.08).
        if (followAI.canFly()) {
            vy = vel.y * FLY_DRAG;
        } else {
            vy = vel.y - GRAVITY;
        }
        entity.setDeltaMovement(vel.x * friction, vy, vel.z * friction);

        entity.calculateEntityAnimation(true);
        // The global state manager is ticked once for every delegate tick, so it advances as often
        // as the pet steps.
        Norvizo.getInstance().getStateManager().tick();
        TrailRenderer.tickTrail(entity);
        EmotePlayer.tick(entity);
        AbilityManager.tick(entity);
        PetEventHooks.tickIdleWatch(entity);
        updateNameTag();
    }

    /**
     * Same order as tickAiStep, but velocity is clamped into the given bounds before moving, and
     * gravity is always applied whether or not the pet can fly.
     */
    public void tickAiStepClamped(double maxH, double maxUp, double maxDown) {
        if (RemotePetManager.isRemotePet(entity)) return;

        if (visible) {
            Player owner = Minecraft.getInstance().player;
            if (owner != null) {
                followAI.tick(owner);
            }
        }

        // clamp existing velocity before moving
        Vec3 preVel = entity.getDeltaMovement();
        // Math.max(-maxH, Math.min(maxH, v)) keeps v within plus or minus maxH; the vertical clamp
        // uses maxDown as its lower bound.
        double cx = Math.max(-maxH, Math.min(maxH, preVel.x));
        double cy = Math.max(maxDown, Math.min(maxUp, preVel.y));
        double cz = Math.max(-maxH, Math.min(maxH, preVel.z));
        entity.setDeltaMovement(cx, cy, cz);

        entity.move(MoverType.SELF, entity.getDeltaMovement());

        Vec3 vel = entity.getDeltaMovement();
        double friction = entity.onGround() ? GROUND_FRICTION : AIR_FRICTION;
        entity.setDeltaMovement(vel.x * friction, vel.y - GRAVITY, vel.z * friction);

        entity.calculateEntityAnimation(true);
        Norvizo.getInstance().getStateManager().tick();
        TrailRenderer.tickTrail(entity);
        EmotePlayer.tick(entity);
        AbilityManager.tick(entity);
        PetEventHooks.tickIdleWatch(entity);
        updateNameTag();
    }

    /**
     * Runs every tick, so a config change to name tags takes effect on the next tick; the name
     * comes from the state manager, not the entity.
     */
    private void updateNameTag() {
        if (RemotePetManager.isRemotePet(entity)) return;
        boolean nameTagEnabled = Norvizo.getInstance().getConfig().isNameTagEnabled();
        entity.setCustomNameVisible(nameTagEnabled);
        if (!nameTagEnabled) return;
        String name = Norvizo.getInstance().getStateManager().getPetName();
        entity.setCustomName(Component.literal(name));
    }

    public boolean isVisible() { return visible; }

    /**
     * Sets the flag and the entity's invisible state together so they cannot disagree.
     */
    public void setVisible(boolean v) {
        this.visible = v;
        entity.setInvisible(!v);
    }

    public void toggleVisibility() {
        setVisible(!visible);
        Norvizo.LOGGER.info("Pet visibility: {}", visible ? "shown" : "hidden");
    }

    public PetFollowAI getFollowAI() { return followAI; }
    public LivingEntity getEntity() { return entity; }
}
