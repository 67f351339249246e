/* Stand-in for the host class net.minecraft.network.FriendlyByteBuf: only what the mod calls.
 * A growable byte buffer with a read and a write position. */
package net.minecraft.network;

import java.util.Arrays;

public class FriendlyByteBuf {
    private byte[] data = new byte[64];
    private int readIndex;
    private int writeIndex;

    public FriendlyByteBuf writeBytes(byte[] bytes) {
        if (writeIndex + bytes.length > data.length) {
            data = Arrays.copyOf(data, Math.max(data.length * 2, writeIndex + bytes.length));
        }
        System.arraycopy(bytes, 0, data, writeIndex, bytes.length);
        writeIndex += bytes.length;
        return this;
    }

    public int readableBytes() {
        return writeIndex - readIndex;
    }

    public FriendlyByteBuf readBytes(byte[] dest) {
        if (dest.length > readableBytes()) {
            throw new IndexOutOfBoundsException("need " + dest.length + " bytes, " + readableBytes() + " readable");
        }
        System.arraycopy(data, readIndex, dest, 0, dest.length);
        readIndex += dest.length;
        return this;
    }
}
