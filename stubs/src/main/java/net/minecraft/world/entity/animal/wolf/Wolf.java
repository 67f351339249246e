/* Stand-in for the host class net.minecraft.world.entity.animal.wolf.Wolf: only what the mod calls. */
package net.minecraft.world.entity.animal.wolf;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Plain fields hold the sitting pose, interest and variant here, whereas the real Wolf keeps them
 * in entity data synchronised to clients.
 */
public class Wolf extends AgeableMob {
    private boolean inSittingPose;
    private boolean interested;
    private Holder<WolfVariant> variant = new Holder.Reference<>(
            ResourceKey.create(Registries.WOLF_VARIANT, Identifier.withDefaultNamespace("pale")), new WolfVariant());

    public Wolf(EntityType<? extends Wolf> type, Level level) {
        super(type, level);
    }

    public void setInSittingPose(boolean sitting) { this.inSittingPose = sitting; }
    public boolean isInSittingPose() { return inSittingPose; }
    public void setIsInterested(boolean interested) { this.interested = interested; }
    public boolean isInterested() { return interested; }
    public Holder<WolfVariant> getVariant() { return variant; }
    public void setVariant(Holder<WolfVariant> variant) { this.variant = variant; }
}
