// Stand-in for Minecraft's ServerAddress: host and port parsed from "host[:port]" (default port 25565).
package net.minecraft.client.multiplayer.resolver;

public record ServerAddress(String host, int port) {
    public static final ServerAddress INVALID = new ServerAddress("server.invalid", 25565);

    public static ServerAddress parseString(String text) {
        if (text == null) return INVALID;
        String s = text.trim();
        int colon = s.lastIndexOf(':');
        if (s.startsWith("[")) {
            int end = s.indexOf(']');
            if (end < 0) return INVALID;
            String host = s.substring(1, end);
            return end + 1 < s.length() && s.charAt(end + 1) == ':' ? withPort(host, s.substring(end + 2)) : new ServerAddress(host, 25565);
        }
        if (colon >= 0 && s.indexOf(':') == colon) return withPort(s.substring(0, colon), s.substring(colon + 1));
        return s.isEmpty() ? INVALID : new ServerAddress(s.toLowerCase(java.util.Locale.ROOT), 25565);
    }

    private static ServerAddress withPort(String host, String port) {
        try {
            int p = Integer.parseInt(port);
            return host.isEmpty() || p <= 0 || p > 65535 ? INVALID : new ServerAddress(host.toLowerCase(java.util.Locale.ROOT), p);
        } catch (NumberFormatException e) {
            return INVALID;
        }
    }

    public String getHost() { return host; }
    public int getPort() { return port; }

    @Override public String toString() { return host + ":" + port; }
}
