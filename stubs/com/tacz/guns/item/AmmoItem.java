// Stand-in for TaCZ's AmmoItem: rounds of the ammo type named in the stack's data.
package com.tacz.guns.item;

import com.tacz.guns.api.item.IAmmo;
import net.minecraft.world.item.Item;

public class AmmoItem extends Item implements IAmmo {
    public AmmoItem() { super(new Item.Properties()); }
}
