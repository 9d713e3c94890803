/*
 * Draws a weapon HUD for the local player whenever TaczCompat is loaded and the panel is enabled
 * in WeaponConfig. render picks the held gun, or in a match a gun from hotbar slot 0 or 1, and
 * falls back to renderNeutral when there is none. With a gun it updates the primary and secondary
 * gun ids and the switch and fire-mode timestamps. It then lays out, in scaled frame-local units,
 * the ammo chip, name, fire-mode segments, icon column and utility grid. The fire-type flash is
 * drawn last in plain screen coordinates. The timestamps and gun ids persist across frames, so the
 * order of those steps inside render matters.
 */
package cc.meltavik.modernhud.client;

import br.com.lanromex.ui.client.ClientUi;
import br.com.lanromex.ui.client.SurvivalHud;

import cc.meltavik.modernhud.client.compat.SuperbWarfareCompat;
import cc.meltavik.modernhud.client.compat.TaczCompat;
import cc.meltavik.modernhud.config.WeaponConfig;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.minecraft.Util;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class WeaponHudOverlay implements LayeredDraw.Layer {

    /**
     * The three fire-mode textures are looked up by iconFor from the mode strings TaczCompat
     * returns; FIRE_ICON_AUTO is also reused, cropped, as the ammo-type icon.
     */
    private static final ResourceLocation FIRE_ICON_SEMI =
            ResourceLocation.fromNamespaceAndPath("modernhud", "textures/hud/fire_mode_semi.png");
    private static final ResourceLocation FIRE_ICON_AUTO =
            ResourceLocation.fromNamespaceAndPath("modernhud", "textures/hud/fire_mode_auto.png");
    private static final ResourceLocation FIRE_ICON_BURST =
            ResourceLocation.fromNamespaceAndPath("modernhud", "textures/hud/fire_mode_burst.png");

    /**
     * Layout constants are in unscaled frame units; the whole frame is later multiplied by
     * WeaponConfig.scale.
     */
    private static final int PAD = 6;
    private static final int ICON_BOX_W = 62;
    private static final int ICON_BOX_H = 36;
    private static final int SECONDARY_GAP = 2;
    private static final int SECONDARY_BOX_H = 18;
    private static final int FIRE_ICON_SIZE = 9;
    private static final int FIRE_ICON_GAP = 4;
    /**
     * Source crop for drawAmmoTypeIcon: a 68x68 region at (33, 30) of the 128x128 auto-mode
     * texture, stretched to the requested icon size.
     */
    private static final int FIRE_ICON_TEX_SIZE = 128;
    private static final int FIRE_ICON_CROP_U = 33;
    private static final int FIRE_ICON_CROP_V = 30;
    private static final int FIRE_ICON_CROP_W = 68;
    private static final int FIRE_ICON_CROP_H = 68;
    private static final int ATTACHMENT_DOT_SIZE = 4;
    private static final int ATTACHMENT_DOT_GAP = 3;
    private static final int CHIP_PAD_X = 4;
    private static final int CHIP_PAD_Y = 2;
    private static final int ROW_GAP = 2;

    /**
     * currentGunId is the gun id seen last frame and is the key for detecting switches; it is
     * cleared whenever no gun is shown, so the next gun seen always counts as a switch.
     */
    private ResourceLocation currentGunId;
    private ResourceLocation secondaryGunId;
    /**
     * Starting at Long.MIN_VALUE / 2 makes now minus this value a huge positive number without
     * overflowing, so no slide, glow or flash plays before the first real switch.
     */
    private long switchAnimStartMs = Long.MIN_VALUE / 2;
    private static final long PUSH_ANIM_MS = 220L;
    private static final long SWITCH_GLOW_MS = 400L;

    private String lastFireModeSeen;
    /**
     * Same sentinel as switchAnimStartMs; drawFireTypeFlash takes the later of the two as its
     * anchor.
     */
    private long fireModeChangeStartMs = Long.MIN_VALUE / 2;

    private static final long VANILLA_HUD_REASSERT_MS = 1000L;
    /**
     * Throttles WeaponConfig.syncHudSource to at most one call per VANILLA_HUD_REASSERT_MS while
     * the overlay draws.
     */
    private long lastVanillaHudReassertMs = Long.MIN_VALUE / 2;

    @Override
    public void render(GuiGraphics g, DeltaTracker partialTick) {
        partialTick.getGameTimeDeltaPartialTick(false);
        int sw = g.guiWidth();
        int sh = g.guiHeight();

        // The early returns come before any state change, so a disabled or hidden HUD keeps the
        // previous gun ids untouched.
        if (!WeaponConfig.enabled) return;
        if (!TaczCompat.loaded()) return;

        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.options.hideGui) return;
        // Spectating and riding a SuperbWarfare vehicle reset currentGunId, so leaving either
        // state replays the switch animation for the held gun.
        if (player.isSpectator()) { currentGunId = null; return; }
        if (SuperbWarfareCompat.isInVehicle(player)) { currentGunId = null; return; }

        ItemStack main = player.getMainHandItem();
        // In a match, fall back to a gun held in the first two hotbar slots
        if (ClientUi.inMatch && (main.isEmpty() || !TaczCompat.isGun(main))) {
            // Only slots 0 and 1 are searched, and slot 0 wins when both hold guns.
            for (int i = 0; i < 2; i++) {
                ItemStack slot = player.getInventory().getItem(i);
                if (!slot.isEmpty() && TaczCompat.isGun(slot)) { main = slot; break; }
            }
        }
        // A missing gun clears currentGunId but keeps secondaryGunId; renderNeutral may still draw
        // up to two hotbar guns and the utility grid.
        if (main.isEmpty() || !TaczCompat.isGun(main)) {
            currentGunId = null;
            renderNeutral(g, player, sw, sh);
            return;
        }

        Font font = mc.font;
        // Must run before the slide and glow values are computed below, because a switch detected
        // here resets switchAnimStartMs to now and the same frame then starts at full offset.
        trackWeaponSlots(player, main);
        reassertVanillaHudOff();

        String fireMode = TaczCompat.fireMode(main);
        // lastFireModeSeen is null after a gun switch, so changing guns never starts a fire-mode
        // flash on its own; only a different mode on the same gun does.
        if (lastFireModeSeen != null && fireMode != null && !fireMode.equals(lastFireModeSeen)) {
            fireModeChangeStartMs = Util.getMillis();
        }
        lastFireModeSeen = fireMode;

        int frameW = WeaponConfig.frameWidth;
        int frameH = WeaponConfig.frameHeight;
        double s = WeaponConfig.scale;

        int[] pos = resolvePosition(sw, sh, frameW, frameH, s);
        int x = pos[0];
        int y = pos[1];

        // The icon column takes the rightmost ICON_BOX_W units of the frame, and text rows are
        // right-aligned PAD units to its left.
        int iconBoxX = frameW - ICON_BOX_W;
        int textRight = iconBoxX - PAD;
        int ammoY = 0;

        long now = Util.getMillis();
        long elapsed = now - switchAnimStartMs;
        int slideOffsetY = 0;
        if (WeaponConfig.showSwitchSlide) {
            // Quintic ease-out over PUSH_ANIM_MS. At 110 ms slideT is 0.5, deslide^5 is 0.03125
            // and eased is 0.96875, so with a slide distance of 20 the offset is round(0.625) = 1.
            // At 0 ms the offset is the full distance, and from 220 ms on it is 0.
            float slideT = elapsed >= PUSH_ANIM_MS ? 1f : Math.max(0f, (float) elapsed / PUSH_ANIM_MS);
            float deslide = 1f - slideT;
            float eased = 1f - (deslide * deslide * deslide * deslide * deslide);
            slideOffsetY = Math.round((1f - eased) * WeaponConfig.switchSlideDistance);
        }
        float primaryGlowStrength = 0f;
        // The glow fades quadratically. At 200 ms of 400, glowT is 0.5, giving strength 0.25; the
        // elapsed >= 0 guard skips frames where the clock reads earlier than the anchor.
        if (WeaponConfig.showWeaponGlow && elapsed >= 0 && elapsed < SWITCH_GLOW_MS) {
            float glowT = 1f - ((float) elapsed / SWITCH_GLOW_MS);
            primaryGlowStrength = glowT * glowT;
        }
        float borderFlashStrength = 0f;
        // Same quadratic fade as the glow, but over the configurable switchBorderFlashMs. This
        // divides by that value, so it relies on the elapsed < switchBorderFlashMs test having
        // excluded zero or negative durations.
        if (WeaponConfig.showSwitchBorderFlash && elapsed >= 0 && elapsed < WeaponConfig.switchBorderFlashMs) {
            float t = (float) elapsed / WeaponConfig.switchBorderFlashMs;
            float rem = 1f - t;
            borderFlashStrength = rem * rem;
        }

        // From here on, coordinates are frame-local and multiplied by s; everything drawn before
        // the matching popPose is scaled together.
        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(x, y, 0);
        pose.scale((float) s, (float) s, 1.0f);

        int ammoBoxH = drawAmmoRow(g, font, player, main, textRight);
        // lastAmmoBoxX is only valid after drawAmmoRow has run this frame. It is converted back to
        // screen pixels and published together with panelTopScreen through public static fields.
        ammoLeftScreen = x + (int) Math.round(lastAmmoBoxX * s);
        panelTopScreen = y;
        // Rows stack downward: the ammo chip at y 0, then the name, then the fire-mode strip, each
        // ROW_GAP apart. A hidden name returns its input y, so the strip moves up.
        int nameRowEnd = drawNameRow(g, font, main, textRight, ammoY + ammoBoxH + ROW_GAP);
        drawFireModeSegmented(g, font, main, textRight, nameRowEnd + ROW_GAP);

        // The nested translate applies the slide only to the icon column (primary, attachment
        // dots, secondary). The ammo text and utility grid stay fixed.
        pose.pushPose();
        pose.translate(0, slideOffsetY, 0);
        drawPrimaryIcon(g, main, iconBoxX, 0, ICON_BOX_W, ICON_BOX_H,
                primaryGlowStrength, borderFlashStrength);
        if (WeaponConfig.showAttachmentDots) {
            drawAttachmentDots(g, main, iconBoxX, 0, ICON_BOX_W);
        }
        if (WeaponConfig.showSecondary) {
            drawSecondaryWeapon(g, player, iconBoxX, ICON_BOX_H + SECONDARY_GAP);
        }
        pose.popPose();

        drawUtilitySlots(g, font, player, frameW);

        pose.popPose();
        // Drawn after the frame pose is popped, because the flash is positioned relative to the
        // whole screen, not the frame.
        if (WeaponConfig.showFireTypeFlash) {
            drawFireTypeFlash(g, font, main, sw, sh);
        }
    }

    private void reassertVanillaHudOff() {
        long now = Util.getMillis();
        // The first call always passes, because the sentinel makes the difference enormous.
        if (now - lastVanillaHudReassertMs < VANILLA_HUD_REASSERT_MS) return;
        lastVanillaHudReassertMs = now;
        WeaponConfig.syncHudSource();
    }

    private void renderNeutral(GuiGraphics g, LocalPlayer player, int sw, int sh) {
        // Repeats render's enable and hideGui checks, so this method is self-contained if called
        // on its own.
        if (!WeaponConfig.enabled || !TaczCompat.loaded()) return;
        if (Minecraft.getInstance().options.hideGui) return;
        // Up to two distinct gun ids from the hotbar, in slot order; with none found nothing is
        // drawn, not even the utility grid.
        ResourceLocation[] guns = findGunsInHotbarOrdered(player.getInventory(), 2);
        if (guns.length == 0) return;
        reassertVanillaHudOff();

        int frameW = WeaponConfig.frameWidth;
        int frameH = WeaponConfig.frameHeight;
        double s = WeaponConfig.scale;
        int[] pos = resolvePosition(sw, sh, frameW, frameH, s);
        int iconBoxX = frameW - ICON_BOX_W;

        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(pos[0], pos[1], 0);
        pose.scale((float) s, (float) s, 1);

        // With no primary box, both carried icons use the secondary height. The first sits at y 9
        // and the second at 9 + 18 + 2 = 29.
        int primaryY = 9;
        drawNeutralIcon(g, player, guns[0], iconBoxX, primaryY);
        if (guns.length > 1) {
            int secondaryY = primaryY + SECONDARY_BOX_H + SECONDARY_GAP;
            drawNeutralIcon(g, player, guns[1], iconBoxX, secondaryY);
        }

        drawUtilitySlots(g, Minecraft.getInstance().font, player, frameW);

        pose.popPose();
    }

    /**
     * Scans hotbar slots 0 to 8 and stops once max ids are collected. The seen set drops
     * duplicates, so two copies of the same gun count once. Stacks for which TaczCompat.gunId
     * returns null are skipped.
     */
    private ResourceLocation[] findGunsInHotbarOrdered(Inventory inv, int max) {
        List<ResourceLocation> out = new ArrayList<>(max);
        Set<ResourceLocation> seen = new HashSet<>();
        for (int i = 0; i < 9 && out.size() < max; i++) {
            ItemStack s = inv.getItem(i);
            if (s.isEmpty()) continue;
            ResourceLocation id = TaczCompat.gunId(s);
            if (id != null && seen.add(id)) out.add(id);
        }
        return out.toArray(new ResourceLocation[0]);
    }

    /**
     * Screen-space positions written each frame a gun is shown; they hold -1 until the first such
     * frame and keep their last value afterwards.
     */
    public static int ammoLeftScreen = -1;
    public static int panelTopScreen = -1;

    /**
     * Frame-local x of the ammo chip's left edge, written by drawAmmoRow and read right after it
     * in render.
     */
    private int lastAmmoBoxX;

    public static final int UTILITY_SIZE = 27;
    private static final int UTILITY_GAP = 2;
    public static final int UTILITY_W = 58;

    /**
     * Drawn only in a match, to the right of the frame starting at frameW + 2. The selected hotbar
     * slot gets the full border box; the others get the dotted secondary box.
     */
    private void drawUtilitySlots(GuiGraphics g, Font font, LocalPlayer player, int frameW) {
        if (!ClientUi.inMatch) return;
        int slotMax = UTILITY_SIZE;
        int step = slotMax + UTILITY_GAP;
        // 2x2 grid showing hotbar slots 2..5
        for (int j = 0; j < 4; j++) {
            // Cell pitch is 27 + 2 = 29. For j = 3, cx is frameW + 31 and cy is 29, which is the
            // bottom-right cell holding hotbar slot 5.
            int cx = frameW + 2 + (j % 2) * step;
            int cy = (j / 2) * step;
            int inv = 2 + j;
            ItemStack st = player.getInventory().getItem(inv);
            boolean selected = player.getInventory().selected == inv;
            if (selected) drawChipBox(g, cx, cy, slotMax, slotMax, 1.0);
            else drawSecondaryChipBox(g, cx, cy, slotMax, slotMax, 1.0);
            if (st.isEmpty()) continue;
            PoseStack pose = g.pose();
            pose.pushPose();
            // A 16 px item at 1.3125 becomes 21 units wide, so the horizontal inset is (27 - 21) /
            // 2 = 3.
            float itemScale = 1.3125f;
            float sz = 16f * itemScale;
            pose.translate(cx + (slotMax - sz) / 2f, cy + 1.5f, 0);
            pose.scale(itemScale, itemScale, 1f);
            g.renderItem(st, 0, 0);
            pose.popPose();
            // Counts are shown only for stackable items. They are capped at 99 and always two
            // digits, for example 5 becomes "05" and 150 becomes "99".
            if (st.getMaxStackSize() <= 1) continue;
            String n = String.format("%02d", Math.min(99, st.getCount()));
            float ns = 0.6f;
            pose.pushPose();
            // The z translate of 200 raises the count above the item just rendered, so it is not
            // hidden behind the model.
            pose.translate(0, 0, 200);
            drawZeroPaddedNumber(g, font, n, cx + 2f, cy + slotMax - 6.5f, ns, 0xFFFFFFFF);
            pose.popPose();
        }
    }

    /**
     * alphaFactor multiplies both panel and border opacity; every call in this class passes 1.0
     * except drawCarriedIcon.
     */
    private void drawChipBox(GuiGraphics g, int x, int y, int w, int h, double alphaFactor) {
        if (!WeaponConfig.showPanel) return;
        HudPanel.draw(g, x, y, w, h, WeaponConfig.panelColor, WeaponConfig.panelOpacity * alphaFactor);
        HudPanel.drawBorder(g, x, y, w, h, WeaponConfig.borderColor,
                WeaponConfig.borderOpacity * alphaFactor, WeaponConfig.borderStyle,
                WeaponConfig.borderLength, WeaponConfig.borderOutset);
    }

    /**
     * Same panel fill as drawChipBox, but with dots along the bottom edge instead of the
     * configured border style.
     */
    private void drawSecondaryChipBox(GuiGraphics g, int x, int y, int w, int h, double alphaFactor) {
        if (!WeaponConfig.showPanel) return;
        HudPanel.draw(g, x, y, w, h, WeaponConfig.panelColor, WeaponConfig.panelOpacity * alphaFactor);
        HudPanel.drawBottomDots(g, x, y, w, h, WeaponConfig.borderColor,
                WeaponConfig.borderOpacity * alphaFactor, WeaponConfig.secondaryDotSize);
    }

    /**
     * On a gun change, the previous gun becomes the secondary and the switch timer restarts.
     * lastFireModeSeen is cleared so the new gun's mode is not compared with the old one.
     * Afterwards the secondary is dropped if it equals the current gun, and refilled from the
     * hotbar when it is missing or no longer carried.
     */
    private void trackWeaponSlots(LocalPlayer player, ItemStack main) {
        ResourceLocation id = TaczCompat.gunId(main);
        if (id == null) return;
        if (!id.equals(currentGunId)) {
            // currentGunId can be null here after a reset, in which case the old secondary is kept
            // instead of being overwritten.
            if (currentGunId != null && !currentGunId.equals(id)) {
                secondaryGunId = currentGunId;
            }
            currentGunId = id;
            switchAnimStartMs = Util.getMillis();
            lastFireModeSeen = null;
        }
        if (id.equals(secondaryGunId)) secondaryGunId = null;
        if (secondaryGunId == null || findInHotbar(player.getInventory(), secondaryGunId) == null) {
            secondaryGunId = findOtherGunInHotbar(player.getInventory(), id);
        }
    }

    /**
     * Returns the id of the first gun in hotbar order whose id differs from exclude, or null.
     * Copies of the held gun never qualify.
     */
    private ResourceLocation findOtherGunInHotbar(Inventory inv, ResourceLocation exclude) {
        for (int i = 0; i < 9; i++) {
            ItemStack s = inv.getItem(i);
            if (s.isEmpty()) continue;
            ResourceLocation id = TaczCompat.gunId(s);
            if (id != null && !id.equals(exclude)) return id;
        }
        return null;
    }

    private int drawAmmoRow(GuiGraphics g, Font font, LocalPlayer player, ItemStack stack, int rightX) {
        int mag = TaczCompat.magAmmo(player, stack);
        int cap = TaczCompat.magCapacity(stack);
        String magStr = ammoString(mag);
        // Low ammo is a percentage test. With mag 6 and cap 30 the ratio is 20%, which is low at a
        // threshold of 25. A capacity of 0 or less never counts as low.
        boolean low = cap > 0 && 100.0 * mag / cap <= WeaponConfig.lowAmmoThresholdPercent;
        int magColor = (low ? WeaponConfig.ammoLowColor : WeaponConfig.ammoColor) | 0xFF000000;
        float magScale = (float) WeaponConfig.ammoTextScale;
        // Reserve text is smaller than the magazine by reserveScaleOffset, but never below 0.3.
        float reserveScale = Math.max(0.3f, magScale - (float) WeaponConfig.reserveScaleOffset);
        String resStr = WeaponConfig.showReserveAmmo ? reserveString(player, stack) : "";
        // An empty reserve string (reserve hidden, or TaczCompat reporting Integer.MIN_VALUE)
        // removes the divider, the reserve number and the ammo-type icon from the width.
        boolean hasReserve = !resStr.isEmpty();
        String divider = " | ";
        float magW = font.width(magStr) * magScale;
        float sepW = hasReserve ? font.width(divider) * reserveScale : 0;
        float resW = hasReserve ? font.width(resStr) * reserveScale : 0;
        float totalTextW = magW + sepW + resW;
        int magH = Math.round(9 * magScale);
        int resH = Math.round(9 * reserveScale);
        int iconPx = 0;
        int iconGap = 0;
        if (hasReserve && WeaponConfig.showAmmoTypeIcon) {
            iconPx = Math.max(1, Math.round(resH * (float) WeaponConfig.ammoTypeIconScale));
            iconGap = FIRE_ICON_GAP;
        }
        totalTextW += iconPx + iconGap;
        // reserveOpacity is treated as a percentage. For example, 50 maps to round(127.5) = 128 as
        // the alpha byte, and the result is held at least 1.
        int opacityByte = Math.max(1, (int) Math.round(WeaponConfig.reserveOpacity * 2.55));
        int resColor = (opacityByte << 24) | (WeaponConfig.reserveColor & 0x00FFFFFF);
        // The chip hugs the measured content plus CHIP_PAD_X on each side and is right-aligned at
        // rightX. Its height follows only the magazine text, the taller of the two text sizes.
        int chipW = Math.round(totalTextW) + CHIP_PAD_X * 2;
        int chipH = magH + CHIP_PAD_Y * 2;
        int chipX = rightX - chipW;
        int chipY = 0;
        lastAmmoBoxX = chipX;
        if (WeaponConfig.showTextPanel) {
            HudPanel.draw(g, chipX, chipY, chipW, chipH,
                    WeaponConfig.textPanelColor, WeaponConfig.textPanelOpacity);
        }
        if (WeaponConfig.showPanel) {
            HudPanel.drawBorder(g, chipX, chipY, chipW, chipH,
                    WeaponConfig.borderColor, WeaponConfig.borderOpacity, WeaponConfig.borderStyle,
                    WeaponConfig.borderLength, WeaponConfig.borderOutset);
        }
        if (low && WeaponConfig.showWeaponGlow) {
            // The alpha pulses between 0.20 and 0.48 using wall-clock time, with a period of about
            // 2π × 260 ≈ 1634 ms.
            float gp = 0.20f + 0.14f * (1f + (float) Math.sin(System.currentTimeMillis() / 260.0));
            GlowEffect.drawGlowRect(g, chipX, chipY, chipW, chipH, WeaponConfig.ammoLowColor, gp, 3f);
        }

        // Laid out right to left: ammo type icon, reserve, divider, magazine
        int textY = chipY + CHIP_PAD_Y;
        float textX = rightX - CHIP_PAD_X;
        if (hasReserve && WeaponConfig.showAmmoTypeIcon) {
            float iconX = textX - iconPx;
            // The icon and the reserve text are centred vertically on the magazine line, since
            // both use the smaller reserve size.
            int iconY = textY + (magH - iconPx) / 2;
            drawAmmoTypeIcon(g, Math.round(iconX), iconY, iconPx,
                    WeaponConfig.reserveColor, (float) (WeaponConfig.reserveOpacity / 100.0));
            textX = iconX - iconGap;
        }
        if (hasReserve) {
            float resY = textY + (magH - resH) / 2f;
            // Each piece moves textX left by its own width before drawing, because drawing starts
            // at the left edge.
            textX -= resW;
            drawZeroPaddedNumber(g, font, resStr, textX, resY, reserveScale, resColor);
            textX -= sepW;
            drawScaledText(g, font, divider, textX, resY, reserveScale, resColor);
        }
        // The magazine number is drawn last at whatever x remains, which equals chipX + CHIP_PAD_X
        // up to rounding.
        drawZeroPaddedNumber(g, font, magStr, textX - magW, textY, magScale, magColor);
        return chipY + chipH;
    }

    private int drawNameRow(GuiGraphics g, Font font, ItemStack stack, int rightX, int y) {
        // Returns the next free y: unchanged when names are hidden, otherwise one font line lower.
        if (!WeaponConfig.showName) return y;
        String name = stack.getHoverName().getString();
        float w = font.width(name);
        int color = (WeaponConfig.nameColor | 0xFF000000);
        g.drawString(font, name, Math.round(rightX - CHIP_PAD_X - w), y, color, true);
        return y + font.lineHeight;
    }

    private void drawFireModeSegmented(GuiGraphics g, Font font, ItemStack stack, int rightX, int y) {
        if (!WeaponConfig.showFireMode) return;
        String[] modes = TaczCompat.supportedFireModes(stack);
        // The strip appears only for guns with more than one supported mode.
        if (modes.length <= 1) return;
        String current = TaczCompat.fireMode(stack);
        // Each segment is 13 units wide and 9 + 4 = 13 tall; three modes take 39 units,
        // right-aligned at rightX.
        int segW = 13;
        int totalW = segW * modes.length;
        int startX = rightX - totalW;
        int segH = 9 + CHIP_PAD_Y * 2;
        if (WeaponConfig.showPanel) {
            HudPanel.draw(g, startX, y, totalW, segH, WeaponConfig.panelColor, WeaponConfig.panelOpacity);
        }
        for (int i = 0; i < modes.length; i++) {
            String mode = modes[i];
            int segX = startX + i * segW;
            boolean on = mode.equals(current);
            if (i > 0 && WeaponConfig.showPanel) {
                // Separators use 60% of the border opacity, turned into an alpha byte the same way
                // as the reserve colour.
                g.fill(segX, y, segX + 1, y + segH, (Math.max(1, (int) Math.round(WeaponConfig.borderOpacity * 0.6 * 2.55)) << 24) | (WeaponConfig.borderColor & 0x00FFFFFF));
            }
            if (on && WeaponConfig.showPanel) {
                HudPanel.drawFullBorder(g, segX, y, segW, segH, WeaponConfig.borderColor, WeaponConfig.borderOpacity);
            }
            ResourceLocation icon = iconFor(mode);
            // A 9x9 icon in a 13x13 segment is offset by (13 - 9) / 2 = 2 on each axis.
            int ix = segX + (segW - 9) / 2;
            int iy = y + (segH - 9) / 2;
            if (icon != null) {
                RenderSystem.enableBlend();
                try {
                    // Inactive modes are tinted to 55% grey and alpha; the finally block restores
                    // white and turns blending off, even if blit throws.
                    if (on) RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
                    else RenderSystem.setShaderColor(0.55f, 0.55f, 0.55f, 0.55f);
                    g.blit(icon, ix, iy, 0, 0, 9, 9, 9, 9);
                } finally {
                    RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
                    RenderSystem.disableBlend();
                }
            } else {
                // Modes without a texture show their first character, or "?" for an empty string,
                // in white when active and fireModeColor otherwise.
                String letter = mode.isEmpty() ? "?" : mode.substring(0, 1);
                int c = on ? 0xFFFFFFFF : (WeaponConfig.fireModeColor | 0xFF000000);
                int lx = segX + (segW - font.width(letter)) / 2;
                int ly = y + (segH - font.lineHeight) / 2;
                g.drawString(font, letter, lx, ly, c, true);
            }
        }
    }

    private void drawZeroPaddedNumber(GuiGraphics g, Font font, String s, float x, float y, float scale, int color) {
        // The loop below stops one character short, so an all-zero string keeps its last zero
        // bright. For example, "000" becomes pad "00" and tail "0", and "007" becomes "00" and
        // "7".
        if (!WeaponConfig.zeroPadAmmo || s.length() <= 1) {
            drawScaledText(g, font, s, x, y, scale, color);
            return;
        }
        int zeros = 0;
        while (zeros < s.length() - 1 && s.charAt(zeros) == '0') zeros++;
        if (zeros == 0) {
            drawScaledText(g, font, s, x, y, scale, color);
            return;
        }
        // Leading zeros are drawn dimmed
        String pad = s.substring(0, zeros);
        String tail = s.substring(zeros);
        // Leading zeros keep the RGB but take 35% of the alpha; a full 255 alpha becomes
        // round(89.25) = 89.
        int dim = Math.max(1, Math.round((color >>> 24) * 0.35f)) << 24 | (color & 0x00FFFFFF);
        drawScaledText(g, font, pad, x, y, scale, dim);
        // The tail starts after the pad's width scaled by the same factor, so both parts line up
        // as one string.
        drawScaledText(g, font, tail, x + font.width(pad) * scale, y, scale, color);
    }

    private void drawAmmoTypeIcon(GuiGraphics g, int x, int y, int size, int rgb, float alphaF) {
        // The return skips the blit when alphaF rounds to an alpha of zero or below, or when size
        // is not positive.
        int a = Math.max(0, Math.min(255, Math.round(alphaF * 255f)));
        if (a <= 0 || size <= 0) return;
        int rr = (rgb >> 16) & 0xFF;
        int gg = (rgb >> 8) & 0xFF;
        int bb = rgb & 0xFF;
        RenderSystem.enableBlend();
        try {
            // Shader colour tints the texture with the reserve RGB; it is reset in finally so
            // later draws are not tinted.
            RenderSystem.setShaderColor(rr / 255f, gg / 255f, bb / 255f, alphaF);
            g.blit(FIRE_ICON_AUTO, x, y, size, size,
                (float) FIRE_ICON_CROP_U, (float) FIRE_ICON_CROP_V,
                FIRE_ICON_CROP_W, FIRE_ICON_CROP_H,
                FIRE_ICON_TEX_SIZE, FIRE_ICON_TEX_SIZE);
        } finally {
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
            RenderSystem.disableBlend();
        }
    }

    /**
     * The text is drawn at the origin of a translated and scaled pose, so x and y stay unscaled
     * while the glyphs scale.
     */
    private void drawScaledText(GuiGraphics g, Font font, String s, float x, float y, float scale, int color) {
        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(x, y, 0);
        pose.scale(scale, scale, 1f);
        g.drawString(font, s, 0, 0, color, true);
        pose.popPose();
    }

    private String reserveString(LocalPlayer player, ItemStack stack) {
        int r = TaczCompat.reserveAmmo(player, stack);
        // -1 and Integer.MIN_VALUE are special values from TaczCompat.reserveAmmo. The first shows
        // an infinity sign; the second gives an empty string that hides the reserve section.
        if (r == -1) return "∞";
        if (r == Integer.MIN_VALUE) return "";
        return ammoString(r);
    }

    private String ammoString(int amount) {
        // With zero-padding, values are padded to three digits, for example 7 becomes "007", while
        // 1234 keeps all four digits.
        return WeaponConfig.zeroPadAmmo ? String.format("%03d", amount) : String.valueOf(amount);
    }

    private ResourceLocation iconFor(String mode) {
        return switch (mode) {
            case "SEMI" -> FIRE_ICON_SEMI;
            case "AUTO" -> FIRE_ICON_AUTO;
            case "BURST" -> FIRE_ICON_BURST;
            default -> null;
        };
    }

    private void drawFireTypeFlash(GuiGraphics g, Font font, ItemStack stack, int sw, int sh) {
        String mode = TaczCompat.fireMode(stack);
        if (mode == null || mode.isEmpty()) return;
        // Flash and hold may be zero, but fade is at least 1 ms, so the fade division below never
        // divides by zero.
        long flashMs = Math.max(0, WeaponConfig.fireTypeFlashMs);
        long holdMs = Math.max(0, WeaponConfig.fireTypeHoldMs);
        long fadeMs = Math.max(1, WeaponConfig.fireTypeFadeMs);
        long totalMs = flashMs + holdMs + fadeMs;
        // Either a gun switch or a fire-mode change restarts the flash, whichever happened most
        // recently.
        long anchor = Math.max(switchAnimStartMs, fireModeChangeStartMs);
        long elapsed = Util.getMillis() - anchor;
        if (elapsed < 0 || elapsed >= totalMs) return;
        int rgb;
        float alphaF;
        // Three phases in a row. Take flash 100, hold 500 and fade 300: at 750 ms the fade has run
        // 150 ms, so alpha is 0.5 and the byte is 128.
        if (elapsed < flashMs) {
            rgb = WeaponConfig.fireTypeFlashColor;
            alphaF = 1f;
        } else if (elapsed < flashMs + holdMs) {
            rgb = WeaponConfig.fireTypeHoldColor;
            alphaF = 1f;
        } else {
            long fadeT = elapsed - flashMs - holdMs;
            alphaF = 1f - (float) fadeT / (float) fadeMs;
            rgb = WeaponConfig.fireTypeHoldColor;
        }
        int a = Math.max(1, Math.round(alphaF * 255f));
        int color = (a << 24) | (rgb & 0x00FFFFFF);
        String label = fireTypeLabel(mode);
        // Unrecognised modes fall through fireTypeLabel unchanged, so a mode literally named
        // UNKNOWN is suppressed here.
        if (label == null || label.isBlank() || "UNKNOWN".equalsIgnoreCase(label)) return;
        String prefix = WeaponConfig.fireTypeShowLabel
                ? I18n.get("modernhud.hud.fire_type")
                : "";
        float s = (float) WeaponConfig.fireTypeScale;
        int prefixW = font.width(prefix);
        int labelW = font.width(label);
        int textW = Math.round((prefixW + labelW) * s);
        int textH = Math.round(font.lineHeight * s);
        // The text is centred on screen using its scaled size, then moved by the configured
        // offsets.
        int x = sw / 2 - textW / 2 + WeaponConfig.fireTypeXOffset;
        int y = sh / 2 - textH / 2 + WeaponConfig.fireTypeYOffset;
        // Move above the survival HUD notices while they are shown
        int topo = SurvivalHud.topoAvisos;
        // SurvivalHud.topoAvisosMs must be under 500 ms old. The label's bottom is then placed 22
        // px above SurvivalHud.topoAvisos, replacing the centred y.
        if (topo > 0 && Util.getMillis() - SurvivalHud.topoAvisosMs < 500L) {
            y = topo - 22 - textH;
        }
        PoseStack poseStack = g.pose();
        poseStack.pushPose();
        poseStack.translate(x, y, 0);
        poseStack.scale(s, s, 1f);
        if (!prefix.isEmpty()) g.drawString(font, prefix, 0, 0, color, true);
        // The label begins after the prefix width and is underlined by a 1-unit bar directly below
        // it; the prefix gets no underline.
        g.drawString(font, label, prefixW, 0, color, true);
        int lineY = font.lineHeight;
        g.fill(prefixW, lineY, prefixW + labelW, lineY + 1, color);
        poseStack.popPose();
    }

    /**
     * Known modes map to translated names; any other mode string is shown as is.
     */
    private String fireTypeLabel(String mode) {
        return switch (mode) {
            case "SEMI" -> I18n.get("modernhud.hud.mode_semi");
            case "AUTO" -> I18n.get("modernhud.hud.mode_auto");
            case "BURST" -> I18n.get("modernhud.hud.mode_burst");
            default -> mode;
        };
    }

    /**
     * counts[1] sets how many dots are drawn. The dots are right-aligned 3 units inside the
     * top-right corner of the primary box. For 3 dots the width is 3×4 + 2×3 = 18, so they start
     * at iconBoxX + 41.
     */
    private void drawAttachmentDots(GuiGraphics g, ItemStack stack, int iconBoxX, int primaryY, int w) {
        int[] counts = TaczCompat.attachmentSlotCounts(stack);
        int total = counts[1];
        if (total <= 0) return;
        int inset = 3;
        int dotsW = total * ATTACHMENT_DOT_SIZE + (total - 1) * ATTACHMENT_DOT_GAP;
        int maxW = w - inset * 2;
        if (dotsW > maxW) dotsW = maxW;
        int sx = iconBoxX + w - inset - dotsW;
        int y = primaryY + inset;
        int color = 0xFF000000 | (WeaponConfig.attachmentDotColor & 0x00FFFFFF);
        int x = sx;
        for (int i = 0; i < total; i++) {
            g.fill(x, y, x + ATTACHMENT_DOT_SIZE, y + ATTACHMENT_DOT_SIZE, color);
            x += ATTACHMENT_DOT_SIZE + ATTACHMENT_DOT_GAP;
        }
    }

    private void drawPrimaryIcon(GuiGraphics g, ItemStack stack, int x, int y, int w, int h,
                                 float glowStrength, float borderFlashStrength) {
        // Order matters: box, then the switch-colour border flash over it, then the gun, then the
        // glow on top.
        drawChipBox(g, x, y, w, h, 1.0);
        if (borderFlashStrength > 0.01f && WeaponConfig.showPanel) {
            HudPanel.drawBorder(g, x, y, w, h, WeaponConfig.switchBorderFlashColor,
                    WeaponConfig.borderOpacity * borderFlashStrength,
                    WeaponConfig.borderStyle, WeaponConfig.borderLength, WeaponConfig.borderOutset);
        }
        // TaczCompat.iconSize gives the scaled texture size so the HUD texture is centred in the
        // box.
        if (TaczCompat.hasHudTexture(stack)) {
            int[] s = TaczCompat.iconSize((float) WeaponConfig.iconScale);
            TaczCompat.renderHudTexture(g, stack,
                    x + (w - s[0]) / 2, y + (h - s[1]) / 2, (float) WeaponConfig.iconScale);
        } else {
            // The fallback places a plain item render using a nominal size of min(62, 36) - 8 = 28
            // for its offset.
            int size = Math.min(w, h) - 8;
            g.renderItem(stack, x + (w - size) / 2, y + (h - size) / 2);
        }
        if (glowStrength > 0.01f) {
            GlowEffect.drawGlowRect(g, x, y, w, h,
                    WeaponConfig.weaponGlowColor, glowStrength, 3f);
        }
    }

    private void drawSecondaryWeapon(GuiGraphics g, LocalPlayer player, int x, int y) {
        if (secondaryGunId == null) return;
        ItemStack stack = findInHotbar(player.getInventory(), secondaryGunId);
        // A secondary that is no longer in the hotbar is cleared here as well as in
        // trackWeaponSlots, so it disappears in the same frame.
        if (stack == null) { secondaryGunId = null; return; }
        drawCarriedIcon(g, player, stack, x, y, WeaponConfig.secondaryAlpha);
    }

    private void drawNeutralIcon(GuiGraphics g, LocalPlayer player, ResourceLocation gunId, int x, int y) {
        ItemStack stack = findInHotbar(player.getInventory(), gunId);
        if (stack == null) return;
        drawCarriedIcon(g, player, stack, x, y, WeaponConfig.secondaryAlpha);
    }

    /**
     * Draws a compact 62x18 box at alphaFactor opacity, with the gun right-aligned and its reserve
     * count left-aligned.
     */
    private void drawCarriedIcon(GuiGraphics g, LocalPlayer player, ItemStack stack, int x, int y, double alphaFactor) {
        int w = ICON_BOX_W;
        int h = SECONDARY_BOX_H;
        drawSecondaryChipBox(g, x, y, w, h, alphaFactor);
        // The current shader colour is copied, and restored in finally, so the alpha tint does not
        // leak into later draws.
        float[] shader = RenderSystem.getShaderColor().clone();
        try {
            RenderSystem.setShaderColor(1f, 1f, 1f, (float) alphaFactor);
            if (TaczCompat.hasHudTexture(stack)) {
                int[] s = TaczCompat.iconSize((float) WeaponConfig.secondaryIconScale);
                TaczCompat.renderHudTexture(g, stack,
                        x + w - s[0] - 2, y + (h - s[1]) / 2, (float) WeaponConfig.secondaryIconScale);
            } else {
                int size = Math.min(h - CHIP_PAD_Y * 2, 20);
                g.renderItem(stack, x + w - size - 2, y + (h - size) / 2);
            }
        } finally {
            RenderSystem.setShaderColor(shader[0], shader[1], shader[2], shader[3]);
        }
        if (WeaponConfig.showReserveAmmo) {
            int r = TaczCompat.reserveAmmo(player, stack);
            // The same special reserve values as reserveString, but never zero-padded.
            String s = r == -1 ? "∞" : r == Integer.MIN_VALUE ? "" : String.valueOf(r);
            if (!s.isEmpty()) {
                Font font = Minecraft.getInstance().font;
                int tx = x + CHIP_PAD_X;
                int ty = y + (h - font.lineHeight) / 2;
                int ac = Math.max(1, (int) Math.round(alphaFactor * 255));
                g.drawString(font, s, tx, ty, (ac << 24) | (WeaponConfig.reserveColor & 0x00FFFFFF), true);
            }
        }
    }

    /**
     * Returns the first hotbar stack whose gun id matches, or null; the search is by id, not by
     * stack identity.
     */
    private ItemStack findInHotbar(Inventory inv, ResourceLocation gunId) {
        for (int i = 0; i < 9; i++) {
            ItemStack s = inv.getItem(i);
            if (s.isEmpty()) continue;
            if (gunId.equals(TaczCompat.gunId(s))) return s;
        }
        return null;
    }

    private int[] resolvePosition(int sw, int sh, int w, int h, double scale) {
        // The anchor uses the scaled frame size, so right- and bottom-anchored frames stay flush
        // as the scale changes. For example, width 200 at scale 1.5 takes 300 px.
        int rw = (int) Math.round(w * scale);
        int rh = (int) Math.round(h * scale);
        int x, y;
        switch (WeaponConfig.position) {
            case TOP_LEFT -> { x = WeaponConfig.offsetX; y = WeaponConfig.offsetY; }
            case TOP_RIGHT -> { x = sw - rw - WeaponConfig.offsetX; y = WeaponConfig.offsetY; }
            case BOTTOM_LEFT -> { x = WeaponConfig.offsetX; y = sh - rh - WeaponConfig.offsetY; }
            // CUSTOM uses the same raw offsets as TOP_LEFT; any position not listed here falls to
            // the bottom-right default.
            case CUSTOM -> { x = WeaponConfig.offsetX; y = WeaponConfig.offsetY; }
            default -> { x = sw - rw - WeaponConfig.offsetX; y = sh - rh - WeaponConfig.offsetY; }
        }
        return new int[]{x, y};
    }
}
