/* Stand-in for the host class com.mojang.blaze3d.vertex.PoseStack: only what the mod calls. */
package com.mojang.blaze3d.vertex;

public class PoseStack {
}
