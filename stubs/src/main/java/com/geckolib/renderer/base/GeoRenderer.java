/* Stand-in for the host class com.geckolib.renderer.base.GeoRenderer: only what the mod calls. */
package com.geckolib.renderer.base;

public interface GeoRenderer {
}
