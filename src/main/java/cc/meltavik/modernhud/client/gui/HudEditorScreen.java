/*
 * Lets the player drag HUD elements to new positions on a grid, with the hit/break feedback icon
 * as the only draggable element. init reads the current position from HudConfig into a Handle. A
 * left click picks the topmost Handle under the cursor and records where it was grabbed. Each drag
 * step moves that Handle, keeps it on screen, and writes the position straight back through the
 * Handle's callback. Releasing the mouse ends the drag, and closing the screen saves the config to
 * disk.
 */
package cc.meltavik.modernhud.client.gui;

import cc.meltavik.modernhud.client.compat.TaczCompat;
import cc.meltavik.modernhud.config.HudConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Edit HUD component positions by dragging them with the mouse.
 *
 * <p>Currently covers the hit/break feedback icon; dragging it stores the new
 * position through {@link HudConfig#setFeedbackPosition}. The config is saved
 * when the screen closes.
 */
public final class HudEditorScreen extends Screen {

    /**
     * Kept in draw order, so hit-testing walks it backwards and the last one drawn wins. It is
     * cleared at the start of init so a repeated init does not duplicate handles.
     */
    private final List<Handle> handles = new ArrayList<>();
    /**
     * The handle grabbed by a left click, or null when nothing is being dragged.
     */
    private Handle dragging;
    /**
     * Offset from the handle's top-left corner to the grab point, so the corner does not jump to
     * the cursor; a handle at x=100 clicked at 110 gives dragDX=10, and dragging to 150 puts it at
     * 140.
     */
    private int dragDX, dragDY;

    public HudEditorScreen() {
        super(Component.translatable("screen.modernhud.editor"));
    }

    @Override
    protected void init() {
        handles.clear();

        // Hit/break feedback icon; grab area is at least 16x16 so it stays clickable.
        int iw = Math.max(16, HudConfig.feedbackIconWidth);
        // Only the grab box is enlarged; an 8-pixel-tall icon gets a 16-pixel box, while the real
        // icon height is still what the Y conversions receive.
        int ih = Math.max(16, HudConfig.feedbackIconHeight);
        int curX = HudConfig.feedbackOffsetX;
        int curY = resolveY(HudConfig.feedbackOffsetY, HudConfig.feedbackIconHeight);
        // The callback updates HudConfig on every drag step; nothing reaches disk until onClose.
        handles.add(new Handle("Hit / Break Icon", iw, ih, curX, curY,
                (x, y) -> HudConfig.setFeedbackPosition(x, screenToStoredY(y, HudConfig.feedbackIconHeight))));
    }

    /** Resolve a stored feedbackOffsetY into a screen pixel Y. */
    private int resolveY(int stored, int iconH) {
        // Returns the stored value unchanged, so a stored offset and a screen Y are the same
        // number.
        return stored;
    }

    /** Map a screen pixel Y back into a storable {@code feedbackOffsetY}. */
    private int screenToStoredY(int screenY, int iconH) {
        return screenY;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Only the left button starts a drag; other buttons and misses fall through to Screen.
        if (button == 0) {
            for (int i = handles.size() - 1; i >= 0; i--) {
                Handle h = handles.get(i);
                if (h.contains(mx, my)) {
                    dragging = h;
                    // Casting truncates the fractional mouse coordinates before taking the offset.
                    dragDX = (int) mx - h.x;
                    dragDY = (int) my - h.y;
                    return true;
                }
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (dragging != null) {
            // Clamp so the icon never leaves the screen.
            int nx = Math.max(0, Math.min(width - dragging.w, (int) mx - dragDX));
            // Clamping to at most size minus the handle, then at least 0: with width 320 and w 16,
            // a wanted x of 390 becomes 304; a handle larger than the screen ends up at 0.
            int ny = Math.max(0, Math.min(height - dragging.h, (int) my - dragDY));
            dragging.x = nx;
            dragging.y = ny;
            dragging.apply.accept(nx, ny);
            return true;
        }
        return super.mouseDragged(mx, my, button, dx, dy);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        // Releasing any button ends the drag.
        dragging = null;
        return super.mouseReleased(mx, my, button);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partial) {
        this.renderBackground(g, mx, my, partial);

        // Light grid so elements line up nicely.
        final int GRID = 0x18FFFFFF;
        // Lines every 20 pixels, each 1 pixel wide, in mostly transparent white.
        for (int gx = 0; gx < width; gx += 20) g.fill(gx, 0, gx + 1, height, GRID);
        for (int gy = 0; gy < height; gy += 20) g.fill(0, gy, width, gy + 1, GRID);

        // The title and hint lines sit at fixed Y values 8, 20, 31 and 42, which stacks them
        // without overlap.
        g.drawCenteredString(font, Component.translatable("screen.modernhud.editor").getString(),
                width / 2, 8, 0xFFFFFFFF);
        g.drawCenteredString(font, Component.translatable("screen.modernhud.editor_hint").getString(),
                width / 2, 20, 0xFFB0B6BC);
        g.drawCenteredString(font, Component.translatable("screen.modernhud.editor_player_hint").getString(),
                width / 2, 31, 0xFF6E7580);
        // Extra hint only shown when TaCZ is loaded.
        if (TaczCompat.loaded()) {
            g.drawCenteredString(font,
                    Component.translatable("screen.modernhud.editor_weapon_hint").getString(),
                    width / 2, 42, 0xFF6E7580);
        }

        for (Handle h : handles) {
            // A handle being dragged stays highlighted even if the cursor has moved off it, which
            // clamping can cause at the screen edges.
            boolean hot = h.contains(mx, my) || h == dragging;
            int border = hot ? 0xFF54ABE8 : 0x88FFFFFF;
            int fill   = hot ? 0x3354ABE8 : 0x22000000;
            // Draws the translucent body, then four 1-pixel edges inside the handle's bounds.
            g.fill(h.x, h.y, h.x + h.w, h.y + h.h, fill);
            g.fill(h.x, h.y, h.x + h.w, h.y + 1, border);
            g.fill(h.x, h.y + h.h - 1, h.x + h.w, h.y + h.h, border);
            g.fill(h.x, h.y, h.x + 1, h.y + h.h, border);
            g.fill(h.x + h.w - 1, h.y, h.x + h.w, h.y + h.h, border);
            g.drawString(font, h.label, h.x + 3, h.y + 3, 0xFFFFFFFF, true);
        }

        // Screen widgets are drawn last so they sit above the grid and handles.
        for (Renderable r : renderables) r.render(g, mx, my, partial);
    }

    @Override
    public void onClose() {
        // Saves before closing so dragged positions persist.
        HudConfig.saveConfig();
        super.onClose();
    }

    @Override
    public boolean isPauseScreen() { return false; }

    /**
     * Label and size are fixed, while x and y change as the handle is dragged.
     */
    private static final class Handle {
        final String label;
        final int w, h;
        int x, y;
        final BiConsumer<Integer, Integer> apply;

        Handle(String label, int w, int h, int x, int y, BiConsumer<Integer, Integer> apply) {
            this.label = label; this.w = w; this.h = h; this.x = x; this.y = y; this.apply = apply;
        }

        boolean contains(double mx, double my) {
            // Right and bottom edges are excluded, matching the exclusive end coordinates of fill.
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }
}
