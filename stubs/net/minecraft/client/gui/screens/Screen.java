// Stand-in for Minecraft's Screen: title, size, widgets, focus and input dispatch like the real one; drawing does nothing.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

/**
 * Sizes a screen, builds its widgets and routes key, character, click, release, drag and scroll
 * input to them much as the game does. Unlike the game, only tab order moves focus, with no
 * arrow-key navigation, and a clicked text's link, file and clipboard actions are ignored.
 */
public abstract class Screen implements Renderable {
    protected final Component title;
    public int width, height;
    protected Minecraft minecraft;
    protected Font font;
    public final List<Renderable> renderables = new ArrayList<>();
    private final List<GuiEventListener> children = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging, initialized;

    protected Screen(Component title) { this.title = title; }

    public Component getTitle() { return title; }

    /** Called by Minecraft.setScreen: sets size and builds the widgets (again, from scratch, on a later call). */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        if (initialized) clearWidgets();
        initialized = true;
        init();
    }

    protected void init() {}

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderBackground(g, mouseX, mouseY, partialTick);
        for (Renderable r : List.copyOf(renderables)) r.render(g, mouseX, mouseY, partialTick);
    }

    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (minecraft != null && minecraft.level != null) renderBlurredBackground(partialTick);
    }

    protected void renderBlurredBackground(float partialTick) {}

    public void tick() {}

    public void removed() {}

    public void onClose() { minecraft.setScreen(null); }

    public boolean isPauseScreen() { return true; }

    public boolean shouldCloseOnEsc() { return true; }

    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    protected void clearWidgets() {
        renderables.clear();
        children.clear();
        setFocused(null);
    }

    public List<? extends GuiEventListener> children() { return children; }

    public GuiEventListener getFocused() { return focused; }

    public void setFocused(GuiEventListener listener) {
        if (focused == listener) return;
        if (focused != null) focused.setFocused(false);
        if (listener != null) listener.setFocused(true);
        focused = listener;
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        if (focused != null && focused.keyPressed(keyCode, scanCode, modifiers)) return true;
        if (keyCode == 258) return moveFocus(hasShiftDown() ? -1 : 1);
        return false;
    }

    /** Tab: focus the next (or previous) visible, active widget. */
    private boolean moveFocus(int step) {
        List<GuiEventListener> can = new ArrayList<>();
        for (GuiEventListener l : children) if (!(l instanceof AbstractWidget w) || (w.visible && w.active)) can.add(l);
        if (can.isEmpty()) return false;
        int i = can.indexOf(focused);
        setFocused(can.get(Math.floorMod(i < 0 ? (step > 0 ? -1 : 0) + step : i + step, can.size())));
        return true;
    }

    public boolean charTyped(char c, int modifiers) { return focused != null && focused.charTyped(c, modifiers); }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (GuiEventListener l : List.copyOf(children)) {
            if (l.mouseClicked(mouseX, mouseY, button)) {
                setFocused(l);
                if (button == 0) dragging = true;
                return true;
            }
        }
        return false;
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0 && dragging) {
            dragging = false;
            if (focused != null) return focused.mouseReleased(mouseX, mouseY, button);
        }
        for (GuiEventListener l : children) if (l.isMouseOver(mouseX, mouseY)) return l.mouseReleased(mouseX, mouseY, button);
        return false;
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return focused != null && dragging && button == 0 && focused.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        for (GuiEventListener l : children) if (l.isMouseOver(mouseX, mouseY)) return l.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        return false;
    }

    /** Runs a clicked text's click event; only command and suggestion clicks do something here. */
    public boolean handleComponentClicked(Style style) {
        ClickEvent click = style == null ? null : style.getClickEvent();
        if (click == null) return false;
        // In the game, a run-command click only sends text that starts with a slash and refuses
        // anything else. Here, text without a slash is sent as ordinary chat.
        if (click.getAction() == ClickEvent.Action.RUN_COMMAND) {
            String cmd = click.getValue();
            if (minecraft.player == null) return false;
            if (cmd.startsWith("/")) minecraft.player.connection.sendCommand(cmd.substring(1));
            else minecraft.player.connection.sendChat(cmd);
            return true;
        }
        if (click.getAction() == ClickEvent.Action.SUGGEST_COMMAND && focused instanceof net.minecraft.client.gui.components.EditBox box) {
            box.setValue(click.getValue());
            return true;
        }
        return false;
    }

    public static boolean hasShiftDown() {
        return InputConstants.isKeyDown(0L, 340) || InputConstants.isKeyDown(0L, 344);
    }

    public static boolean hasControlDown() {
        return InputConstants.isKeyDown(0L, 341) || InputConstants.isKeyDown(0L, 345);
    }
}
