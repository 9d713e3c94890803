// Stand-in for TaCZ's IAmmo: an ammo item; its ammo id is the stack's custom data "AmmoId".
package com.tacz.guns.api.item;

import com.tacz.guns.resource.pojo.data.gun.GunData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public interface IAmmo {
    default ResourceLocation getAmmoId(ItemStack ammo) { return ResourceLocation.tryParse(IGun.tag(ammo).getString("AmmoId")); }
    default void setAmmoId(ItemStack ammo, ResourceLocation id) { IGun.edit(ammo, t -> t.putString("AmmoId", id.toString())); }

    default boolean isAmmoOfGun(ItemStack gun, ItemStack ammo) {
        IGun iGun = IGun.getIGunOrNull(gun);
        GunData data = iGun == null ? null : iGun.gunData(gun);
        return data != null && data.getAmmoId() != null && data.getAmmoId().equals(getAmmoId(ammo));
    }
}
