/* Stand-in for the host class com.geckolib.renderer.GeoEntityRenderer: only what the mod calls. */
package com.geckolib.renderer;

public class GeoEntityRenderer {
}
