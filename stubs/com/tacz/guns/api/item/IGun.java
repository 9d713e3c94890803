// Stand-in for TaCZ's IGun: a gun item; the gun's state lives in the stack's custom data
// (GunId, GunFireMode, GunCurrentAmmoCount, HasBulletInBarrel, DummyAmmo, HasAttachmentLock, Attachment<TYPE>).
package com.tacz.guns.api.item;

import com.tacz.guns.api.DefaultAssets;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.api.item.gun.FireMode;
import com.tacz.guns.resource.pojo.data.gun.GunData;
import java.util.function.Consumer;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public interface IGun {
    static IGun getIGunOrNull(ItemStack stack) {
        return stack != null && stack.getItem() instanceof IGun gun ? gun : null;
    }

    static CompoundTag tag(ItemStack stack) { return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).getUnsafe(); }
    static void edit(ItemStack stack, Consumer<CompoundTag> change) { CustomData.update(DataComponents.CUSTOM_DATA, stack, change); }

    /** The gun's data from the loaded packs, or null for an unknown gun. */
    default GunData gunData(ItemStack gun) {
        return TimelessAPI.getCommonGunIndex(getGunId(gun)).map(i -> i.getGunData()).orElse(null);
    }

    default ResourceLocation getGunId(ItemStack gun) {
        ResourceLocation id = ResourceLocation.tryParse(tag(gun).getString("GunId"));
        return id == null || tag(gun).getString("GunId").isEmpty() ? DefaultAssets.EMPTY_GUN_ID : id;
    }

    default void setGunId(ItemStack gun, ResourceLocation id) { edit(gun, t -> t.putString("GunId", id.toString())); }

    default FireMode getFireMode(ItemStack gun) {
        try {
            return FireMode.valueOf(tag(gun).getString("GunFireMode"));
        } catch (IllegalArgumentException e) {
            return FireMode.UNKNOWN;
        }
    }

    default void setFireMode(ItemStack gun, FireMode mode) { edit(gun, t -> t.putString("GunFireMode", mode.name())); }
    default int getCurrentAmmoCount(ItemStack gun) { return tag(gun).getInt("GunCurrentAmmoCount"); }
    default void setCurrentAmmoCount(ItemStack gun, int count) { edit(gun, t -> t.putInt("GunCurrentAmmoCount", Math.max(0, count))); }
    default boolean hasBulletInBarrel(ItemStack gun) { return tag(gun).getBoolean("HasBulletInBarrel"); }
    default boolean useDummyAmmo(ItemStack gun) { return tag(gun).contains("DummyAmmo"); }
    default int getDummyAmmoAmount(ItemStack gun) { return tag(gun).getInt("DummyAmmo"); }

    default boolean useInventoryAmmo(ItemStack gun) {
        GunData data = gunData(gun);
        return data != null && data.useInventoryAmmo();
    }

    default boolean hasAttachmentLock(ItemStack gun) { return tag(gun).getBoolean("HasAttachmentLock"); }

    default boolean allowAttachmentType(ItemStack gun, AttachmentType type) {
        GunData data = gunData(gun);
        return type != AttachmentType.NONE && data != null && data.getAllowAttachmentTypes().contains(type);
    }

    default boolean allowAttachment(ItemStack gun, ItemStack attachment) {
        IAttachment att = IAttachment.getIAttachmentOrNull(attachment);
        return att != null && allowAttachmentType(gun, att.getType(attachment));
    }

    default ResourceLocation getAttachmentId(ItemStack gun, AttachmentType type) {
        // Each slot holds only the attachment's id string here, while TaCZ keeps the attachment's
        // whole item data under this key, so anything besides the id is not carried over on
        // install.
        String id = tag(gun).getString("Attachment" + type.name());
        return id.isEmpty() ? DefaultAssets.EMPTY_ATTACHMENT_ID : ResourceLocation.parse(id);
    }

    default void installAttachment(HolderLookup.Provider provider, ItemStack gun, ItemStack attachment) {
        IAttachment att = IAttachment.getIAttachmentOrNull(attachment);
        if (att == null) return;
        String key = "Attachment" + att.getType(attachment).name(), id = att.getAttachmentId(attachment).toString();
        edit(gun, t -> t.putString(key, id));
    }

    default void unloadAttachment(HolderLookup.Provider provider, ItemStack gun, AttachmentType type) {
        edit(gun, t -> t.remove("Attachment" + type.name()));
    }
}
