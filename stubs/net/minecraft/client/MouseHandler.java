// Stand-in for Minecraft's MouseHandler: cursor position and button/scroll input routed like the real one.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos, ypos;
    private int activeButton = -1;

    public MouseHandler(Minecraft minecraft) { this.minecraft = minecraft; }

    public double xpos() { return xpos; }
    public double ypos() { return ypos; }

    double guiX() { return xpos * minecraft.getWindow().getGuiScaledWidth() / minecraft.getWindow().getScreenWidth(); }
    double guiY() { return ypos * minecraft.getWindow().getGuiScaledHeight() / minecraft.getWindow().getScreenHeight(); }

    /** GLFW cursor callback, window pixels. */
    public void onMove(long window, double x, double y) {
        double dx = (x - xpos) * minecraft.getWindow().getGuiScaledWidth() / minecraft.getWindow().getScreenWidth();
        double dy = (y - ypos) * minecraft.getWindow().getGuiScaledHeight() / minecraft.getWindow().getScreenHeight();
        xpos = x;
        ypos = y;
        if (minecraft.screen != null && activeButton != -1) minecraft.screen.mouseDragged(guiX(), guiY(), activeButton, dx, dy);
    }

    /** GLFW button callback: action 1 = press, 0 = release. */
    public void onPress(long window, int button, int action, int modifiers) {
        boolean press = action == 1;
        activeButton = press ? button : -1;
        if (press) org.lwjgl.glfw.GLFW.BUTTONS.add(button);
        else org.lwjgl.glfw.GLFW.BUTTONS.remove(button);
        var screen = minecraft.screen;
        if (screen != null) {
            // Unlike the game, no ScreenEvent.MouseButtonPressed or MouseButtonReleased events are
            // posted around these calls.
            if (press) screen.mouseClicked(guiX(), guiY(), button);
            else screen.mouseReleased(guiX(), guiY(), button);
            return;
        }
        InputConstants.Key key = InputConstants.Type.MOUSE.getOrCreate(button);
        KeyMapping.set(key, press);
        if (press) KeyMapping.click(key);
    }

    /** GLFW scroll callback: on a screen it posts ScreenEvent.MouseScrolled.Pre first; in game it scrolls the hotbar. */
    public void onScroll(long window, double xOffset, double yOffset) {
        var screen = minecraft.screen;
        if (screen != null) {
            if (NeoForge.EVENT_BUS.post(new ScreenEvent.MouseScrolled.Pre(screen, guiX(), guiY(), xOffset, yOffset)).isCanceled()) return;
            screen.mouseScrolled(guiX(), guiY(), xOffset, yOffset);
        } else if (minecraft.player != null && yOffset != 0) {
            // InputEvent.MouseScrollingEvent is not posted here, unlike the game. Wrapping
            // example: slot 0 scrolled up (yOffset 1) gives floorMod(-1, 9) = 8.
            minecraft.selectHotbarSlot(Math.floorMod(minecraft.player.getInventory().selected - (int) Math.signum(yOffset), 9));
        }
    }
}
