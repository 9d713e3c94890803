// Stand-in for TaCZ's CommonAmmoIndex: an ammo type of a gun pack.
package com.tacz.guns.resource.index;

import net.minecraft.resources.ResourceLocation;

public record CommonAmmoIndex(ResourceLocation id, int stackSize) {
}
