/* Stand-in for the host class net.minecraft.world.entity.animal.fox.Fox: only what the mod calls. */
package net.minecraft.world.entity.animal.fox;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Fox extends AgeableMob {
    /**
     * The game's Fox keeps these as synced entity-data flags. Here they are plain fields, and
     * nothing reads back interested or crouching.
     */
    private boolean sitting, interested, crouching;
    private Variant variant = Variant.RED;

    public Fox(EntityType<? extends Fox> type, Level level) {
        super(type, level);
    }

    public void setSitting(boolean sitting) { this.sitting = sitting; }
    public boolean isSitting() { return sitting; }
    public void setIsInterested(boolean interested) { this.interested = interested; }
    public void setIsCrouching(boolean crouching) { this.crouching = crouching; }
    public Variant getVariant() { return variant; }
    public void setVariant(Variant variant) { this.variant = variant; }

    public enum Variant {
        RED,
        SNOW
    }
}
