/*
 * Client-side GeckoLib baby dragon on an Allay base, with no goals and no gravity. Its only
 * controller loops a fixed walk or idle clip depending on whether it is moving. Its tick adds a
 * small flame puff every few ticks. It is not a PetEntity, so PetEntityFactory disables its AI and
 * gives it to PetBehaviorManager for movement.
 */
package com.norvizo.entity;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.animation.object.PlayState;
import com.geckolib.util.GeckoLibUtil;
import com.norvizo.registry.PetEntityTypes;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.allay.Allay;

public class ClientPetDragon extends Allay implements GeoEntity {
    private AnimatableInstanceCache cache;
    private int particleTick = 0;

    public ClientPetDragon(ClientLevel level) {
        // Falls back to the vanilla Allay type when the custom dragon type is unset, so
        // construction still succeeds.
        super(PetEntityTypes.NORVIZO_DRAGON != null ? PetEntityTypes.NORVIZO_DRAGON : EntityType.ALLAY, level);
        this.cache = GeckoLibUtil.createInstanceCache(this);
        setInvisible(false);
        setCustomNameVisible(true);
        setNoGravity(true);
        this.goalSelector.removeAllGoals(g -> true);
        this.targetSelector.removeAllGoals(g -> true);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>("main", 5, state -> {
            if (state.isMoving()) {
                state.setAnimation(RawAnimation.begin().thenLoop("animation.revival.baby_dragon.walk"));
            } else {
                state.setAnimation(RawAnimation.begin().thenLoop("animation.revival.baby_dragon.idle"));
            }
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        if (cache == null) cache = GeckoLibUtil.createInstanceCache(this);
        return cache;
    }

    @Override
    public void tick() {
        super.tick();
        // Counts only this entity's own ticks; it is not reset, and the modulo below handles the
        // wraparound.
        particleTick++;
        // Fires on every 15th tick, for example ticks 15, 30 and 45, and only on the client level.
        if (particleTick % 15 == 0 && this.level().isClientSide()) {
            // Each offset lies between -0.15 and 0.15 blocks around the body centre.
            double ox = (this.random.nextDouble() - 0.5) * 0.3;
            double oz = (this.random.nextDouble() - 0.5) * 0.3;
            // The flame spawns at half the bounding-box height and drifts upward at 0.02 blocks
            // per tick with no sideways speed.
            this.level().addParticle(ParticleTypes.SMALL_FLAME,
                this.getX() + ox,
                this.getY() + this.getBbHeight() * 0.5,
                this.getZ() + oz,
                0, 0.02, 0);
        }
    }
}
