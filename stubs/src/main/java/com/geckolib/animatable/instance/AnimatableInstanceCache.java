/* Stand-in for the host class com.geckolib.animatable.instance.AnimatableInstanceCache: only what the mod calls. */
package com.geckolib.animatable.instance;

public class AnimatableInstanceCache {
}
