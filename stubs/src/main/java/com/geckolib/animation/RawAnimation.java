/* Stand-in for the host class com.geckolib.animation.RawAnimation: only what the mod calls. */
package com.geckolib.animation;

public class RawAnimation {
}
