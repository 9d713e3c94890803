// Stand-in for TaCZ's item registry.
package com.tacz.guns.init;

import com.tacz.guns.item.AmmoBoxItem;
import com.tacz.guns.item.AmmoItem;
import com.tacz.guns.item.AttachmentItem;
import com.tacz.guns.item.ModernKineticGunItem;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("tacz");
    public static final DeferredItem<ModernKineticGunItem> MODERN_KINETIC_GUN = ITEMS.register("modern_kinetic_gun", ModernKineticGunItem::new);
    public static final DeferredItem<AmmoItem> AMMO = ITEMS.register("ammo", AmmoItem::new);
    public static final DeferredItem<AttachmentItem> ATTACHMENT = ITEMS.register("attachment", AttachmentItem::new);
    public static final DeferredItem<AmmoBoxItem> AMMO_BOX = ITEMS.register("ammo_box", AmmoBoxItem::new);

    private ModItems() {}
}
