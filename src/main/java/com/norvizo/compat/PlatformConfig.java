package com.norvizo.compat;

import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;

// Thin facade over FMLPaths for config-dir resolution.
public final class PlatformConfig {
    private PlatformConfig() {}

    public static Path configDir() {
        return FMLPaths.CONFIGDIR.get();
    }
}
