/* Stand-in for the host class com.mojang.math.Axis: only what the mod calls. */
package com.mojang.math;

public class Axis {
}
