// Stand-in for TaCZ's AttachmentDataUtils.
package com.tacz.guns.util;

import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.resource.GunPacks;
import com.tacz.guns.resource.index.CommonAttachmentIndex;
import com.tacz.guns.resource.pojo.data.gun.GunData;
import net.minecraft.world.item.ItemStack;

public final class AttachmentDataUtils {
    private AttachmentDataUtils() {}

    /** Magazine size: the extended-magazine size of the installed mag's level, else the base ammo_amount. */
    public static int getAmmoCountWithAttachment(ItemStack gun, GunData data) {
        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return data.getAmmoAmount();
        GunPacks.ensureLoaded();
        CommonAttachmentIndex mag = GunPacks.ATTACHMENTS.get(iGun.getAttachmentId(gun, AttachmentType.EXTENDED_MAG));
        int level = mag == null ? 0 : mag.extendedMagLevel();
        int[] sizes = data.getExtendedMagAmmoAmount();
        return level > 0 && level <= sizes.length ? sizes[level - 1] : data.getAmmoAmount();
    }
}
