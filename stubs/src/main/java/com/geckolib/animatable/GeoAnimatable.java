/* Stand-in for the host class com.geckolib.animatable.GeoAnimatable: only what the mod calls. */
package com.geckolib.animatable;

public interface GeoAnimatable {
}
