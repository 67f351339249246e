/* Stand-in for the host class com.geckolib.animatable.GeoEntity: only what the mod calls. */
package com.geckolib.animatable;

public interface GeoEntity extends GeoAnimatable {
}
