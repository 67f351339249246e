/*
 * Holds fixed build identifiers for the mod as string constants: the mod version, the full build
 * string, and its timestamp part.
 */
package com.norvizo;

/**
 * Build identifiers of the running jar.
 */
public final class BuildInfo {

    /** Semantic mod version. */
    public static final String VERSION = "0.6.0-26.1.2-neoforge";

    /** Full human-readable build identifier. */
    public static final String BUILD = "0.6.0-26.1.2-neoforge+20260521.1453";

    /** Just the timestamp portion (yyyyMMdd.HHmm). */
    public static final String BUILD_TIME = "20260521.1453";

    private BuildInfo() {}
}
