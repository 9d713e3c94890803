// Stand-in for SuperbWarfare's GunItem: base of its guns (the rizomaui inventory sorts them by package).
package com.atsuishio.superbwarfare.item.gun;

import net.minecraft.world.item.Item;

public abstract class GunItem extends Item {
    protected GunItem() { super(new Item.Properties().stacksTo(1)); }
}
