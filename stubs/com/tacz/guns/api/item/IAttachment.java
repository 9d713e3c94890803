// Stand-in for TaCZ's IAttachment: an attachment item; its id is the stack's custom data "AttachmentId".
package com.tacz.guns.api.item;

import com.tacz.guns.api.DefaultAssets;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.resource.GunPacks;
import com.tacz.guns.resource.index.CommonAttachmentIndex;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public interface IAttachment {
    static IAttachment getIAttachmentOrNull(ItemStack stack) {
        return stack != null && stack.getItem() instanceof IAttachment att ? att : null;
    }

    default ResourceLocation getAttachmentId(ItemStack attachment) {
        String id = IGun.tag(attachment).getString("AttachmentId");
        return id.isEmpty() ? DefaultAssets.EMPTY_ATTACHMENT_ID : ResourceLocation.parse(id);
    }

    default void setAttachmentId(ItemStack attachment, ResourceLocation id) { IGun.edit(attachment, t -> t.putString("AttachmentId", id.toString())); }

    /** The slot type from the pack's attachment index (NONE when unknown). */
    default AttachmentType getType(ItemStack attachment) {
        GunPacks.ensureLoaded();
        CommonAttachmentIndex index = GunPacks.ATTACHMENTS.get(getAttachmentId(attachment));
        return index == null ? AttachmentType.NONE : index.type();
    }
}
