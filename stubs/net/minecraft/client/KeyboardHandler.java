// Stand-in for Minecraft's KeyboardHandler: clipboard text and key/char input routed like the real one.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyboardHandler {
    private final Minecraft minecraft;
    private String clipboard = "";

    public KeyboardHandler(Minecraft minecraft) { this.minecraft = minecraft; }

    public String getClipboard() { return clipboard; }
    public void setClipboard(String text) { clipboard = text; }

    /** GLFW key callback: action 1 = press, 0 = release, 2 = repeat. An open screen gets the key; else key bindings do. */
    public void keyPress(long window, int key, int scanCode, int action, int modifiers) {
        if (action == 0) InputConstants.DOWN.remove(key); else InputConstants.DOWN.add(key);
        InputConstants.Key k = InputConstants.getKey(key, scanCode);
        var screen = minecraft.screen;
        if (screen != null) {
            if (action != 0) screen.keyPressed(key, scanCode, modifiers);
            else KeyMapping.set(k, false);
            return;
        }
        KeyMapping.set(k, action != 0);
        if (action == 1) KeyMapping.click(k);
    }

    /** GLFW char callback: typed text goes to the open screen. */
    public void charTyped(long window, int codePoint, int modifiers) {
        if (minecraft.screen != null) for (char c : Character.toChars(codePoint)) minecraft.screen.charTyped(c, modifiers);
    }
}
