package com.norvizo.network.bridge;

/**
 * Bridge protocol constants.
 */
public final class BridgeProtocol {

    private BridgeProtocol() {}

    /** Increment when the wire format changes in a breaking way. */
    public static final int PROTOCOL_VERSION = 2;

    /** Used in hello so a compatible server can detect us. */
    public static final String MOD_VERSION = "0.5.3";
}
