// Stand-in for TaCZ's GunItemBuilder: an empty gun stack with its id and default fire mode.
package com.tacz.guns.api.item.builder;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.gun.FireMode;
import com.tacz.guns.init.ModItems;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class GunItemBuilder {
    private ResourceLocation id;

    private GunItemBuilder() {}

    public static GunItemBuilder create() { return new GunItemBuilder(); }

    public GunItemBuilder setId(ResourceLocation id) { this.id = id; return this; }

    public ItemStack build(HolderLookup.Provider provider) {
        ItemStack stack = new ItemStack(ModItems.MODERN_KINETIC_GUN.get());
        var gun = ModItems.MODERN_KINETIC_GUN.get();
        gun.setGunId(stack, id);
        gun.setFireMode(stack, TimelessAPI.getCommonGunIndex(id).map(i -> i.getGunData().getFireModeSet().get(0)).orElse(FireMode.UNKNOWN));
        return stack;
    }
}
