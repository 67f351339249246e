/* Stand-in for the host class net.minecraft.client.renderer.entity.state.SlimeRenderState: only what the mod calls. */
package net.minecraft.client.renderer.entity.state;

public class SlimeRenderState extends LivingEntityRenderState {
}
