/*
 * Client-side Allay host that plays GeckoLib animations named from its pet id, such as
 * "animation.<petId>.walk". It runs no goals and floats without gravity. Because it is not a
 * PetEntity, PetEntityFactory turns its AI off and hands it to PetBehaviorManager.
 * triggerAnimation stores a pending one-shot, and the "main" controller plays that clip for a
 * minimum hold before it falls back to looping walk or idle.
 */
package com.norvizo.entity;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.animation.object.PlayState;
import com.geckolib.util.GeckoLibUtil;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.allay.Allay;

public class ClientPetCustom extends Allay implements GeoEntity {
    private final String petId;
    private final String idleAnim;
    private final String walkAnim;
    private AnimatableInstanceCache cache;
    private String pendingOneShot = null;
    private long oneShotStartTick = 0;
    /**
     * Ticks a one-shot is kept on screen before the controller goes back to the idle or walk loop;
     * 20 ticks is about one second at the normal tick rate.
     */
    private static final long ONESHOT_MIN_HOLD_TICKS = 20;

    public ClientPetCustom(EntityType<?> type, ClientLevel level, String petId) {
        this(type, level, petId, "idle", "walk");
    }

    public ClientPetCustom(EntityType<?> type, ClientLevel level, String petId, String idleAnim, String walkAnim) {
        // Unchecked cast: the caller must pass an Allay-based entity type, or the cast fails later
        // rather than here.
        super((EntityType<? extends Allay>) type, level);
        this.petId = petId;
        this.idleAnim = idleAnim;
        this.walkAnim = walkAnim;
        this.cache = GeckoLibUtil.createInstanceCache(this);
        setInvisible(false);
        setCustomNameVisible(true);
        setNoGravity(true);
        this.goalSelector.removeAllGoals(g -> true);
        this.targetSelector.removeAllGoals(g -> true);
    }

    public String getPetId() { return petId; }

    /**
     * A null or empty name is ignored. A new call while another one-shot is held restarts the hold
     * from the current tick.
     */
    public void triggerAnimation(String shortName) {
        if (shortName == null || shortName.isEmpty()) return;
        this.pendingOneShot = shortName;
        this.oneShotStartTick = this.tickCount;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // With no idle animation name, no controller is registered, so the model stays unanimated.
        if (idleAnim == null) return;
        final String prefix = "animation." + petId + ".";
        // The 5 is the transition length in ticks used when the controller switches between
        // animations.
        controllers.add(new AnimationController<>("main", 5, state -> {
            if (pendingOneShot != null) {
                // Example: triggered at tick 100, ticks 100 to 119 give elapsed 0 to 19 and play
                // the clip once; at tick 120 elapsed is 20, so the pending name is cleared and the
                // loop resumes on the same pass.
                long elapsed = this.tickCount - oneShotStartTick;
                if (elapsed < ONESHOT_MIN_HOLD_TICKS) {
                    state.setAnimation(RawAnimation.begin().thenPlay(prefix + pendingOneShot));
                    return PlayState.CONTINUE;
                } else {
                    pendingOneShot = null;
                }
            }
            // A null walk name falls back to idle, so a moving pet with no walk clip keeps looping
            // idle.
            String pickWalk = (walkAnim != null) ? walkAnim : idleAnim;
            String anim = prefix + (state.isMoving() ? pickWalk : idleAnim);
            state.setAnimation(RawAnimation.begin().thenLoop(anim));
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        // The cache is rebuilt lazily in case this is called before the constructor has assigned
        // it.
        if (cache == null) cache = GeckoLibUtil.createInstanceCache(this);
        return cache;
    }
}
