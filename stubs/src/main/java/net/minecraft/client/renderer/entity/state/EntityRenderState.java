/* Stand-in for the host class net.minecraft.client.renderer.entity.state.EntityRenderState: only what the mod calls. */
package net.minecraft.client.renderer.entity.state;

public class EntityRenderState {
}
