/* Stand-in for the host class com.mojang.blaze3d.platform.InputConstants: only what the mod calls (GLFW key codes). */
package com.mojang.blaze3d.platform;

public class InputConstants {
    public static final int KEY_J = 74;
    public static final int KEY_K = 75;
    public static final int KEY_O = 79;
    public static final int KEY_Y = 89;
    public static final int KEY_SEMICOLON = 59;

    public enum Type {
        KEYSYM
    }
}
