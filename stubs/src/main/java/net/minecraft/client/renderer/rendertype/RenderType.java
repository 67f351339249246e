/* Stand-in for the host class net.minecraft.client.renderer.rendertype.RenderType: only what the mod calls. */
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderType {
    private final String name;
    private final Identifier texture;

    public RenderType(String name, Identifier texture) {
        this.name = name;
        this.texture = texture;
    }

    @Override
    public String toString() {
        return name + "[" + texture + "]";
    }
}
