package com.norvizo.compat;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

// Render helpers that wrap the platform's render type factories.
public final class RenderCompat {
    private RenderCompat() {}

    public static RenderType entityCutout(Identifier texture) {
        return RenderTypes.entityCutout(texture);
    }
}
