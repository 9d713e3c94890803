// Stand-in for TaCZ's AmmoItemBuilder.
package com.tacz.guns.api.item.builder;

import com.tacz.guns.init.ModItems;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class AmmoItemBuilder {
    private ResourceLocation id;
    private int count = 1;

    private AmmoItemBuilder() {}

    public static AmmoItemBuilder create() { return new AmmoItemBuilder(); }

    public AmmoItemBuilder setId(ResourceLocation id) { this.id = id; return this; }
    public AmmoItemBuilder setCount(int count) { this.count = count; return this; }

    public ItemStack build() {
        ItemStack stack = new ItemStack(ModItems.AMMO.get(), count);
        ModItems.AMMO.get().setAmmoId(stack, id);
        return stack;
    }
}
