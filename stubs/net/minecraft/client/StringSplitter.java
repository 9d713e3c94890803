// Stand-in for Minecraft's StringSplitter: greedy word wrap measured with the Font.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class StringSplitter {
    private final Font font;

    public StringSplitter(Font font) { this.font = font; }

    /** Style of the character under x pixels from the start, or null past the end. */
    public Style componentStyleAtWidth(FormattedCharSequence seq, int x) {
        Style[] hit = {null};
        int[] w = {0};
        seq.accept((pos, style, cp) -> {
            w[0] += font.width(Character.toString(cp));
            if (w[0] > x) { hit[0] = style; return false; }
            return true;
        });
        return hit[0];
    }

    public List<FormattedText> splitLines(FormattedText text, int maxWidth, Style style) {
        return splitLines(text.getString(), maxWidth, style);
    }

    public List<FormattedText> splitLines(String text, int maxWidth, Style style) {
        int[] cps = text.codePoints().toArray();
        List<FormattedText> out = new ArrayList<>();
        for (int[] r : lineRanges(cps, maxWidth)) out.add(FormattedText.of(new String(cps, r[0], r[1] - r[0])));
        return out;
    }

    /**
     * Stand-in helper: lines as [start, end) code point ranges. Breaks at newlines, else at the last space that
     * fits (the space is dropped), else inside the word; a section sign and its code take no width.
     */
    public static List<int[]> lineRanges(int[] cps, int maxWidth) {
        int n = cps.length;
        int[] cw = new int[n];
        for (int i = 0; i < n; i++) {
            if (cps[i] == '\u00a7' && i + 1 < n) i++;
            else cw[i] = Font.CHAR_WIDTH;
        }
        List<int[]> out = new ArrayList<>();
        int start = 0;
        while (true) {
            int e = start, w = 0;
            while (e < n && cps[e] != '\n' && w + cw[e] <= maxWidth) w += cw[e++];
            if (e >= n) { out.add(new int[]{start, n}); return out; }
            if (cps[e] == '\n') { out.add(new int[]{start, e}); start = e + 1; continue; }
            int sp = e;
            while (sp > start && cps[sp] != ' ') sp--;
            if (sp > start) { out.add(new int[]{start, sp}); start = sp + 1; }
            else if (e == start) { out.add(new int[]{start, start + 1}); start++; }
            else { out.add(new int[]{start, e}); start = e; }
        }
    }
}
