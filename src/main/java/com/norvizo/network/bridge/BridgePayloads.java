/*
 * Declares the bridge channel's six custom payload types under one namespace: four
 * client-to-server and two server-to-client, each a record holding an opaque byte array. One
 * shared codec factory gives every record the same wire handling. It writes the bytes as-is and
 * reads back the whole remaining buffer, so framing comes from the packet itself, and parsing the
 * bytes is left to whoever consumes the record.
 */
package com.norvizo.network.bridge;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * CustomPacketPayload wrappers for the bridge protocol.
 */
public final class BridgePayloads {

    private BridgePayloads() {}

    /**
     * Changing the namespace or any path below renames the channel, and a server registered under
     * the old identifier would no longer match hasChannel.
     */
    public static final String NAMESPACE = "norvizo";

    // ── Types ─────────────────────────────────────────────────────────────────
    public static final CustomPacketPayload.Type<HelloC2S>       HELLO_TYPE     =
        new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath(NAMESPACE, "hello"));

    public static final CustomPacketPayload.Type<SnapshotC2S>    SNAPSHOT_TYPE  =
        new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath(NAMESPACE, "snap"));

    public static final CustomPacketPayload.Type<PositionC2S>    POSITION_TYPE  =
        new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath(NAMESPACE, "pos"));

    public static final CustomPacketPayload.Type<GoodbyeC2S>     GOODBYE_TYPE   =
        new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath(NAMESPACE, "bye"));

    // S2C
    public static final CustomPacketPayload.Type<HelloAckS2C>    HELLO_ACK_TYPE  =
        new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath(NAMESPACE, "hello_ack"));

    public static final CustomPacketPayload.Type<ViewerHintS2C>  VIEWER_HINT_TYPE =
        new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath(NAMESPACE, "vhint"));

    // ── Records ───────────────────────────────────────────────────────────────
    // We store raw bytes and parse them in the handler, keeping the StreamCodec trivial.

    public record HelloC2S(byte[] bytes) implements CustomPacketPayload {
        /**
         * Every record builds its CODEC the same way, pairing its constructor and accessor through
         * rawCodec. type() ties the record to its identifier for routing.
         */
        public static final StreamCodec<FriendlyByteBuf, HelloC2S> CODEC =
            rawCodec(HelloC2S::new, HelloC2S::bytes);
        @Override public Type<HelloC2S> type() { return HELLO_TYPE; }
    }

    public record SnapshotC2S(byte[] bytes) implements CustomPacketPayload {
        public static final StreamCodec<FriendlyByteBuf, SnapshotC2S> CODEC =
            rawCodec(SnapshotC2S::new, SnapshotC2S::bytes);
        @Override public Type<SnapshotC2S> type() { return SNAPSHOT_TYPE; }
    }

    public record PositionC2S(byte[] bytes) implements CustomPacketPayload {
        public static final StreamCodec<FriendlyByteBuf, PositionC2S> CODEC =
            rawCodec(PositionC2S::new, PositionC2S::bytes);
        @Override public Type<PositionC2S> type() { return POSITION_TYPE; }
    }

    public record GoodbyeC2S(byte[] bytes) implements CustomPacketPayload {
        public static final StreamCodec<FriendlyByteBuf, GoodbyeC2S> CODEC =
            rawCodec(GoodbyeC2S::new, GoodbyeC2S::bytes);
        @Override public Type<GoodbyeC2S> type() { return GOODBYE_TYPE; }
    }

    public record HelloAckS2C(byte[] bytes) implements CustomPacketPayload {
        public static final StreamCodec<FriendlyByteBuf, HelloAckS2C> CODEC =
            rawCodec(HelloAckS2C::new, HelloAckS2C::bytes);
        @Override public Type<HelloAckS2C> type() { return HELLO_ACK_TYPE; }
    }

    public record ViewerHintS2C(byte[] bytes) implements CustomPacketPayload {
        public static final StreamCodec<FriendlyByteBuf, ViewerHintS2C> CODEC =
            rawCodec(ViewerHintS2C::new, ViewerHintS2C::bytes);
        @Override public Type<ViewerHintS2C> type() { return VIEWER_HINT_TYPE; }
    }

    // ── Helper: raw byte array codec ──────────────────────────────────────────

    private static <T> StreamCodec<FriendlyByteBuf, T> rawCodec(
            java.util.function.Function<byte[], T> ctor,
            java.util.function.Function<T, byte[]> getter) {

        // Encoding writes the array with no length prefix, so decoding must take every readable
        // byte left in the buffer. A zero-length body, such as GOODBYE's, decodes to an empty
        // array.
        return StreamCodec.of(
            (buf, value) -> buf.writeBytes(getter.apply(value)),
            buf -> {
                byte[] arr = new byte[buf.readableBytes()];
                buf.readBytes(arr);
                return ctor.apply(arr);
            }
        );
    }
}
