/*
 * Draws a pulsing, centered text alert when the main-hand item is a TaCZ gun whose magazine is
 * empty or running low. render stops early unless the config flags are on, TaCZ is loaded, a
 * player exists, the GUI is shown, the player is not in a SuperbWarfare vehicle and the gun is not
 * one that uses inventory ammo. It then picks a reload, no-ammo or low-ammo message and color from
 * WeaponConfig. It fades the alpha with a sine of wall-clock time and draws under a scaled pose,
 * letting SurvivalHud's shared fields override the y position.
 */
package cc.meltavik.modernhud.client;

import br.com.lanromex.ui.client.SurvivalHud;

import cc.meltavik.modernhud.client.compat.SuperbWarfareCompat;
import cc.meltavik.modernhud.client.compat.TaczCompat;
import cc.meltavik.modernhud.config.WeaponConfig;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.Util;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.world.item.ItemStack;

public class AmmoAlertOverlay implements LayeredDraw.Layer {

    @Override
    public void render(GuiGraphics gui, DeltaTracker partialTick) {
        partialTick.getGameTimeDeltaPartialTick(false);
        int screenWidth = gui.guiWidth();
        int screenHeight = gui.guiHeight();

        // Cheap config and compat checks come first, so nothing else is read when the alert is
        // off.
        if (!WeaponConfig.enabled || !WeaponConfig.showAmmoAlerts || !TaczCompat.loaded())
            return;

        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.options.hideGui) return;

        if (SuperbWarfareCompat.isInVehicle(player)) return;

        ItemStack stack = player.getMainHandItem();
        if (stack.isEmpty() || !TaczCompat.isGun(stack)) return;
        // Guns that take ammo straight from the inventory have no magazine count to warn about.
        if (TaczCompat.usesInventoryAmmo(stack)) return;

        int ammoCount = TaczCompat.magAmmo(player, stack);
        int maxAmmo = TaczCompat.magCapacity(stack);
        int magReserve = TaczCompat.reserveAmmo(player, stack);

        String text;
        int baseColor;
        long pulseMs;

        if (ammoCount <= 0) {
            // -1 means the reserve is unknown, so reloading is still suggested
            if (magReserve == -1 || magReserve > 0) {
                text = I18n.get("modernhud.hud.reload");
                baseColor = WeaponConfig.reloadAlertColor;
            } else {
                text = I18n.get("modernhud.hud.no_ammo");
                baseColor = WeaponConfig.noAmmoAlertColor;
            }
            pulseMs = 400L;
        } else {
            // Without a positive capacity no percentage exists, so no low-ammo alert is drawn.
            // Example: 3 of 30 rounds is 10%, which alerts when the threshold is 10 or more.
            if (maxAmmo > 0) {
                double percent = 100.0 * ammoCount / maxAmmo;
                if (percent <= WeaponConfig.lowAmmoThresholdPercent) {
                    text = I18n.get("modernhud.hud.low_ammo");
                    baseColor = WeaponConfig.lowAmmoAlertColor;
                    pulseMs = 600L;
                } else {
                    return;
                }
            } else {
                return;
            }
        }

        // The sine term spans 0 to 2, so pulse runs from 0.45 to 1.0. pulseMs sets the speed: one
        // full cycle takes 2π·400 ≈ 2513 ms when empty and 2π·600 ≈ 3770 ms when low.
        float pulse = 0.45f + 0.275f * (1.0f + (float) Math.sin((double) System.currentTimeMillis() / pulseMs));
        // This gives alpha values from 114 to 255, so the text never fully vanishes.
        int alpha = (int) (pulse * 255);
        // Any alpha in the configured color is dropped and replaced by the pulsing alpha.
        int color = (alpha << 24) | (baseColor & 0xFFFFFF);

        Font font = Minecraft.getInstance().font;
        float s = (float) WeaponConfig.ammoAlertScale;
        int textW = font.width(text);
        PoseStack pose = gui.pose();
        pose.pushPose();
        pose.scale(s, s, 1.0f);
        // After scaling, screen coordinates are divided by s while the text width stays in scaled
        // units. Example: width 480, s 2, textW 40 gives 120 − 20 = 100, which lands at screen x
        // 200.
        float x = screenWidth / 2.0f / s - textW / 2.0f;
        float y = screenHeight / 2.0f / s + WeaponConfig.ammoAlertYOffset / s;
        int topo = SurvivalHud.topoAvisos;
        // The SurvivalHud value replaces y only while its timestamp is under 500 ms old by
        // Util.getMillis(), placing the text 10 units above it.
        if (topo > 0 && Util.getMillis() - SurvivalHud.topoAvisosMs < 500)
            y = (topo - 10) / s;
        gui.drawString(font, text, Math.round(x), Math.round(y), color, true);
        // Popping restores the pose, so the scale does not leak into later HUD layers.
        pose.popPose();
    }
}
