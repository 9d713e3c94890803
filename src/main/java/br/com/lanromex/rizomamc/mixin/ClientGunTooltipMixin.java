/*
 * Client mixin into the TaCZ gun tooltip. Once the tooltip is constructed, it picks an ammo
 * category for the gun, first from the ammo id's path and then from fixed lists of gun ids, and
 * swaps the shown ammo icon and name for one of three of the mod's ammo items. Guns that match no
 * category keep their original ammo display. A second injection keeps four tooltip sections
 * hidden.
 */
package br.com.lanromex.rizomamc.mixin;

import com.tacz.guns.client.tooltip.ClientGunTooltip;
import com.tacz.guns.inventory.tooltip.GunTooltip;
import com.tacz.guns.item.GunTooltipPart;

import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ClientGunTooltip.class, remap = false)
public abstract class ClientGunTooltipMixin {
    /**
     * Matched against the gun id's path only, so the namespace is ignored.
     */
    private static final Set<String> LANROMEX_PRIMARY_GUNS = Set.of(
            "ak47", "aug", "b93r", "cz75", "g36k", "glock_17", "hk416d",
            "hk_mp5a5", "m16a1", "m16a4", "m1911", "m4a1", "m9a4",
            "p320", "p90", "qbz_191", "qbz_95", "rhino357", "scar_l",
            "sks_tactical", "spr15hb", "taurus943", "type_81",
            "ump45", "uzi", "vector45");
    private static final Set<String> LANROMEX_SPECIAL_GUNS = Set.of(
            "aa12", "ai_awp", "db_long", "db_short", "deagle",
            "deagle_golden", "fn_fal", "hk_g3", "hk_mk23", "kar98",
            "lonetrail", "m1014", "m700", "m870", "mk14", "scar_h",
            "spas_12", "springfield1873", "taurus500", "timeless50");
    private static final Set<String> LANROMEX_HEAVY_GUNS = Set.of(
            "fn_evolys", "m107", "m249", "m320", "m95", "minigun",
            "rpg7", "rpk");

    @Shadow
    @Final
    @Mutable
    private ItemStack ammo;
    @Shadow
    private Component ammoName;
    @Shadow
    private int maxWidth;

    @Inject(method = "<init>", at = @At("TAIL"), remap = false)
    private void lanromex$replaceVirtualAmmoIcon(GunTooltip data, CallbackInfo callback) {
        String category = lanromex$category(data);
        if (category == null)
            return;
        // Category and item names differ: primary maps to light_ammo, special to heavy_ammo, and
        // heavy to medium_ammo. The name keys follow the same pattern, with heavy using the
        // ammo.special key.
        String ammoId = "primary".equals(category) ? "rizomamc:light_ammo"
                : "special".equals(category) ? "rizomamc:heavy_ammo" : "rizomamc:medium_ammo";
        String nameKey = "primary".equals(category)
                ? "tooltip.rizomamc.ammo.light"
                : "special".equals(category) ? "tooltip.rizomamc.ammo.heavy" : "tooltip.rizomamc.ammo.special";
        Item replacement = BuiltInRegistries.ITEM.get(ResourceLocation.parse(ammoId));
        // If the mod's item is not registered, the original ammo icon and name stay as they are.
        if (replacement == null || replacement == Items.AIR)
            return;
        ammo = new ItemStack(replacement);
        ammoName = Component.translatable(nameKey);
        // Widens the tooltip to fit the new name's text width plus 22 pixels, and never narrows
        // it.
        maxWidth = Math.max(maxWidth, Minecraft.getInstance().font.width(ammoName) + 22);
    }

    /**
     * Substring checks on the ammo id come first, so any ammo path containing "primary_ammo"
     * counts as primary whatever the gun is. Null means no replacement.
     */
    private static String lanromex$category(GunTooltip data) {
        ResourceLocation transformer = data.getAmmoId();
        if (transformer != null) {
            String path = transformer.getPath();
            if (path.contains("primary_ammo"))
                return "primary";
            if (path.contains("special_ammo"))
                return "special";
            if (path.contains("heavy_ammo"))
                return "heavy";
        }
        ResourceLocation gun = data.getIGun().getGunId(data.getGun());
        if (gun == null)
            return null;
        String path = gun.getPath();
        if (LANROMEX_PRIMARY_GUNS.contains(path))
            return "primary";
        if (LANROMEX_SPECIAL_GUNS.contains(path))
            return "special";
        if (LANROMEX_HEAVY_GUNS.contains(path))
            return "heavy";
        return null;
    }

    /**
     * Runs at the head of the method. For the four listed parts it returns false and skips the
     * original check, and every other part falls through to TaCZ's own logic.
     */
    @Inject(method = "shouldShow", at = @At("HEAD"), cancellable = true, remap = false)
    private void lanromex$hideNoisyGunTooltipParts(GunTooltipPart part, CallbackInfoReturnable<Boolean> callback) {
        if (part == GunTooltipPart.DESCRIPTION
                || part == GunTooltipPart.EXTRA_DAMAGE_INFO
                || part == GunTooltipPart.UPGRADES_TIP
                || part == GunTooltipPart.PACK_INFO)
            callback.setReturnValue(false);
    }
}
