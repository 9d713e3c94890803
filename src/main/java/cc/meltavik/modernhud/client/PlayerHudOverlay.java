/*
 * Lays out and draws a player vitals panel: an optional 18-pixel skin head, the name, HP and armor
 * text, a row of absorption or armor plates, and a health bar. layoutPass measures and draws in
 * one pass, with the draw flag deciding whether anything is painted or animated, and returns the
 * panel height. It also stores the width in lastContentWidth. Eased animators smooth the plate and
 * bar values, and the last target values are kept so that a drop in health or absorption starts a
 * short glow flash. resolvePosition turns the configured corner, offsets and scale into a top-left
 * screen position.
 */
package cc.meltavik.modernhud.client;

import cc.meltavik.modernhud.config.AbsorptionColorMode;
import cc.meltavik.modernhud.config.BarTextPosition;
import cc.meltavik.modernhud.config.HpTextFormat;
import cc.meltavik.modernhud.config.HudConfig;
import cc.meltavik.modernhud.config.NamePosition;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Objects;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;

public class PlayerHudOverlay implements LayeredDraw.Layer {
    private static final int HEAD_SIZE = 18;
    private static final int ROW_GAP = 2;

    /**
     * The glow after damage or lost absorption fades out over this many milliseconds.
     */
    private static final long DAMAGE_FLASH_MS = 350L;

    private final EasedAnimator healthAnimator = new EasedAnimator(280f, EasedAnimator.Easing.QUINTIC_OUT);
    /**
     * A value of -1 marks the first draw, so the animator snaps straight to the real health
     * instead of easing up from zero.
     */
    private float lastHealthTarget = -1f;
    /**
     * Halving Long.MIN_VALUE keeps currentTimeMillis minus this value from overflowing and leaves
     * elapsed far past DAMAGE_FLASH_MS, so no flash shows before the first hit.
     */
    private long damageFlashStartMs = Long.MIN_VALUE / 2;
    private final EasedAnimator absorptionAnimator = new EasedAnimator(220f, EasedAnimator.Easing.QUINTIC_OUT);
    private final EasedAnimator armorAnimator = new EasedAnimator(220f, EasedAnimator.Easing.QUINTIC_OUT);
    private static final int ARMOR_PLATE_COLOR = 0x3FA9F5;
    private float lastAbsorptionTarget = -1f;
    private long absorptionFlashStartMs = Long.MIN_VALUE / 2;

    private int lastContentWidth;
    static int lastFrameX, lastFrameY = Integer.MAX_VALUE / 2, lastFrameWidth, lastFrameHeight;

    @Override
    public void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        // The player panel currently draws nothing.
    }

    /**
     * Measures the panel and, when {@code draw} is set, draws it and advances the animators.
     * Returns the resulting panel height.
     */
    private int layoutPass(LocalPlayer player, Font font, boolean draw,
                           GuiGraphics guiGraphics, int barWidth) {
        int textLine = Objects.requireNonNull(font).lineHeight;
        // The health bar is half the configured bar height, rounded and never below 2 pixels; for
        // example, barHeight 7 gives round(3.5) = 4.
        int healthBarHeight = Math.max(2, Math.round(HudConfig.barHeight * 0.5f));
        int absorptionHeight = Math.max(2, HudConfig.absorptionHeight);
        // The content column starts 24 pixels in while the head is drawn HEAD_SIZE (18) wide,
        // which leaves a 6-pixel gap between head and text.
        int headSize = HudConfig.showHead ? 24 : 0;
        int contentWidth = barWidth;
        // Every name position except BELOW counts as beside, which puts the name row above the
        // bars.
        boolean nameBeside = HudConfig.namePosition != NamePosition.BELOW;
        int nameRowHeight = HudConfig.showName ? textLine + 2 : 0; //名字的高度
        boolean hpOnInfoRow = HudConfig.showHpText && HudConfig.hpTextPosition == BarTextPosition.BELOW_NAME_HEAD; //血量文字在部分位置的布局
        boolean armorOnInfoRow = HudConfig.showArmor && HudConfig.armorTextPosition == BarTextPosition.BELOW_NAME_HEAD; //盔甲在部分位置的布局
        int infoRowHeight = (hpOnInfoRow || armorOnInfoRow) ? textLine + 2 : 0; //高度
        if (hpOnInfoRow || armorOnInfoRow) {
            contentWidth = Math.max(contentWidth, sharedInfoLineWidth(font, player, hpOnInfoRow, armorOnInfoRow));
        }
        boolean hpBelowBar = HudConfig.showHealthBar && HudConfig.showHpText && HudConfig.hpTextPosition == BarTextPosition.BELOW_BAR;
        boolean hpEndOfBar = HudConfig.showHealthBar && HudConfig.showHpText && HudConfig.hpTextPosition == BarTextPosition.END_OF_BAR;
        // Armor text goes under the bars for any position other than BELOW_NAME_HEAD, even when
        // the health bar is hidden.
        boolean armorBelowBar = HudConfig.showArmor && HudConfig.armorTextPosition != BarTextPosition.BELOW_NAME_HEAD;
        if (hpBelowBar) contentWidth = Math.max(contentWidth, font.width(hpString(player)));
        if (hpEndOfBar) contentWidth = Math.max(contentWidth, barWidth + 4 + font.width(hpString(player)));
        if (armorBelowBar) contentWidth = Math.max(contentWidth, font.width(armorString(player)));
        // The width is widened for the "+N" overflow label drawn 4 pixels right of the plates, but
        // only when absorption goes beyond what the plate segments can show.
        if (HudConfig.showOverflowText && player.getAbsorptionAmount() > 0f) {
            float overflowSoFar = BarRender.overflow(player.getAbsorptionAmount(), HudConfig.segmentCount, HudConfig.pointsPerSegment);
            if (overflowSoFar > 0.01f) contentWidth = Math.max(contentWidth, barWidth + 4 + font.width("+" + formatOneOrZeroDecimals(overflowSoFar)));
        }
        // The absorption or armor plate row is always counted, even when it will draw nothing.
        int barPartHeight = absorptionHeight + ROW_GAP;
        if (HudConfig.showHealthBar) {
            barPartHeight += healthBarHeight;
            if (hpBelowBar) barPartHeight += textLine + ROW_GAP;
        }
        if (armorBelowBar) barPartHeight += ROW_GAP + textLine;
        int leftColumnHeight = nameRowHeight + infoRowHeight + barPartHeight;
        // A visible head forces the panel to be at least HEAD_SIZE tall, even when the text column
        // is shorter.
        int totalHeight = Math.max(leftColumnHeight, HudConfig.showHead ? HEAD_SIZE : 0);
        int headX = 0;
        int contentX = headSize;
        int y = 0;
        // With the name below, the bars start at the top; otherwise they start after the name and
        // info rows.
        int barStartY = nameBeside ? y + nameRowHeight + infoRowHeight : y;
        if (draw && HudConfig.showHead) {
            // The head is centred on the bar part and clamped to stay inside the panel. For
            // example, barStartY 22 and barPartHeight 10 give 22 + (10 - 18) / 2 = 18, and with
            // totalHeight 32 the clamp lowers it to 32 - 18 = 14.
            renderHead(guiGraphics, player, headX,
                    Math.max(0, Math.min(barStartY + (barPartHeight - HEAD_SIZE) / 2, y + totalHeight - HEAD_SIZE)),
                    HEAD_SIZE);
        }
        // When the head is taller than the text column, the column is centred vertically against
        // it.
        int leftY = y + Math.max(0, (totalHeight - leftColumnHeight) / 2);
        if (HudConfig.showName && nameBeside) {
            if (draw) guiGraphics.drawString(font, player.getName(), contentX, leftY, 0xFFFFFFFF, true);
            leftY += nameRowHeight;
        }
        if (infoRowHeight > 0) {
            if (draw) drawSharedInfoLine(guiGraphics, font, player, contentX, leftY, hpOnInfoRow, armorOnInfoRow);
            leftY += infoRowHeight;
        }
        if (draw) {
            float absorption = Math.max(0f, player.getAbsorptionAmount());
            // The same first-draw snap and flash trigger as for health. The 0.0005 margin keeps
            // tiny float changes from restarting the flash.
            if (lastAbsorptionTarget < 0f) {
                absorptionAnimator.snapTo(absorption);
            } else if (absorption < lastAbsorptionTarget - 0.0005f) {
                absorptionFlashStartMs = System.currentTimeMillis();
            }
            lastAbsorptionTarget = absorption;
            absorptionAnimator.setTarget(absorption);
            float absorptionShown = absorptionAnimator.update();
            // The plate row shows absorption while its eased value is visible. Only when
            // absorption has faded out does the row fall back to armor plates, if those are
            // enabled.
            if (absorptionShown > 0.01f) {
                boolean customAbsorption = HudConfig.absorptionColorMode == AbsorptionColorMode.CUSTOM;
                if (HudConfig.showVitalsGlow) {
                    long elapsed = System.currentTimeMillis() - absorptionFlashStartMs;
                    // The flash falls linearly from 1 to 0 over 350 ms and is squared for the
                    // glow. At 175 ms the flash is 0.5 and the glow is 0.25.
                    float flash = elapsed >= 0 && elapsed < DAMAGE_FLASH_MS ? 1f - (elapsed / (float) DAMAGE_FLASH_MS) : 0f;
                    float glow = flash * flash;
                    if (glow > 0.01f) {
                        GlowEffect.drawGlowRect(guiGraphics, contentX, leftY, barWidth, absorptionHeight,
                                customAbsorption ? HudConfig.absorptionCustomColor : 0xFF54ABE8, glow, 3f);
                    }
                }
                BarRender.plates(guiGraphics, contentX, leftY, barWidth, absorptionHeight, absorptionShown,
                        HudConfig.segmentCount, HudConfig.pointsPerSegment,
                        customAbsorption, HudConfig.absorptionCustomColor);
                if (HudConfig.showOverflowText) {
                    // The overflow label uses the raw absorption rather than the eased value, so
                    // the number changes at once.
                    float overflow = BarRender.overflow(absorption, HudConfig.segmentCount, HudConfig.pointsPerSegment);
                    if (overflow > 0.01f) {
                        guiGraphics.drawString(font, "+" + formatOneOrZeroDecimals(overflow), contentX + barWidth + 4,
                                leftY + (absorptionHeight - textLine) / 2, 0xFFCFE8FF, true);
                    }
                }
            } else if (HudConfig.armorPlates) {
                armorAnimator.setTarget(Math.max(0, player.getArmorValue()));
                float armorShown = armorAnimator.update();
                // Armor is spread over the segments on a 20-point scale; with 10 segments each
                // plate is 2 points. The Math.max guard avoids dividing by zero when segmentCount
                // is 0.
                int armorCount = Math.max(1, HudConfig.segmentCount);
                BarRender.plates(guiGraphics, contentX, leftY, barWidth, absorptionHeight, armorShown,
                        armorCount, 20.0 / armorCount, true, ARMOR_PLATE_COLOR);
            }
        }
        // y moves past the plate row whether or not anything was drawn in it, which matches the
        // height reserved in barPartHeight.
        y = leftY + (absorptionHeight + ROW_GAP);
        if (HudConfig.showHealthBar) {
            // A maximum of at least 1 avoids dividing by zero, and the fraction is clamped to 0..1
            // so that health above the maximum cannot overfill the bar.
            float max = Math.max(1f, player.getMaxHealth());
            float healthFraction = Math.max(0f, Math.min(1f, player.getHealth() / max));
            if (draw) {
                if (lastHealthTarget < 0f) {
                    healthAnimator.snapTo(healthFraction);
                } else if (healthFraction < lastHealthTarget - 0.0005f) {
                    damageFlashStartMs = System.currentTimeMillis();
                }
                lastHealthTarget = healthFraction;
                healthAnimator.setTarget(healthFraction);
                float healthShown = healthAnimator.update();
                boolean lowHealth = healthFraction * 100.0 <= HudConfig.lowHealthThresholdPercent;
                int healthColor = lowHealth ? 0xFFE85138 : 0xFFF4F6F8;
                if (HudConfig.showVitalsGlow) {
                    long elapsed = System.currentTimeMillis() - damageFlashStartMs;
                    float flash = elapsed >= 0 && elapsed < DAMAGE_FLASH_MS ? 1f - (elapsed / (float) DAMAGE_FLASH_MS) : 0f;
                    // Below the low-health threshold the glow pulses between 0.22 and 0.52, about
                    // 1.6 seconds per cycle (2π × 260 ms). Whichever is stronger, the pulse or the
                    // damage flash, wins.
                    float glow = Math.max(flash * flash, lowHealth
                            ? 0.22f + 0.15f * (1f + (float) Math.sin(System.currentTimeMillis() / 260.0)) : 0f);
                    if (glow > 0.01f) {
                        GlowEffect.drawGlowRect(guiGraphics, contentX, y, barWidth, healthBarHeight, HudConfig.vitalsGlowColor, glow, 3f);
                    }
                }
                BarRender.bar(guiGraphics, contentX, y, barWidth, healthBarHeight, healthShown, healthColor);
                if (hpEndOfBar) {
                    drawHpText(guiGraphics, font, player, contentX + barWidth + 4, y + (healthBarHeight - textLine) / 2);
                }
            }
            y += healthBarHeight;
            if (hpBelowBar) {
                if (draw) drawHpText(guiGraphics, font, player, contentX, y);
                y += textLine + ROW_GAP;
            }
            // The extra gap only sits between the health bar and the armor text; with the bar
            // hidden, armor text follows the plate row directly.
            if (armorBelowBar) y += ROW_GAP;
        }
        if (armorBelowBar) {
            if (draw) drawArmorText(guiGraphics, font, player, contentX, y);
            y += textLine;
        }
        if (HudConfig.showName && !nameBeside) {
            if (draw) guiGraphics.drawString(font, player.getName(), contentX, y, 0xFFFFFFFF, true);
            y += textLine;
        }
        // The stored width includes the head column, so it covers the whole panel.
        lastContentWidth = headSize + contentWidth;
        // The returned height is at least totalHeight, which keeps room for the head when the
        // stacked rows are shorter.
        return Math.max(totalHeight, y - 0);
    }

    /**
     * Width of the combined HP and armor line. The 6-pixel separator is added only when both parts
     * are shown, which matches the cursor step in drawSharedInfoLine.
     */
    private int sharedInfoLineWidth(Font font, LocalPlayer player, boolean hp, boolean armor) {
        int width = 0;
        if (hp) {
            width += font.width(hpString(player));
            if (armor) width += 6;
        }
        if (armor) width += font.width(armorString(player));
        return width;
    }

    private void drawSharedInfoLine(GuiGraphics guiGraphics, Font font, LocalPlayer player,
                                    int x, int y, boolean hp, boolean armor) {
        int cursor = x;
        if (hp) {
            String hpText = hpString(player);
            guiGraphics.drawString(font, hpText, cursor, y, hpColor(player), true);
            cursor += font.width(hpText) + 6;
        }
        if (armor) {
            // OR-ing in 0xFF000000 forces full opacity whatever alpha the configured armor colour
            // holds.
            guiGraphics.drawString(font, armorString(player), cursor, y, HudConfig.armorTextColor | 0xFF000000, true);
        }
    }

    private void drawHpText(GuiGraphics guiGraphics, Font font, LocalPlayer player, int x, int y) {
        guiGraphics.drawString(font, hpString(player), x, y, hpColor(player), true);
    }

    private void drawArmorText(GuiGraphics guiGraphics, Font font, LocalPlayer player, int x, int y) {
        guiGraphics.drawString(font, armorString(player), x, y, HudConfig.armorTextColor | 0xFF000000, true);
    }

    private String hpString(LocalPlayer player) {
        float max = Math.max(1f, player.getMaxHealth());
        float health = Math.max(0f, player.getHealth());
        // In PERCENT mode, health 7 of 20 gives "35%"; otherwise it gives "7.0/20.0".
        return HudConfig.hpTextFormat == HpTextFormat.PERCENT
                ? Math.round(health * 100.0 / max) + "%"
                : String.format("%.1f/%.1f", health, max);
    }

    /**
     * Uses the same threshold test as the bar's low-health state, so the text colour and the bar
     * colour switch together.
     */
    private int hpColor(LocalPlayer player) {
        float max = Math.max(1f, player.getMaxHealth());
        double pct = Math.max(0f, player.getHealth()) * 100.0 / max;
        return pct <= HudConfig.lowHealthThresholdPercent
                ? HudConfig.hpTextLowColor : HudConfig.hpTextNormalColor;
    }

    private String armorString(LocalPlayer player) {
        int armor = player.getArmorValue();
        // The scale is fixed at 20 armor points, so 15 shows as "75%", and values over 20 show
        // above 100%.
        return HudConfig.armorTextFormat == HpTextFormat.PERCENT
                ? Math.round(armor * 100.0 / 20.0) + "%"
                : armor + "/20";
    }

    /**
     * Values within 0.05 of a whole number print without decimals: 3.02 gives "3", while 3.5 gives
     * "3.5".
     */
    private String formatOneOrZeroDecimals(float value) {
        long rounded = Math.round(value);
        return Math.abs(value - rounded) < 0.05f ? String.valueOf(rounded) : String.format("%.1f", value);
    }

    static void renderHead(GuiGraphics guiGraphics, AbstractClientPlayer player, int x, int y, int size) {
        RenderSystem.setShaderTexture(0, player.getSkin().texture());
        RenderSystem.enableBlend();
        // The first blit copies the 8×8 face from (8,8) of the 64×64 skin and scales it to size;
        // the second blit lays the hat layer from (40,8) on top, and blending lets its transparent
        // pixels show the face underneath.
        guiGraphics.blit(player.getSkin().texture(), x, y, size, size, 8f, 8f, 8, 8, 64, 64);
        guiGraphics.blit(player.getSkin().texture(), x, y, size, size, 40f, 8f, 8, 8, 64, 64);
        RenderSystem.disableBlend();
    }

    /**
     * Offsets are measured inward from the chosen corner, using the panel size after scaling and
     * rounding. Any position without its own case is anchored bottom-left, and CUSTOM uses the
     * offsets as absolute coordinates.
     */
    private int[] resolvePosition(int screenWidth, int screenHeight, int panelWidth, int panelHeight, double scale) {
        int scaledWidth = (int) Math.round(panelWidth * scale);
        int scaledHeight = (int) Math.round(panelHeight * scale);
        return switch (HudConfig.position) {
            default -> new int[]{HudConfig.offsetX, screenHeight - scaledHeight - HudConfig.offsetY};
            case TOP_LEFT -> new int[]{HudConfig.offsetX, HudConfig.offsetY};
            case TOP_RIGHT -> new int[]{screenWidth - scaledWidth - HudConfig.offsetX, HudConfig.offsetY};
            case BOTTOM_RIGHT ->
                    new int[]{screenWidth - scaledWidth - HudConfig.offsetX, screenHeight - scaledHeight - HudConfig.offsetY};
            case CUSTOM -> new int[]{HudConfig.offsetX, HudConfig.offsetY};
        };
    }
}
