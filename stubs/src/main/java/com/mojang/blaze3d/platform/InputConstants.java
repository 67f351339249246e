/* Stand-in for the host class com.mojang.blaze3d.platform.InputConstants: only what the mod calls. */
package com.mojang.blaze3d.platform;

public class InputConstants {
}
