/* Stand-in for the host class net.minecraft.client.renderer.SubmitNodeCollector: only what the mod calls. */
package net.minecraft.client.renderer;

public interface SubmitNodeCollector {
}
