// Stand-in for TaCZ's DefaultAssets: the placeholder ids.
package com.tacz.guns.api;

import net.minecraft.resources.ResourceLocation;

public final class DefaultAssets {
    public static final ResourceLocation EMPTY_GUN_ID = ResourceLocation.fromNamespaceAndPath("tacz", "empty");
    public static final ResourceLocation EMPTY_ATTACHMENT_ID = ResourceLocation.fromNamespaceAndPath("tacz", "empty");

    private DefaultAssets() {}

    public static boolean isEmptyAttachmentId(ResourceLocation id) { return id == null || id.equals(EMPTY_ATTACHMENT_ID); }
}
