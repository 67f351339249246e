package com.norvizo.camera;

import com.norvizo.Norvizo;
import com.norvizo.entity.PetBehaviorManager;
import com.norvizo.spawn.PetSpawnHandler;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Camera system for the pet. The view is placed at the pet's eye position (POV)
 * or in front of and slightly above it, looking back at the pet (Selfie).
 * While active, the pet's movement is stopped and its rotation is frozen each tick.
 */
public class PetCameraController {

    public enum Mode { POV, SELFIE }

    // --- State -------------------------------------------------------------
    private static volatile boolean active = false;
    private static volatile Mode mode = Mode.POV;
    /** When true, the camera UI is hidden for clean screenshots. */
    private static volatile boolean hideUiForCapture = false;

    // --- Frozen pet rotation captured at activation / mode switch ----------
    private static float frozenYRot = 0f;
    private static float frozenXRot = 0f;

    // --- Selfie: smoothly track a yaw that points at the player ----------
    private static float selfieTargetYaw = 0f;

    // --- Camera type to restore on deactivate ------------------------------
    private static CameraType savedCameraType = null;

    // =====================================================================
    // Public state accessors
    // =====================================================================

    public static boolean isHideUiForCapture() { return hideUiForCapture; }
    public static void setHideUiForCapture(boolean v) { hideUiForCapture = v; }

    public static boolean isActive() { return active; }
    public static Mode getMode() { return mode; }

    public static void setMode(Mode m) {
        mode = m;
        applyPetVisibility();
        captureFrozenRotation();
    }

    public static void toggleMode() {
        mode = (mode == Mode.POV) ? Mode.SELFIE : Mode.POV;
        applyPetVisibility();
        captureFrozenRotation();
    }

    public static void activate() {
        LivingEntity pet = getPetEntity();
        if (pet == null) return;
        boolean wasActive = active;
        active = true;
        captureFrozenRotation();
        applyPetVisibility();

        // Remember the current camera type so deactivate() can restore it.
        Minecraft mc = Minecraft.getInstance();
        if (!wasActive) savedCameraType = mc.options.getCameraType();
        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
    }

    public static void deactivate() {
        active = false;
        hideUiForCapture = false;
        applyPetVisibility();
        if (savedCameraType != null) {
            Minecraft.getInstance().options.setCameraType(savedCameraType);
            savedCameraType = null;
        }
    }

    public static boolean isPovHidingPet() {
        return active && mode == Mode.POV;
    }

    // =====================================================================
    // Pet rendering — refreshes the pet's visibility after state changes.
    // =====================================================================

    public static void applyPetVisibility() {
        PetSpawnHandler spawn = Norvizo.getInstance().getSpawnHandler();
        if (spawn != null) spawn.applyPetVisibility();
    }

    // =====================================================================
    // Frozen rotation capture
    // =====================================================================

    private static void captureFrozenRotation() {
        LivingEntity pet = getPetEntity();
        if (pet == null) return;
        frozenYRot = pet.getYRot();
        frozenXRot = pet.getXRot();
        // Selfie target starts at whatever direction the pet currently faces.
        selfieTargetYaw = frozenYRot;
    }

    public static LivingEntity getPetEntity() {
        PetSpawnHandler spawn = Norvizo.getInstance().getSpawnHandler();
        LivingEntity pet = spawn != null ? spawn.getPetEntity() : null;
        if (pet == null) pet = PetBehaviorManager.getManagedEntity();
        return pet;
    }

    // =====================================================================
    // Camera positioning
    // =====================================================================

    /**
     * Camera world position for the current frame, given the current partial-tick.
     * Uses the pet entity's interpolated eye position so movement is smooth.
     */
    public static Vec3 computeCameraPosition(float partialTick) {
        LivingEntity pet = getPetEntity();
        if (pet == null) return Vec3.ZERO;

        if (mode == Mode.POV) {
            // Just in front of the pet's face, in the direction its body faces.
            Vec3 eye = pet.getEyePosition(partialTick);
            double yawRad = Math.toRadians(frozenYRot);
            double forward = 0.20;
            double fx = -Math.sin(yawRad) * forward;
            double fz =  Math.cos(yawRad) * forward;
            return new Vec3(eye.x + fx, eye.y, eye.z + fz);
        } else {
            // Selfie: in front of the pet and slightly up, so the camera can look back at it.
            double backDist = 2.5;
            double yawRad = Math.toRadians(selfieTargetYaw);
            double bx =  Math.sin(yawRad) * backDist;
            double bz = -Math.cos(yawRad) * backDist;
            Vec3 eye = pet.getEyePosition(partialTick);
            return new Vec3(eye.x - bx, eye.y + 0.3, eye.z - bz);
        }
    }

    /**
     * Camera rotation for the current frame, as [yRot, xRot] degrees.
     */
    public static float[] computeCameraRotation() {
        if (mode == Mode.POV) {
            return new float[] { frozenYRot, frozenXRot };
        }
        // Selfie camera looks back at the pet's face: yaw + 180, pitch 0.
        return new float[] { selfieTargetYaw + 180f, 0f };
    }

    // =====================================================================
    // Per-client tick — freeze pet rotation + smoothly track player for Selfie
    // =====================================================================

    public static void tickFreezePet() {
        if (!active) return;
        LivingEntity pet = getPetEntity();
        if (pet == null) return;

        // Keep the pet still while the camera is active.
        pet.setDeltaMovement(Vec3.ZERO);

        float targetYaw;
        float targetPitch;

        if (mode == Mode.POV) {
            targetYaw = frozenYRot;
            targetPitch = frozenXRot;
        } else {
            // Selfie: smoothly turn the pet toward the local player.
            LocalPlayer player = Minecraft.getInstance().player;
            if (player != null) {
                double dx = player.getX() - pet.getX();
                double dz = player.getZ() - pet.getZ();
                float desired = (float) (Math.atan2(-dx, dz) * (180f / Math.PI));
                float diff = desired - selfieTargetYaw;
                while (diff >  180f) diff -= 360f;
                while (diff < -180f) diff += 360f;
                selfieTargetYaw += diff * 0.05f; // close 5% of the remaining angle per tick
            }
            targetYaw = selfieTargetYaw;
            targetPitch = 0f;
        }

        pet.setYRot(targetYaw);
        pet.setXRot(targetPitch);
        pet.yBodyRot = targetYaw;
        pet.yHeadRot = targetYaw;
        pet.yRotO = targetYaw;
        pet.xRotO = targetPitch;
        pet.yBodyRotO = targetYaw;
        pet.yHeadRotO = targetYaw;
    }
}
