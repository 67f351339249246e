/*
 * Maps cosmetic ids to bones that spin at a fixed rate, and turns wall-clock time into each bone's
 * current angle. Callers look up a cosmetic's spins by id, then ask for each spin's angle every
 * frame.
 */
package com.norvizo.render;

import java.util.HashMap;
import java.util.Map;

public final class CosmeticAnimator {

    private CosmeticAnimator() {}

    public enum Axis { X, Y, Z }

    public record BoneSpin(String boneName, Axis axis, float degPerSec) {}

    private static final Map<String, BoneSpin[]> SPECS = new HashMap<>();

    static {
        SPECS.put("storm_halo", new BoneSpin[] {
            new BoneSpin("halo", Axis.Y, -20f),
            new BoneSpin("halo2", Axis.Y, 360f)
        });
        SPECS.put("clockwork_collar", new BoneSpin[] {
            new BoneSpin("gear", Axis.Z, 45f)
        });
        SPECS.put("propeller_pack", new BoneSpin[] {
            new BoneSpin("main_propeler", Axis.Y, -500f)
        });
    }

    /**
     * Returns null for an id with no entry.
     */
    public static BoneSpin[] getSpinsFor(String cosmeticId) {
        return SPECS.get(cosmeticId);
    }

    public static float currentAngle(BoneSpin spin) {
        // Wall-clock time wrapped to a 360 s cycle so the float stays precise
        float seconds = (System.currentTimeMillis() % 360_000L) / 1000.0f;
        // Worked example: 360 deg/s at 1.5 s gives 540 % 360 = 180. Negative rates give angles in
        // (-360, 0], because Java's % keeps the dividend's sign.
        return (spin.degPerSec() * seconds) % 360f;
    }
}
