/* Stand-in for the host class com.geckolib.animatable.manager.AnimatableManager: only what the mod calls. */
package com.geckolib.animatable.manager;

public interface AnimatableManager {
}
