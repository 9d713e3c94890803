// Stand-in for TaCZ's ClientGunTooltip: the gun tooltip's ammo icon, ammo name, width and shown parts (mixin target).
package com.tacz.guns.client.tooltip;

import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.builder.AmmoItemBuilder;
import com.tacz.guns.inventory.tooltip.GunTooltip;
import com.tacz.guns.item.GunTooltipPart;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class ClientGunTooltip {
    private final ItemStack gun;
    private final ItemStack ammo;
    private Component ammoName;
    private int maxWidth;

    public ClientGunTooltip(GunTooltip tooltip) {
        this.gun = tooltip.getGun();
        this.ammo = tooltip.getAmmoId() == null ? ItemStack.EMPTY : AmmoItemBuilder.create().setId(tooltip.getAmmoId()).build();
        this.ammoName = ammo.isEmpty() ? Component.empty() : ammo.getHoverName();
        var font = Minecraft.getInstance().font;
        this.maxWidth = Math.max(font.width(gun.getHoverName()), font.width(ammoName) + 22);
    }

    /** A part is shown unless its bit is set in the gun's "HideFlags". */
    public boolean shouldShow(GunTooltipPart part) {
        return (IGun.tag(gun).getInt("HideFlags") & part.getMask()) == 0;
    }

    public ItemStack getAmmo() { return ammo; }
    public Component getAmmoName() { return ammoName; }
    public int getWidth() { return maxWidth; }
}
