/* Stand-in for the host class net.minecraft.client.Camera: only what CameraMixin names
 * (update, setPosition, setRotation) and the position/rotation they set. */
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float yRot;
    private float xRot;

    /** Called once a frame; the stand-in keeps the last position and rotation as they are. */
    public void update(DeltaTracker deltaTracker) {
    }

    protected void setPosition(Vec3 position) {
        this.position = position;
    }

    protected void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }
}
