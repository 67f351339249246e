package com.norvizo.ai;

import com.norvizo.camera.PetCameraController;
import com.norvizo.gui.CosmeticEditorScreen;
import com.norvizo.gui.CosmeticsScreen;
import com.norvizo.gui.TamagotchiScreen;
import com.norvizo.registry.PetEntityTypes;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.feline.Cat;
import net.minecraft.world.entity.animal.fox.Fox;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Organic pet behavior system.
 *
 * Behaviors are picked based on the pet's personality:
 *  - Playful pets hop around
 *  - Curious pets look around at things
 *  - Flying pets (Parrot, Bee, Allay, Bat, Dragon) hover above their target while following
 *  - Ground pets jump, wander, sit occasionally
 *
 * Anti-stuck system: if the pet stays at a wrong height near the owner for over 60 ticks, teleport to owner.
 */
public class PetFollowAI {

    private static final double TELEPORT_DISTANCE = 20.0;
    private static final double FOLLOW_START_DISTANCE = 6.0;
    private static final double FOLLOW_STOP_DISTANCE = 2.5;

    private final LivingEntity pet;
    private final Random rng = new Random();

    public enum State {
        FOLLOW,
        IDLE,
        WANDER,
        PLAY,
        SIT,
        LOOK
    }

    private State state = State.IDLE;
    private int stateTimer = 0;
    private int tickCounter = 0;
    private Vec3 wanderTarget = null;
    private int hopCooldown = 0;
    private final float playfulness;
    private final float curiosity;
    private final float laziness;

    // Smooth rotation: target yaw we're turning toward + last-applied yaw for prevYaw
    private float targetYaw = 0f;
    private boolean hasTargetYaw = false;
    private float lastAppliedYaw = 0f;

    // Ground-pet gravity: counter for ticks while airborne
    private int floatingTicks = 0;

    public PetFollowAI(LivingEntity pet) {
        this.pet = pet;
        this.playfulness = 0.3f + rng.nextFloat() * 0.5f;
        this.curiosity = 0.2f + rng.nextFloat() * 0.6f;
        this.laziness = 0.1f + rng.nextFloat() * 0.4f;
    }

    public boolean canFly() {
        EntityType<?> type = pet.getType();
        return type == EntityType.PARROT || type == EntityType.BEE
                || type == EntityType.ALLAY || type == EntityType.BAT
                || type == PetEntityTypes.NORVIZO_DRAGON;
    }

    public State getState() { return state; }

    public void tick(Player owner) {
        tickCounter++;
        if (owner == null) return;

        // If a UI screen is open, just idle and slow down — don't do any pathfinding
        if (CosmeticEditorScreen.isOpen || CosmeticsScreen.isOpen || TamagotchiScreen.isOpen) {
            if (this.state != State.IDLE) {
                setState(State.IDLE);
            }
            // Dampen horizontal movement, keep vertical velocity
            pet.setDeltaMovement(pet.getDeltaMovement().multiply(0.1, 1.0, 0.1));
            applyVisualState();
            return;
        }

        // If the pet is in Pet Photo Mode, completely freeze the AI
        if (PetCameraController.isActive()) {
            if (this.state != State.IDLE) {
                setState(State.IDLE);
            }
            PetCameraController.tickFreezePet();
            return;
        }

        double dist = pet.position().distanceTo(owner.position());

        // Teleport fallback
        if (dist > TELEPORT_DISTANCE) {
            teleportToOwner(owner);
            setState(State.IDLE);
            return;
        }

        // Follow triggers
        if (dist > FOLLOW_START_DISTANCE && state != State.FOLLOW) {
            setState(State.FOLLOW);
        }

        stateTimer--;

        switch (state) {
            case FOLLOW -> tickFollow(owner, dist);
            case IDLE -> tickIdle(owner);
            case WANDER -> tickWander(owner);
            case PLAY -> tickPlay(owner);
            case SIT -> tickSit(owner);
            case LOOK -> tickLook(owner);
        }

        // Anti-float: if a ground/non-flying pet has been airborne too long,
        // nudge its Y velocity downward so it doesn't just float at the top.
        if (!canFly() && !pet.onGround()) {
            Vec3 v = pet.getDeltaMovement();
            if (v.y >= -0.08 && v.y <= 0) {
                // Only increment if neither rising nor already falling
                floatingTicks++;
                if (floatingTicks > 1) {
                    pet.setDeltaMovement(v.x, Math.min(v.y - 0.20, -0.2), v.z);
                }
            } else {
                floatingTicks = 0;
            }
            // Make sure gravity is enabled so the pet does not float in the air
            if (pet.isNoGravity()) {
                pet.setNoGravity(false);
            }
        } else {
            floatingTicks = 0;
        }


        // Apply gentle rotation and head animations to look less robotic
        smoothRotation();
        if (pet instanceof Mob mobAi) {
            try { mobAi.getLookControl().tick(); } catch (Exception e) { }
        }

        applyVisualState();
    }





    // ── Behavior ticks ────────────────────────────────────────

    private int stuckAtWrongYTicks = 0;

    private void tickFollow(Player owner, double dist) {
        if (dist < FOLLOW_STOP_DISTANCE) {
            stuckAtWrongYTicks = 0;
            chooseNextBehavior();
            return;
        }

        // ── Catch-up: if the pet is stuck at a completely wrong Y, teleport ──
        double dy = owner.getY() - pet.getY();
        double hDist = hDist(pet.position(), owner.position());

        // Only trigger if roughly under/over the owner
        if (Math.abs(dy) > 3.0 && hDist < 6.0) {
            stuckAtWrongYTicks++;
            if (stuckAtWrongYTicks > 60) { // ~3 seconds
                teleportToOwner(owner);
                stuckAtWrongYTicks = 0;
                return;
            }
        } else {
            stuckAtWrongYTicks = 0;
        }

        double speed = 0.7 + Math.min(0.9, (dist - FOLLOW_STOP_DISTANCE) * 0.18);
        moveTo(owner.getX(), owner.getY(), owner.getZ(), speed);

        Vec3 v = pet.getDeltaMovement();
        double hSpeedSq = v.x * v.x + v.z * v.z;
        if (hSpeedSq > 0.0025) {
            setTargetYaw((float) Math.toDegrees(Math.atan2(-v.x, v.z)));
        } else {
            setTargetYawTo(owner.getX(), owner.getZ());
        }
    }

    private void tickIdle(Player owner) {
        if (tickCounter % 20 == 0) setTargetYawTo(owner.getX(), owner.getZ());
        if (tickCounter % 80 == 0 && rng.nextFloat() < 0.4f) lookAt(owner);
        if (tickCounter % 60 == 0 && rng.nextFloat() < 0.2f) pet.setXRot((rng.nextFloat() - 0.5f) * 10); // Small random head pitch while idle
        if (stateTimer <= 0) chooseNextBehavior();
    }

    private void tickWander(Player owner) {
        if (wanderTarget == null || stateTimer <= 0) { setState(State.IDLE); return; }

        double dist = hDist(pet.position(), wanderTarget);
        if (dist < 1.5) { setState(State.IDLE); return; }
        if (hDist(wanderTarget, owner.position()) > FOLLOW_START_DISTANCE) { setState(State.FOLLOW); return; }

        moveTo(wanderTarget.x, wanderTarget.y, wanderTarget.z, 0.6);
        setTargetYawTo(wanderTarget.x, wanderTarget.z);
    }

    private void tickPlay(Player owner) {
        hopCooldown--;
        if (hopCooldown <= 0 && pet.onGround()) {
            // Hop in the direction the pet is facing, with a slight random wobble.
            float currentYaw = pet.getYRot();
            float hopAngleOffset = -30 + rng.nextInt(60); // -30 to +29 degree wobble
            float hopYawRad = (float) Math.toRadians(currentYaw + hopAngleOffset);
            double hopStrength = 0.12 + rng.nextDouble() * 0.12;
            pet.setDeltaMovement(new Vec3(
                    -Math.sin(hopYawRad) * hopStrength,
                    0.20 + rng.nextDouble() * 0.10,
                    Math.cos(hopYawRad) * hopStrength
            ));
            hopCooldown = 25 + rng.nextInt(45);

            if (pet.level().isClientSide() && rng.nextFloat() < 0.4f) {
                pet.level().addParticle(ParticleTypes.HEART,
                        pet.getX(), pet.getY() + pet.getBbHeight(), pet.getZ(), 0, 0.05, 0);
            }
        }

        if (hDist(pet.position(), owner.position()) > 5) { setState(State.FOLLOW); return; }
        if (stateTimer <= 0) setState(State.IDLE);
    }

    private void tickSit(Player owner) {
        if (tickCounter % 20 == 0) setTargetYawTo(owner.getX(), owner.getZ());
        // Occasionally look around while sitting
        if (tickCounter % 60 == 0 && pet instanceof Mob mobObj) {
            double angle = rng.nextDouble() * Math.PI * 2; // Look in a random direction
            mobObj.getLookControl().setLookAt(pet.getX() + Math.cos(angle) * 5.0, pet.getEyeY(), pet.getZ() + Math.sin(angle) * 5.0);
        }
        if (tickCounter % 80 == 0 && rng.nextFloat() < 0.3f) lookAt(owner);
        if (stateTimer <= 0) chooseNextBehavior();
    }

    private void tickLook(Player owner) {
        if (tickCounter % 20 == 0) setTargetYawTo(owner.getX(), owner.getZ());
        // Periodically change look target
        if (tickCounter % 20 == 0) {
            if (rng.nextFloat() < 0.6f) {
                lookAt(owner);
            } else if (pet instanceof Mob mobObj) {
                double angle = rng.nextDouble() * Math.PI * 2;
                mobObj.getLookControl().setLookAt(pet.getX() + Math.cos(angle) * 5.0, pet.getEyeY(), pet.getZ() + Math.sin(angle) * 5.0);
            }
        }
        if (stateTimer <= 0) chooseNextBehavior();
    }

    private void applyVisualState() {
        boolean isSitting = state == State.SIT;
        boolean isInterested = state == State.LOOK;
        boolean isPlaying = state == State.PLAY;

        // Apply physical rotations for specific states that need it
        if (isInterested) {
            float tilt = (float) Math.sin(tickCounter * 0.15) * 15.0f;
            pet.setXRot(tilt);
        } else if (!isPlaying) {
            pet.setXRot(pet.getXRot() * 0.8f); 
        }

        // Map specific states to vanilla animations
        if (pet instanceof Cat c) {
            c.setInSittingPose(isSitting);
        }
        if (pet instanceof Wolf w) {
            w.setIsInterested(isInterested || isPlaying);
            w.setInSittingPose(isSitting);
        }
        if (pet instanceof Fox f) {
            f.setSitting(isSitting);
            f.setIsInterested(isInterested);
            f.setIsCrouching(state == State.LOOK && stateTimer < 10); // Crouch near the end of the look state
        }
    }

    private void clearVisualStates() {
        if (pet instanceof Cat c) { c.setInSittingPose(false); }
        if (pet instanceof Wolf w) { w.setIsInterested(false); w.setInSittingPose(false); }
        if (pet instanceof Fox f) { f.setSitting(false); f.setIsInterested(false); f.setIsCrouching(false); }
    }

    // ── Setters ───────────────────────────────────────────────

    private void setState(State s) {
        this.state = s;
        this.clearVisualStates();
        // Reset rotation state on behavior changes for smooth re-alignment
        if (s == State.IDLE || s == State.SIT || s == State.LOOK) {
            hasTargetYaw = false;
        }

        switch (s) {
            case FOLLOW -> stateTimer = 200;
            case IDLE -> stateTimer = 80 + rng.nextInt(160);
            case WANDER -> { stateTimer = 40 + rng.nextInt(40); pickWanderTarget(); }
            case PLAY -> { stateTimer = 30 + rng.nextInt(40); hopCooldown = 0; }
            case SIT -> stateTimer = 120 + rng.nextInt(200);
            case LOOK -> stateTimer = 30 + rng.nextInt(50);
        }
    }

    /**
     * Velocity-based steering with Y-axis control.
     *
     * Flying vs Ground behavior:
     *  - Flying pets: hover about 1.5 blocks above the target, catching up faster if far
     *  - Ground pets: keep current Y velocity, jumping for height differences or obstacles
     */
    private void moveTo(double tx, double ty, double tz, double speed) {
        Vec3 pos = pet.position();
        double dx = tx - pos.x;
        double dz = tz - pos.z;
        double hDist = Math.sqrt(dx * dx + dz * dz);
        if (hDist < 0.3) return;

        // Horizontal velocity
        double moveSpeed = speed * 0.15;
        double targetVx = (dx / hDist) * moveSpeed;
        double targetVz = (dz / hDist) * moveSpeed;

        Vec3 cur = pet.getDeltaMovement();
        double blend = 0.50;
        double vx = cur.x * (1 - blend) + targetVx * blend;
        double vz = cur.z * (1 - blend) + targetVz * blend;

        // Y velocity — flying vs ground handling differently
        double vy;
        if (canFly()) {
            // Flying pets: maintain height ~1.5 blocks above the target
            double targetY = ty + 1.5;
            double dyFly = targetY - pos.y;
            // Dampened response — avoid shuttling
            vy = Math.abs(dyFly) > 2.0 ? dyFly * 0.15 : dyFly * 0.08;
            vy = Math.max(-0.4, Math.min(0.4, vy));
            // Gentle idle float bob when close
            if (Math.abs(dyFly) < 1.0) {
                vy += Math.sin(tickCounter * 0.08) * 0.03;
            }
        } else {
            // Ground pets: use existing velocity for Y (gravity handles descent)
            vy = pet.getDeltaMovement().y;
            // Only jump upward if needed (obstacle or significant height diff)
            double dyGround = ty - pos.y;
            if (dyGround > 1.5 && pet.onGround()) {
                vy = 0.42 + Math.min(dyGround * 0.05, 0.20);
            } else if (pet.onGround() && shouldJump(dx / hDist, dz / hDist)) {
                vy = 0.30;
            }
        }

        pet.setDeltaMovement(new Vec3(vx, vy, vz));
    }

    private void setTargetYaw(float yaw) {
        targetYaw = yaw;
        hasTargetYaw = true;
    }

    private void setTargetYawTo(double tx, double tz) {
        double dx = tx - pet.getX();
        double dz = tz - pet.getZ();
        if (dx * dx + dz * dz < 0.01) return;
        float newTarget = (float) Math.toDegrees(Math.atan2(-dx, dz));
        // Deadzone: don't trigger smoothing for tiny angular differences
        if (hasTargetYaw) {
            float diff = wrapYaw(newTarget) - wrapYaw(targetYaw);
            while (diff > 180f) diff -= 360f;
            while (diff < -180f) diff += 360f;
            if (Math.abs(diff) < 3f) return; // ignore tiny changes
        }
        setTargetYaw(newTarget);
    }

    private static float wrapYaw(float yaw) {
        yaw %= 360f;
        if (yaw > 180f) yaw -= 360f;
        if (yaw < -180f) yaw += 360f;
        return yaw;
    }

    /**
     * Smooth rotation that updates prevYaw and yBodyRot/prevYBodyRot so the renderer
     * interpolates cleanly between frames instead of doing big snap jumps.
     * Turns a fraction of the remaining angle each tick.
     */
    private void smoothRotation() {
        if (!hasTargetYaw) {
            lastAppliedYaw = wrapYaw(pet.getYRot());
            return;
        }

        float currentYaw = wrapYaw(pet.getYRot());
        float wrappedTarget = wrapYaw(targetYaw);

        float diff = wrappedTarget - currentYaw;
        while (diff > 180f) diff -= 360f;
        while (diff < -180f) diff += 360f;

        // Adaptive rate: fast at large turns, slower in fine-tuning zone
        float turnRate = 0.22f;
        if (Math.abs(diff) > 90f) turnRate = 0.35f;  // faster for big turns

        float smoothed = wrapYaw(currentYaw + diff * turnRate);

        // Converge when close enough
        if (Math.abs(diff) < 2.5f) {
            smoothed = wrappedTarget;
            hasTargetYaw = false;
        }

        pet.yRotO = lastAppliedYaw;
        pet.setYRot(smoothed);

        pet.yBodyRotO = lastAppliedYaw;
        pet.yBodyRot = smoothed;

        lastAppliedYaw = smoothed;
    }

    private void lookAt(LivingEntity target) {
        if (pet instanceof Mob mob) {
            mob.getLookControl().setLookAt(target, 30f, 30f);
        }
    }

    private void chooseNextBehavior() {
        float roll = rng.nextFloat();

        if (roll < playfulness * 0.1f) {
            setState(State.PLAY);
        } else if (roll < playfulness * 0.1f + curiosity * 0.15f) {
            setState(State.LOOK);
        } else if (roll < 0.35f) {
            setState(State.WANDER);
        } else if (roll < 0.60f) {
            setState(State.SIT);
        } else {
            setState(State.IDLE);
        }
    }

    private void pickWanderTarget() {
        Vec3 pos = pet.position();
        double angle = rng.nextDouble() * Math.PI * 2;
        double dist = 2.0 + rng.nextDouble() * 4.0;
        wanderTarget = new Vec3(
                pos.x + Math.cos(angle) * dist, pos.y,
                pos.z + Math.sin(angle) * dist
        );
    }

    private void teleportToOwner(Player owner) {
        Vec3 look = owner.getViewVector(1.0f);
        pet.setPos(owner.getX() - look.x * 2, owner.getY(), owner.getZ() - look.z * 2);
        pet.setDeltaMovement(Vec3.ZERO);
        hasTargetYaw = false;
    }

    private boolean shouldJump(double dirX, double dirZ) {
        Level level = pet.level();
        if (level == null) return false;
        BlockPos ahead = pet.blockPosition().relative(Direction.getApproximateNearest((float) dirX, 0, (float) dirZ));
        return !level.getBlockState(ahead).isAir() && level.getBlockState(ahead.above()).isAir();
    }

    private double hDist(Vec3 a, Vec3 b) {
        double dx = a.x - b.x, dz = a.z - b.z;
        return Math.sqrt(dx * dx + dz * dz);
    }
}
