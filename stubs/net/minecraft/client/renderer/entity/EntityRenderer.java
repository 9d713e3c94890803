// Stand-in for Minecraft's EntityRenderer: renders nothing but the name tag decision (NeoForge's RenderNameTagEvent).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.common.NeoForge;

public abstract class EntityRenderer<T extends Entity> {
    protected final EntityRenderDispatcher entityRenderDispatcher;
    protected float shadowRadius;
    /** Stand-in state: the name tag shown by the last render call, or null when none was shown. */
    public Component lastNameTag;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.entityRenderDispatcher = context.getEntityRenderDispatcher();
    }

    public void render(T entity, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        RenderNameTagEvent event = new RenderNameTagEvent(entity, entity.getDisplayName(), this, partialTick);
        NeoForge.EVENT_BUS.post(event);
        boolean show = event.canRender().isTrue() || event.canRender().isDefault() && shouldShowName(entity);
        lastNameTag = show ? event.getContent() : null;
    }

    protected boolean shouldShowName(T entity) { return entity.hasCustomName(); }

    public abstract ResourceLocation getTextureLocation(T entity);
}
