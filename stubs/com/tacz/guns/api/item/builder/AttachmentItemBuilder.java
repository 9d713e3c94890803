// Stand-in for TaCZ's AttachmentItemBuilder.
package com.tacz.guns.api.item.builder;

import com.tacz.guns.init.ModItems;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class AttachmentItemBuilder {
    private ResourceLocation id;

    private AttachmentItemBuilder() {}

    public static AttachmentItemBuilder create() { return new AttachmentItemBuilder(); }

    public AttachmentItemBuilder setId(ResourceLocation id) { this.id = id; return this; }

    public ItemStack build() {
        ItemStack stack = new ItemStack(ModItems.ATTACHMENT.get());
        ModItems.ATTACHMENT.get().setAttachmentId(stack, id);
        return stack;
    }
}
