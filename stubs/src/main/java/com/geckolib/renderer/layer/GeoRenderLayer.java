/* Stand-in for the host class com.geckolib.renderer.layer.GeoRenderLayer: only what the mod calls. */
package com.geckolib.renderer.layer;

public class GeoRenderLayer {
}
