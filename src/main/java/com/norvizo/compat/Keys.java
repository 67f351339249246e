/*
 * Holds GLFW integer key codes and the keyboard input type under readable names, so input handlers
 * can compare raw codes without magic numbers. toChar turns a letter or digit code into its
 * display character using the contiguous code ranges.
 */
package com.norvizo.compat;

import com.mojang.blaze3d.platform.InputConstants;

/**
 * GLFW key code constants.
 */
public final class Keys {

    private Keys() {}

    /**
     * Input type for keyboard keys identified by key symbol.
     */
    public static final InputConstants.Type KEYBOARD = InputConstants.Type.KEYSYM;

    public static final int ESCAPE     = 256;
    public static final int ENTER      = 257; // GLFW_KEY_ENTER
    public static final int BACKSPACE  = 259;
    public static final int SPACE      = 32;
    public static final int TAB        = 258;
    public static final int UP         = 265;
    public static final int DOWN       = 264;
    public static final int LEFT       = 263;
    public static final int RIGHT      = 262;

    public static final int A          = 65;  // GLFW_KEY_A..Z contiguous from 65
    public static final int Z          = 90;
    public static final int NUM_0      = 48;
    public static final int NUM_9      = 57;

    /**
     * These digit codes fall inside the NUM_0..NUM_9 range, so toChar maps them as well.
     */
    public static final int NUM_1      = 49;
    public static final int NUM_2      = 50;
    public static final int NUM_3      = 51;
    public static final int NUM_4      = 52;
    public static final int J          = 74;
    public static final int K          = 75;
    public static final int O          = 79;
    public static final int V          = 86;
    public static final int Y          = 89;

    public static final int SEMICOLON  = 59;
    public static final int BACKSLASH  = 92;
    public static final int PERIOD     = 46;

    /**
     * GLFW modifiers arrive as a bitmask, so this flag is tested with a bitwise AND against the
     * modifier value, not with equality.
     */
    public static final int MOD_CONTROL = 2; // GLFW_MOD_CONTROL

    /** Translate a letter/digit key code into its printable char, or '\0'. */
    public static char toChar(int key) {
        // The letter offset is added to 'A', e.g. code 67 gives 'C'. Digits use the same step,
        // e.g. 52 gives '4'. Every other code, lowercase included, gives '\0'.
        if (key >= A && key <= Z) return (char) ('A' + (key - A));
        if (key >= NUM_0 && key <= NUM_9) return (char) ('0' + (key - NUM_0));
        return '\0';
    }
}
