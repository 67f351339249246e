/*
 * Turns a connection into a stable text key naming the server, and can hash that key to hex
 * SHA-256. derive picks the route: LAN worlds use the hashed seed; otherwise it tries a resolved
 * socket address, then an address string holding an IP literal, then the address the user typed.
 * All routes share splitHostPort, parsePort and normalizeHost, so the same server written
 * differently ends up as one key, whether it has brackets, upper case or a missing default port.
 */
package com.norvizo.multiplayer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Locale;

/**
 * Canonical server identity derivation.
 *
 * <h2>Canonical formats</h2>
 * <ul>
 *   <li>{@code lan:<seed>} — LAN/singleplayer worlds, keyed by hashed seed.</li>
 *   <li>{@code srv:<host>:<port>} — host lowercased; IP literals in canonical
 *       form, IPv6 bare (no brackets, no zone-id).</li>
 *   <li>null — no stable key could be derived.</li>
 * </ul>
 */
final class ServerKey {

    /**
     * Port assumed when a typed address omits one.
     */
    private static final int DEFAULT_PORT = 25565;

    private ServerKey() {}

    /** Physical-connection derivation. LAN ignores the address and keys on
     *  the seed. */
    static String derive(boolean lanWorld, Long hashedSeed,
                         SocketAddress remote, String typedAddress) {
        if (lanWorld) {
            // A LAN world without a seed yields null rather than falling back to the address.
            return hashedSeed == null ? null : forLanWorld(hashedSeed);
        }
        // Prefer the socket identity over the typed address; fall back to the
        // typed address when the socket yields no key.
        if (remote instanceof InetSocketAddress inet) {
            String key = forSocket(inet);
            if (key != null) return key;
        } else if (remote != null) {
            // Non-inet addresses are parsed from their toString text, which must contain an IP
            // literal and a port to give a key.
            String key = forAddressString(remote.toString());
            if (key != null) return key;
        }
        return forTypedAddress(typedAddress);
    }

    /** Singleplayer/LAN identity: {@code lan:<seed>}. */
    static String forLanWorld(long hashedSeed) {
        return "lan:" + hashedSeed;
    }

    /**
     * Canonical multiplayer key from a socket address. Returns null when there
     * is no port. Unresolved addresses fall back to typed-address derivation
     * of {@code host:port}.
     */
    static String forSocket(InetSocketAddress addr) {
        // A port of 0 yields no key.
        if (addr == null || addr.getPort() <= 0) return null;
        var inetAddr = addr.getAddress();
        if (inetAddr == null) {
            // Hostname-only socket: fall back to typed-address derivation; a bare IPv6 host is
            // bracketed so that its port stays apart.
            String host = addr.getHostString();
            return forTypedAddress((host.indexOf(':') >= 0 ? "[" + host + "]" : host) + ":" + addr.getPort());
        }
        return "srv:" + ipString(inetAddr) + ":" + addr.getPort();
    }

    /** String form for contexts without a live InetSocketAddress — only
     *  yields a key when the string carries an IP literal and a port. */
    static String forAddressString(String s) {
        if (s == null) return null;
        s = s.trim();
        // Strip an optional "host/" prefix.
        int slash = s.lastIndexOf('/');
        if (slash >= 0) s = s.substring(slash + 1);
        String[] hostPort = splitHostPort(s);
        // Requiring hostPort[1] — a bare IP with no port isn't a key.
        if (hostPort == null || hostPort[1] == null || !isIpLiteral(hostPort[0])) return null;
        int port = parsePort(hostPort[1]);
        if (port <= 0) return null;
        return "srv:" + normalizeHost(hostPort[0]) + ":" + port;
    }

    /**
     * User-typed address identity, without DNS. Accepts {@code "host"},
     * {@code "host:port"}, {@code "[v6]:port"}, {@code "play.host:port"}
     * (the {@code play.} prefix is dropped). A missing port canonicalizes to
     * 25565 so {@code mc.example.com} and {@code mc.example.com:25565} share
     * one key. Returns null for malformed input.
     */
    static String forTypedAddress(String typed) {
        if (typed == null) return null;
        String s = typed.trim().toLowerCase(Locale.ROOT);
        // The text is already lowercased, so for example PLAY.Abc:25566 becomes abc:25566 and
        // gives srv:abc:25566.
        if (s.startsWith("play.")) s = s.substring(5);
        String[] hostPort = splitHostPort(s);
        if (hostPort == null) return null;
        int port;
        if (hostPort[1] == null) port = DEFAULT_PORT;
        else {
            port = parsePort(hostPort[1]);
            if (port <= 0) return null;
        }
        return "srv:" + normalizeHost(hostPort[0]) + ":" + port;
    }

    /**
     * Hex-encoded SHA-256 of {@code serverKey}. Returns null for null or blank
     * input, or if hashing fails.
     */
    static String hash(String serverKey) {
        if (serverKey == null || serverKey.isBlank()) return null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] digest = md.digest(serverKey.getBytes(StandardCharsets.UTF_8));
            // Gives 64 lowercase hex characters for the 32-byte digest.
            return HexFormat.of().formatHex(digest);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Splits {@code host[:port]} into {@code [host, port|null]}. IPv6 must be
     * bracketed to carry a port: an unbracketed host with several colons is
     * taken whole as the host, with no port.
     */
    private static String[] splitHostPort(String s) {
        String host, port = null;
        if (s.startsWith("[")) {
            int close = s.indexOf(']');
            if (close < 0) return null;
            host = s.substring(1, close);
            String rest = s.substring(close + 1);
            // A closing bracket followed by nothing gives a bracketed host with no port.
            if (rest.startsWith(":")) port = rest.substring(1);
            else if (!rest.isEmpty()) return null; // "[v6]garbage"
        } else {
            int colon = s.lastIndexOf(':');
            // Exactly one colon means host:port; ::1 has several colons, so it falls to the branch
            // below and stays whole.
            if (colon >= 0 && s.indexOf(':') == colon) {
                host = s.substring(0, colon);
                port = s.substring(colon + 1);
            } else {
                host = s; // bare host or bare IPv6 (zero or multiple colons)
            }
        }
        // A blank host, such as from :25565 or [], rejects the whole address.
        return host.isBlank() ? null : new String[] {host, port};
    }

    private static int parsePort(String s) {
        try {
            int p = Integer.parseInt(s);
            // Accepts 1 to 65535. Anything else, including non-numeric or overflowing text, gives
            // −1, which callers treat as invalid.
            return (p > 0 && p <= 0xFFFF) ? p : -1;
        } catch (NumberFormatException ignored) {
            return -1;
        }
    }

    /**
     * Host is an IP literal if it's IPv6 (contains ':') or IPv4 dotted-quad.
     */
    private static boolean isIpLiteral(String host) {
        // The dotted-quad pattern checks shape only, not octet range.
        return host.indexOf(':') >= 0 || host.matches("\\d{1,3}(\\.\\d{1,3}){3}");
    }

    /** Lowercase, strip IPv6 zone-id, parse to canonical InetAddress form.
     *  Keeps hostnames as-is (lowercased). */
    private static String normalizeHost(String host) {
        String h = host.toLowerCase(Locale.ROOT);
        if (!isIpLiteral(h)) return h;
        int zone = h.indexOf('%');
        if (zone >= 0) h = h.substring(0, zone);
        try {
            // For a valid literal, getByName only parses it, and ipString renders the result, so
            // v4-mapped and long v6 forms collapse to one text. If parsing fails, the lowercased,
            // zone-stripped text is used as is.
            return ipString(InetAddress.getByName(h));
        } catch (Exception ignored) {}
        return h;
    }

    /**
     * Canonical IP text: dotted-quad for v4 and v4-mapped addresses, the JDK's
     * text form for v6, lowercased and always without zone-id.
     */
    private static String ipString(InetAddress a) {
        // getHostAddress on a v6 address can append a scope, which is cut off at '%'.
        String s = unmap(a).getHostAddress().toLowerCase(Locale.ROOT);
        int zone = s.indexOf('%');
        return zone >= 0 ? s.substring(0, zone) : s;
    }

    /** ::ffff:a.b.c.d → InetAddress(a.b.c.d). No-op for real v6 and v4. */
    private static InetAddress unmap(InetAddress a) {
        byte[] b = a.getAddress();
        // Only a 16-byte address with ten zero bytes followed by two 0xFF bytes is v4-mapped; its
        // last four bytes become the IPv4 address.
        if (b.length != 16) return a;
        for (int i = 0; i < 10; i++) if (b[i] != 0) return a;
        if ((b[10] & 0xFF) != 0xFF || (b[11] & 0xFF) != 0xFF) return a;
        try { return InetAddress.getByAddress(new byte[]{b[12], b[13], b[14], b[15]}); }
        catch (Exception ignored) { return a; }
    }

}
