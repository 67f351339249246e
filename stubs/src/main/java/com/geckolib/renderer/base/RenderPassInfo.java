/* Stand-in for the host class com.geckolib.renderer.base.RenderPassInfo: only what the mod calls. */
package com.geckolib.renderer.base;

public class RenderPassInfo {
}
