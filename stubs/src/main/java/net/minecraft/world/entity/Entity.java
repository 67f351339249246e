/* Stand-in for the host class net.minecraft.world.entity.Entity: only what the mod calls. */
package net.minecraft.world.entity;

import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps an entity's state in plain fields; tick only counts ticks, where the game's Entity.tick
 * also runs baseTick.
 */
public abstract class Entity {
    private static int nextId = 1;

    private final EntityType<?> type;
    private final Level level;
    private UUID uuid = UUID.randomUUID();
    private int id = nextId++;
    private double x, y, z;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot, xRot;
    public float yRotO, xRotO;
    public int tickCount;
    public boolean noPhysics;
    protected final Random random = new Random();
    protected boolean onGround;
    private boolean removed;
    private Component customName;
    private boolean customNameVisible;
    private boolean invisible, noGravity, silent, invulnerable;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public String getStringUUID() { return uuid.toString(); }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public Component getName() {
        // Without a custom name this gives the type's short id as literal text, where the game
        // gives the type's translated description.
        return customName != null ? customName : Component.literal(type.toShortString());
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { this.deltaMovement = motion; }
    public void setDeltaMovement(double dx, double dy, double dz) { this.deltaMovement = new Vec3(dx, dy, dz); }

    /** Adds the motion to the position; the one collision: a fall stops on top of a non-air block. */
    public void move(MoverType moverType, Vec3 motion) {
        double ny = y + motion.y;
        BlockPos below = BlockPos.containing(x + motion.x, ny, z + motion.z);
        onGround = motion.y <= 0 && level != null && y >= below.getY() + 1 && !level.getBlockState(below).isAir();
        if (onGround) {
            ny = below.getY() + 1;
            deltaMovement = new Vec3(deltaMovement.x, 0, deltaMovement.z);
        }
        setPos(x + motion.x, ny, z + motion.z);
    }

    public boolean onGround() { return onGround; }

    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public float getXRot() { return xRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }

    public float getBbWidth() { return type.width; }
    public float getBbHeight() { return type.height; }
    public AABB getBoundingBox() {
        double w = type.width / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + type.height, z + w);
    }
    public double getEyeY() { return y + type.height * 0.85; }
    /**
     * The partial tick is ignored; the game interpolates the eye position between the previous and
     * current positions.
     */
    public Vec3 getEyePosition(float partialTick) { return new Vec3(x, getEyeY(), z); }

    public Vec3 getViewVector(float partialTick) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double cosPitch = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * cosPitch, -Math.sin(pitch), Math.cos(yaw) * cosPitch);
    }

    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }
    public double distanceToSqr(Entity other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public void tick() { tickCount++; }

    public boolean isRemoved() { return removed; }
    public void discard() { removed = true; }
    public boolean isAlive() { return !removed; }

    public boolean hurt(DamageSource source, float amount) { return !invulnerable; }

    public void setCustomName(Component name) { this.customName = name; }
    public Component getCustomName() { return customName; }
    public void setCustomNameVisible(boolean visible) { this.customNameVisible = visible; }
    public boolean isCustomNameVisible() { return customNameVisible; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public boolean isInvisible() { return invisible; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    public boolean isNoGravity() { return noGravity; }
    public void setSilent(boolean silent) { this.silent = silent; }
    public boolean isSilent() { return silent; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    public boolean isInvulnerable() { return invulnerable; }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        // Passes a line of text to standin.Recorder.event instead of playing the sound in the
        // level; a silent entity passes nothing.
        if (!silent) standin.Recorder.event("sound", sound + " volume=" + volume + " pitch=" + pitch);
    }
}
