/*
 * Builds bridge payload bodies by appending big-endian primitives and VarInt-prefixed UTF-8
 * strings to an in-memory buffer. Every write returns the same Writer for chaining, and
 * toByteArray returns everything written so far.
 */
package com.norvizo.network.bridge;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Tiny binary writer for bridge payloads (DataOutputStream with VarInt-prefixed
 * UTF-8 strings).
 */
public final class PacketCodec {

    private PacketCodec() {}

    // ── Writer ────────────────────────────────────────────────────────────────

    public static final class Writer {
        private final ByteArrayOutputStream baos;
        private final DataOutputStream out;

        public Writer() {
            baos = new ByteArrayOutputStream(64);
            // DataOutputStream adds no buffering over the byte stream, so toByteArray sees every
            // write without a flush.
            out = new DataOutputStream(baos);
        }

        /** MC-protocol VarInt — 7 bits per byte, continuation in MSB. */
        public Writer writeVarInt(int v) throws IOException {
            // Loops while bits above the low seven remain, and the unsigned shift lets negative
            // values finish after five bytes. Example: 300 becomes 0xAC 0x02.
            while ((v & ~0x7F) != 0) {
                out.writeByte((v & 0x7F) | 0x80);
                v >>>= 7;
            }
            out.writeByte(v);
            return this;
        }

        /** Writes a length-prefixed UTF-8 string (VarInt length); null is written as empty. */
        public Writer writeString(String s) throws IOException {
            byte[] bytes = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
            // The prefix counts UTF-8 bytes, not characters, so a character that encodes to two
            // bytes adds 2.
            writeVarInt(bytes.length);
            out.write(bytes);
            return this;
        }

        public Writer writeBool(boolean v) throws IOException {
            out.writeBoolean(v);
            return this;
        }

        public Writer writeInt(int v) throws IOException {
            out.writeInt(v);
            return this;
        }

        public Writer writeFloat(float v) throws IOException {
            out.writeFloat(v);
            return this;
        }

        public Writer writeDouble(double v) throws IOException {
            out.writeDouble(v);
            return this;
        }

        /** Writes a count-prefixed string→string map. */
        public Writer writeStringMap(Map<String, String> m) throws IOException {
            // A null map writes the same zero count as an empty one. Entries follow the map's
            // iteration order.
            if (m == null) { writeVarInt(0); return this; }
            writeVarInt(m.size());
            for (Map.Entry<String, String> e : m.entrySet()) {
                writeString(e.getKey());
                writeString(e.getValue());
            }
            return this;
        }

        public byte[] toByteArray() {
            // Returns a copy, so later writes do not change an array already handed out.
            return baos.toByteArray();
        }
    }

}
