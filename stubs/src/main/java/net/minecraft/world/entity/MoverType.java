/* Stand-in for the host class net.minecraft.world.entity.MoverType: only what the mod calls. */
package net.minecraft.world.entity;

public enum MoverType {
    SELF
}
