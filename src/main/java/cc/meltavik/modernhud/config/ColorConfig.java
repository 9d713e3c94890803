package cc.meltavik.modernhud.config;

/**
 * Helpers for converting between packed RGB ints and hex strings.
 * Format is bare 6-char {@code RRGGBB} (uppercase).
 */
public final class ColorConfig {
    private ColorConfig() {}

    /** Pack a 24-bit RGB int as a 6-char uppercase hex string without leading '#'. */
    public static String toHex(int rgb) {
        // Alpha bits are dropped: 0xFF123456 becomes "123456".
        return String.format("%06X", rgb & 0xFFFFFF);
    }

    /**
     * Parse a hex colour string back into a packed RGB int.
     * Accepts {@code RRGGBB}, {@code #RRGGBB} or {@code 0xRRGGBB}.
     * Returns {@code fallback} when the input is blank/invalid.
     */
    public static int fromHex(String s, int fallback) {
        if (s == null) return fallback;
        s = s.trim();
        if (s.startsWith("#")) s = s.substring(1);
        else if (s.startsWith("0x") || s.startsWith("0X")) s = s.substring(2);
        // The six-digit limit keeps parseInt inside int range. Shorter input is left-padded, so
        // "abc" gives 0x000ABC.
        if (s.isEmpty() || s.length() > 6 || !s.matches("[0-9a-fA-F]+")) return fallback;
        try {
            return Integer.parseInt(s, 16) & 0xFFFFFF;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
