/* Stand-in for the host class com.geckolib.animation.object.PlayState: only what the mod calls. */
package com.geckolib.animation.object;

public enum PlayState {
    CONTINUE,
    STOP
}
