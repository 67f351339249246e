/*
 * Client-side slime pet that both ticks its own PetDelegate and animates through GeckoLib. The
 * variant string picks the animation prefix, and the delegate's follow-AI state picks between
 * jump, walk and idle. Movement uses the clamped delegate step, so velocity is bounded before each
 * move.
 */
package com.norvizo.entity;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.animation.object.PlayState;
import com.geckolib.util.GeckoLibUtil;
import com.norvizo.ai.PetFollowAI;
import com.norvizo.registry.PetEntityTypes;
import com.norvizo.registry.PetType;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Slime;

public class ClientPetSlime extends Slime implements PetEntity, GeoEntity {
    private final PetDelegate delegate;
    private final AnimatableInstanceCache cache;
    private final PetType petType;
    private final String slimeVariant;

    public ClientPetSlime(PetType petType, String variant, ClientLevel level) {
        // Uses the vanilla slime type when the custom slime type is unset.
        super(
            PetEntityTypes.NORVIZO_SLIME != null
                ? PetEntityTypes.NORVIZO_SLIME
                : EntityType.SLIME,
            level
        );
        this.petType = petType;
        // A null variant becomes "crystal_slime"; an empty string is kept and gives the prefix
        // "animation..".
        this.slimeVariant = variant != null ? variant : "crystal_slime";
        this.cache = GeckoLibUtil.createInstanceCache(this);
        this.delegate = new PetDelegate(this);
        delegate.initMob(this);
        // Collisions stay on, so the clamped move step is stopped by blocks.
        this.noPhysics = false;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Example: variant "crystal_slime" gives clips such as "animation.crystal_slime.walk".
        final String prefix = "animation." + slimeVariant + ".";
        controllers.add(new AnimationController<>("main", 5, state -> {
            // Reads the follow AI owned by this slime's delegate, so PLAY comes from that AI's
            // state and not from GeckoLib movement.
            PetFollowAI.State aiState = delegate.getFollowAI().getState();
            // PLAY takes priority over movement and plays the jump clip once instead of looping
            // it.
            if (aiState == PetFollowAI.State.PLAY) {
                state.setAnimation(RawAnimation.begin().thenPlay(prefix + "jump"));
            } else if (state.isMoving()) {
                state.setAnimation(RawAnimation.begin().thenLoop(prefix + "walk"));
            } else {
                state.setAnimation(RawAnimation.begin().thenLoop(prefix + "idle"));
            }
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    @Override
    public void aiStep() {
        // Bounds velocity before each move: horizontal speed to plus or minus 0.5, and vertical
        // speed to between -2.0 and 0.5. Example: (0.8, 1.0, -0.3) becomes (0.5, 0.5, -0.3).
        delegate.tickAiStepClamped(0.5, 0.5, -2.0);
    }

    public PetType getPetType() { return petType; }
    public String getSlimeVariant() { return slimeVariant; }

    @Override public boolean isPetVisible() { return delegate.isVisible(); }
    @Override public void setPetVisible(boolean v) { delegate.setVisible(v); }
    public void toggleVisibility() { delegate.toggleVisibility(); }

    public PetDelegate getDelegate() { return delegate; }
}
