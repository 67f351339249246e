/* Stand-in for the host class net.minecraft.network.codec.StreamDecoder: only what the mod calls. */
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I input);
}
