// Stand-in for TaCZ's GunTooltip: the data behind a gun's tooltip.
package com.tacz.guns.inventory.tooltip;

import com.tacz.guns.api.item.IGun;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class GunTooltip {
    private final ItemStack gun;
    private final IGun iGun;
    private final ResourceLocation ammoId;

    public GunTooltip(ItemStack gun, IGun iGun, ResourceLocation ammoId) {
        this.gun = gun;
        this.iGun = iGun;
        this.ammoId = ammoId;
    }

    public ItemStack getGun() { return gun; }
    public IGun getIGun() { return iGun; }
    public ResourceLocation getAmmoId() { return ammoId; }
}
