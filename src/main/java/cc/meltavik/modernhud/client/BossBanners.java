/*
 * Reads the vanilla boss overlay's private events map by reflection and redraws up to three boss
 * bars as compact panels in the compass width, centered horizontally. A failure in the lookup or
 * the read sets failed for good. After that, every call returns an empty list and available()
 * reports false. textos returns the boss names as plain strings. render returns the y just below
 * the last banner so callers can stack more content under it.
 */
package cc.meltavik.modernhud.client;

import cc.meltavik.modernhud.config.HudConfig;
import cc.meltavik.modernhud.config.WeaponConfig;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.client.gui.components.LerpingBossEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;
import net.neoforged.fml.util.ObfuscationReflectionHelper;

public final class BossBanners {

    private BossBanners() {}

    /**
     * The field is cached after the first lookup, because it is reused on every frame.
     */
    private static Field eventsField;
    private static boolean failed;

    @SuppressWarnings("unchecked")
    private static List<LerpingBossEvent> events(Minecraft mc) {
        // Once reading has failed it is never tried again, so a broken lookup costs nothing per
        // frame.
        if (failed) return List.of();
        try {
            if (eventsField == null) {
                eventsField = ObfuscationReflectionHelper.findField(BossHealthOverlay.class, "events");
            }
            Map<UUID, ?> map = (Map<UUID, ?>) eventsField.get(mc.gui.getBossOverlay());
            // The values are copied into a new list, so callers iterate their own list rather than
            // the overlay's map.
            List<LerpingBossEvent> out = new ArrayList<>();
            for (Object e : map.values()) {
                out.add((LerpingBossEvent) e);
            }
            return out;
        } catch (Throwable t) {
            failed = true;
            return List.of();
        }
    }

    static boolean available() { return !failed; }

    public static List<String> textos() {
        Minecraft mc = Minecraft.getInstance();
        List<String> out = new ArrayList<>();
        if (mc.gui == null) return out;
        for (LerpingBossEvent ev : events(mc)) {
            out.add(ev.getName().getString());
        }
        return out;
    }

    static int render(GuiGraphics g, Font font, int startY) {
        Minecraft mc = Minecraft.getInstance();
        List<LerpingBossEvent> events = events(mc);
        if (events.isEmpty()) return startY;

        int w = HudConfig.compassWidth;
        int x = g.guiWidth() / 2 - w / 2;
        int y = startY;
        int shown = 0;
        for (LerpingBossEvent ev : events) {
            // The post-increment lets entries 0, 1 and 2 through, then stops at the fourth.
            if (shown++ >= 3) break;
            // Banners stop once the next one would start below a third of the screen height, even
            // if fewer than three are shown.
            if (y > g.guiHeight() / 3) break;
            int h = 14;
            HudPanel.draw(g, x, y, w, h,
                          WeaponConfig.panelColor, WeaponConfig.panelOpacity);
            HudPanel.drawBorder(g, x, y, w, h,
                                WeaponConfig.borderColor,
                                WeaponConfig.borderOpacity,
                                WeaponConfig.borderStyle,
                                WeaponConfig.borderLength,
                                WeaponConfig.borderOutset);

            float progress = Math.max(0f, Math.min(1f, ev.getProgress()));
            drawMarquee(g, font, ev.getName(), x + 5, y + 3, w - 10);
            // The progress line is 1 px tall, two pixels above the panel bottom and inset 1 px on
            // each side. Example: barW 180 at progress 0.25 fills 45 px.
            int barX = x + 1, barY = y + h - 2, barW = w - 2;
            int filled = Math.round(barW * progress);
            g.fill(barX, barY, barX + filled, barY + 1, 0xFF000000 | color(ev.getColor()));

            y += h + 3;
        }
        return y;
    }

    private static void drawMarquee(GuiGraphics g, Font font, Component text,
                                    int x, int y, int maxWidth) {
        int textW = font.width(text);
        // Text that fits is centered in the space; only text that is too wide scrolls.
        if (textW <= maxWidth) {
            int cx = x + (maxWidth - textW) / 2;
            g.drawString(font, text, cx, y, 0xFFFFFFFF, true);
            return;
        }
        int gap = 40;
        int period = textW + gap;
        // The text scrolls 1 px every 25 ms and wraps after textW + 40 px. Example: 200 px text
        // repeats every 240 px, that is every 6 seconds.
        int scroll = (int) ((System.currentTimeMillis() / 25L) % period);
        // The scissor clips both copies to the text area, with 1 px of vertical slack for the
        // shadow.
        g.enableScissor(x, y - 1, x + maxWidth, y + font.lineHeight + 1);
        g.drawString(font, text, x - scroll, y, 0xFFFFFFFF, true);
        // A second copy one period later enters from the right as the first leaves, so the ticker
        // never shows a blank stretch longer than the 40 px gap.
        g.drawString(font, text, x - scroll + period, y, 0xFFFFFFFF, true);
        g.disableScissor();
    }

    private static int color(BossEvent.BossBarColor c) {
        return switch (c) {
            case PINK   -> 0xFFFF79C6;
            case BLUE   -> 0xFF3FA9F5;
            case RED    -> 0xFFFF5555;
            case GREEN  -> 0xFF55FF55;
            case YELLOW -> 0xFFFFD54F;
            case PURPLE -> 0xFFB388FF;
            case WHITE  -> 0xFFFFFFFF;
        };
    }
}
