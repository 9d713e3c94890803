// Stand-in for Minecraft's ItemRenderer: items with a custom (NeoForge client extension) renderer are rendered through it.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/**
 * Draws only custom-renderer items; other items draw nothing here, unlike Minecraft, which renders
 * their baked models.
 */
public class ItemRenderer {
    public void renderStatic(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack pose,
                             MultiBufferSource buffers, Level level, int seed) {
        if (stack.isEmpty()) return;
        BlockEntityWithoutLevelRenderer custom = IClientItemExtensions.of(stack.getItem()).getCustomRenderer();
        if (custom == null) return;
        pose.pushPose();
        pose.translate(-0.5f, -0.5f, -0.5f);
        custom.renderByItem(stack, context, pose, buffers, light, overlay);
        pose.popPose();
    }
}
