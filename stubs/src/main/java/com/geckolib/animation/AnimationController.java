/* Stand-in for the host class com.geckolib.animation.AnimationController: only what the mod calls. */
package com.geckolib.animation;

public class AnimationController {
}
