/* Stand-in for the host class net.minecraft.client.Camera: only what CameraMixin names
 * (update, setPosition, setRotation), the position/rotation they set and their getters. */
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float yRot;
    private float xRot;

    /** Called once a frame: at the player's eyes, turned as the player (first person). */
    public void update(DeltaTracker deltaTracker) {
        Entity player = Minecraft.getInstance().player;
        if (player == null) return;
        setPosition(player.getEyePosition(deltaTracker.getGameTimeDeltaPartialTick(true)));
        setRotation(player.getYRot(), player.getXRot());
    }

    public Vec3 position() { return position; }
    public float yRot() { return yRot; }
    public float xRot() { return xRot; }

    protected void setPosition(Vec3 position) {
        this.position = position;
    }

    protected void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }
}
