/* Stand-in for the host class net.minecraft.world.entity.animal.feline.Cat: only what the mod calls. */
package net.minecraft.world.entity.animal.feline;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * The game's Cat is a TamableAnimal, which supplies the sitting-pose methods; this stub keeps the
 * pose in a plain field instead.
 */
public class Cat extends AgeableMob {
    private boolean inSittingPose;
    private Holder<CatVariant> variant = new Holder.Reference<>(
            ResourceKey.create(Registries.CAT_VARIANT, Identifier.withDefaultNamespace("tabby")), new CatVariant());

    public Cat(EntityType<? extends Cat> type, Level level) {
        super(type, level);
    }

    public void setInSittingPose(boolean sitting) { this.inSittingPose = sitting; }
    public boolean isInSittingPose() { return inSittingPose; }
    public Holder<CatVariant> getVariant() { return variant; }
    public void setVariant(Holder<CatVariant> variant) { this.variant = variant; }
}
