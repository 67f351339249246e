/* Stand-in for the host class net.minecraft.world.entity.ai.control.LookControl: only what the mod calls. */
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    private final Mob mob;
    private boolean hasWanted;
    private double wantedX, wantedY, wantedZ;

    public LookControl(Mob mob) { this.mob = mob; }

    public void setLookAt(double x, double y, double z) {
        wantedX = x; wantedY = y; wantedZ = z;
        hasWanted = true;
    }

    public void setLookAt(Entity entity, float maxYaw, float maxPitch) {
        // The yaw and pitch limits are ignored; Minecraft turns the head at most that far each
        // tick.
        setLookAt(entity.getX(), entity.getEyeY(), entity.getZ());
    }

    /** Turns the head straight at the wanted point, once. */
    public void tick() {
        if (!hasWanted) return;
        hasWanted = false;
        double dx = wantedX - mob.getX(), dy = wantedY - mob.getEyeY(), dz = wantedZ - mob.getZ();
        mob.yHeadRot = (float) Math.toDegrees(Math.atan2(-dx, dz));
        mob.setXRot((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
    }
}
