/* Stand-in for the host class com.geckolib.animation.AnimationState: only what the mod calls. */
package com.geckolib.animation;

import com.geckolib.animatable.GeoAnimatable;

public class AnimationState<T extends GeoAnimatable> {
    private final T animatable;
    private final boolean moving;
    private RawAnimation animation;

    public AnimationState(T animatable, boolean moving) {
        this.animatable = animatable;
        this.moving = moving;
    }

    public boolean isMoving() {
        return moving;
    }

    /**
     * Only kept here; GeckoLib hands it to the controller to play.
     */
    public void setAnimation(RawAnimation animation) {
        this.animation = animation;
    }
}
