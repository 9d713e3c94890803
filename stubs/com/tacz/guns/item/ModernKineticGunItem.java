// Stand-in for TaCZ's ModernKineticGunItem: the one item every TaCZ gun is (the gun id is in its data).
package com.tacz.guns.item;

import com.tacz.guns.api.item.IGun;
import net.minecraft.world.item.Item;

public class ModernKineticGunItem extends Item implements IGun {
    public ModernKineticGunItem() { super(new Item.Properties().stacksTo(1)); }
}
