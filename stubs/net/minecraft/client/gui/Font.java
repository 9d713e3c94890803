// Stand-in for Minecraft's Font: real text measuring (6 px per char, lineHeight 9); drawing is GuiGraphics' no-op.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.StringSplitter;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;
    private final StringSplitter splitter = new StringSplitter(this);

    /** Width of a plain string; a section sign and the code after it take no room. */
    public int width(String text) {
        if (text == null) return 0;
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length()) { i++; continue; }
            if (Character.isLowSurrogate(c)) continue;
            w += CHAR_WIDTH;
        }
        return w;
    }

    public int width(FormattedText text) { return text == null ? 0 : width(text.getString()); }

    public int width(FormattedCharSequence text) { return width(plain(text)); }

    /** The characters of a sequence as a String. */
    public static String plain(FormattedCharSequence seq) {
        StringBuilder sb = new StringBuilder();
        if (seq != null) seq.accept((pos, style, cp) -> { sb.appendCodePoint(cp); return true; });
        return sb.toString();
    }

    /** Wraps the text to maxWidth keeping each character's style (a Component's styles come from its visual order text). */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<Integer> cps = new ArrayList<>();
        List<Style> styles = new ArrayList<>();
        if (text instanceof Component c) c.getVisualOrderText().accept((pos, st, cp) -> { cps.add(cp); styles.add(st); return true; });
        else text.getString().codePoints().forEach(cp -> { cps.add(cp); styles.add(Style.EMPTY); });
        int[] arr = cps.stream().mapToInt(Integer::intValue).toArray();
        List<FormattedCharSequence> out = new ArrayList<>();
        for (int[] r : StringSplitter.lineRanges(arr, maxWidth)) {
            out.add(sink -> {
                for (int i = r[0]; i < r[1]; i++) if (!sink.accept(i - r[0], styles.get(i), arr[i])) return false;
                return true;
            });
        }
        return out;
    }

    /** Longest start of the text that fits in maxWidth. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int end = 0, w = 0;
        while (end < text.length()) {
            char c = text.charAt(end);
            int step = c == '\u00a7' && end + 1 < text.length() ? 2 : Character.charCount(text.codePointAt(end));
            int cw = c == '\u00a7' && step == 2 ? 0 : CHAR_WIDTH;
            if (w + cw > maxWidth) break;
            w += cw;
            end += step;
        }
        return text.substring(0, end);
    }

    public StringSplitter getSplitter() { return splitter; }
}
