/* Stand-in for the host class net.minecraft.client.renderer.entity.state.WolfRenderState: only what the mod calls. */
package net.minecraft.client.renderer.entity.state;

public class WolfRenderState extends LivingEntityRenderState {
}
