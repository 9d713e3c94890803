// Stand-in for Minecraft's EditBox: a text field with value, cursor, selection, max length, filter, responder and typing keys.
package net.minecraft.client.gui.components;

import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Edits a one-line value with cursor, selection, max length, filter and responder as the game's
 * text field does. It keeps no scroll offset and draws no border, cursor, selection or hint. It
 * handles only select-all and a few delete and cursor keys, with no clipboard copy, cut or paste
 * and no word-wise moves.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32, cursorPos, highlightPos;
    private boolean bordered = true, editable = true;
    private int textColor = 0xE0E0E0;
    private Predicate<String> filter = Objects::nonNull;
    private Consumer<String> responder;
    private Component hint;
    private BiFunction<String, Integer, FormattedCharSequence> formatter;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    public void setFormatter(BiFunction<String, Integer, FormattedCharSequence> formatter) { this.formatter = formatter; }

    public void setFilter(Predicate<String> filter) { this.filter = filter; }

    public void setHint(Component hint) { this.hint = hint; }

    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursorPos = highlightPos = value.length();
        onValueChange(value);
    }

    public String getValue() { return value; }

    public void setMaxLength(int max) {
        maxLength = max;
        if (value.length() > max) {
            value = value.substring(0, max);
            onValueChange(value);
        }
        cursorPos = Math.min(cursorPos, value.length());
        highlightPos = Math.min(highlightPos, value.length());
    }

    public void setBordered(boolean bordered) { this.bordered = bordered; }

    public void setTextColor(int color) { textColor = color; }

    private void onValueChange(String text) { if (responder != null) responder.accept(text); }

    /** Replaces the selection with the text (chat-illegal characters dropped), within max length and filter. */
    public void insertText(String text) {
        int a = Math.min(cursorPos, highlightPos), b = Math.max(cursorPos, highlightPos);
        StringBuilder ok = new StringBuilder();
        for (char c : text.toCharArray()) if (c != '\u00a7' && c >= ' ' && c != 127) ok.append(c);
        String add = ok.toString();
        int room = maxLength - value.length() + (b - a);
        if (add.length() > room) add = add.substring(0, Math.max(0, room));
        String next = value.substring(0, a) + add + value.substring(b);
        if (!filter.test(next)) return;
        value = next;
        cursorPos = highlightPos = a + add.length();
        onValueChange(value);
    }

    /** Deletes the selection, or count characters from the cursor (negative: before it). */
    private void deleteChars(int count) {
        if (cursorPos != highlightPos) { insertText(""); return; }
        int a = Math.max(0, Math.min(cursorPos, cursorPos + count)), b = Math.min(value.length(), Math.max(cursorPos, cursorPos + count));
        if (a == b) return;
        String next = value.substring(0, a) + value.substring(b);
        if (!filter.test(next)) return;
        value = next;
        cursorPos = highlightPos = a;
        onValueChange(value);
    }

    private void moveCursorTo(int pos, boolean select) {
        cursorPos = Math.max(0, Math.min(value.length(), pos));
        if (!select) highlightPos = cursorPos;
    }

    private boolean canConsumeInput() { return visible && isFocused() && editable; }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        if (!canConsumeInput()) return false;
        boolean shift = Screen.hasShiftDown();
        if (key == 65 && Screen.hasControlDown() && !shift) { cursorPos = value.length(); highlightPos = 0; return true; }
        switch (key) {
            case 259 -> deleteChars(-1);
            case 261 -> deleteChars(1);
            case 262 -> moveCursorTo(cursorPos + 1, shift);
            case 263 -> moveCursorTo(cursorPos - 1, shift);
            case 268 -> moveCursorTo(0, shift);
            case 269 -> moveCursorTo(value.length(), shift);
            default -> { return false; }
        }
        return true;
    }

    @Override
    public boolean charTyped(char c, int mods) {
        if (!canConsumeInput() || c == '\u00a7' || c < ' ' || c == 127) return false;
        insertText(Character.toString(c));
        return true;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        // The game measures a click from the first visible character of a scrolled field. With no
        // scroll offset here, it is always measured from the start of the value.
        int px = (int) Math.floor(mouseX) - getX() - (bordered ? 4 : 0);
        moveCursorTo(font.plainSubstrByWidth(value, px).length(), Screen.hasShiftDown());
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (formatter != null) g.drawString(font, formatter.apply(value, 0), getX(), getY(), textColor);
        else g.drawString(font, value, getX(), getY(), textColor);
    }
}
