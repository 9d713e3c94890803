// Stand-in for TaCZ's GunTooltipPart: the sections of a gun tooltip, each hideable through the "HideFlags" bit mask.
package com.tacz.guns.item;

public enum GunTooltipPart {
    DESCRIPTION, AMMO_INFO, BASE_INFO, EXTRA_DAMAGE_INFO, UPGRADES_TIP, PACK_INFO;

    public int getMask() { return 1 << ordinal(); }
}
