/* Stand-in for the host class net.minecraft.network.codec.StreamCodec: only what the mod calls. */
package net.minecraft.network.codec;

public interface StreamCodec {
}
