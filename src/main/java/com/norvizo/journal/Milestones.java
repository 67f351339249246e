/*
 * Detects when a rising counter passes a multiple of a fixed step and reports one threshold per
 * change.
 */
package com.norvizo.journal;

/**
 * Crossing-based milestone math: fires when a counter reaches past a threshold.
 */
public final class Milestones {
    private Milestones() {}

    /**
     * The highest multiple of {@code step} newly crossed going from {@code prev} to
     * {@code now}, or -1. Returns the highest, not the first, so a single jump over
     * several thresholds yields one value.
     */
    public static int crossedUpward(int prev, int now, int step) {
        if (step <= 0 || now <= prev) {
            return -1;
        }
        // Integer division floors to a multiple. With prev 95, now 230 and step 100 the result is
        // 200. With prev 200 and now 250 the multiple is 200, which is not above prev, so the
        // result is -1. Zero or negative multiples never count.
        int highest = (now / step) * step;
        if (highest <= 0 || highest <= prev) {
            return -1;
        }
        return highest;
    }
}
