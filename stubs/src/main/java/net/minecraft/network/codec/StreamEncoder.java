/* Stand-in for the host class net.minecraft.network.codec.StreamEncoder: only what the mod calls. */
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O output, T value);
}
