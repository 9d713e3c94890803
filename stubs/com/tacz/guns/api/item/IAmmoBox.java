// Stand-in for TaCZ's IAmmoBox: a box holding rounds of one ammo type (custom data AmmoId, AmmoCount, Creative, AllTypeCreative).
package com.tacz.guns.api.item;

import com.tacz.guns.resource.pojo.data.gun.GunData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public interface IAmmoBox {
    default ResourceLocation getAmmoId(ItemStack box) { return ResourceLocation.tryParse(IGun.tag(box).getString("AmmoId")); }
    default int getAmmoCount(ItemStack box) { return IGun.tag(box).getInt("AmmoCount"); }
    default boolean isCreative(ItemStack box) { return IGun.tag(box).getBoolean("Creative"); }
    default boolean isAllTypeCreative(ItemStack box) { return IGun.tag(box).getBoolean("AllTypeCreative"); }

    default boolean isAmmoBoxOfGun(ItemStack gun, ItemStack box) {
        if (isAllTypeCreative(box)) return IGun.getIGunOrNull(gun) != null;
        IGun iGun = IGun.getIGunOrNull(gun);
        GunData data = iGun == null ? null : iGun.gunData(gun);
        return data != null && data.getAmmoId() != null && data.getAmmoId().equals(getAmmoId(box));
    }
}
