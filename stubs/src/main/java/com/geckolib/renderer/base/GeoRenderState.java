/* Stand-in for the host class com.geckolib.renderer.base.GeoRenderState: only what the mod calls. */
package com.geckolib.renderer.base;

public interface GeoRenderState {
}
