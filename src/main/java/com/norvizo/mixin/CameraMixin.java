/*
 * After vanilla Camera.update finishes, replaces the camera's position and rotation with values
 * from PetCameraController whenever it reports active, calling Camera's own setters through the
 * two invokers.
 */
package com.norvizo.mixin;

import com.norvizo.camera.PetCameraController;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks Camera.update() to apply the pet camera override after each update.
 * Position and rotation are set through invokers for Camera's setters.
 */
@Mixin(Camera.class)
public abstract class CameraMixin {

    @Invoker("setPosition")
    abstract void norvizo$invokeSetPosition(Vec3 position);

    @Invoker("setRotation")
    abstract void norvizo$invokeSetRotation(float yaw, float pitch);

    /**
     * Injected at TAIL so the override runs last and overwrites vanilla's placement for this
     * frame.
     */
    @Inject(method = "update", at = @At("TAIL"))
    private void norvizo$overrideCamera(DeltaTracker delta, CallbackInfo ci) {
        if (!PetCameraController.isActive()) return;

        // The partial tick lets the controller interpolate between game ticks.
        float partialTick = delta.getGameTimeDeltaPartialTick(true);
        norvizo$applyCameraOverride(partialTick);
    }

    private void norvizo$applyCameraOverride(float partialTick) {
        Vec3 pos = PetCameraController.computeCameraPosition(partialTick);
        float[] rot = PetCameraController.computeCameraRotation();
        norvizo$invokeSetPosition(pos);
        // Index 0 is passed as yaw and index 1 as pitch, matching setRotation's parameter order.
        norvizo$invokeSetRotation(rot[0], rot[1]);
    }
}
