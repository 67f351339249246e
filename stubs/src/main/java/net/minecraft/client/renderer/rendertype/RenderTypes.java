/* Stand-in for the host class net.minecraft.client.renderer.rendertype.RenderTypes: only what the mod calls. */
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public class RenderTypes {
    public static RenderType entityCutout(Identifier texture) {
        return new RenderType("entity_cutout", texture);
    }
}
