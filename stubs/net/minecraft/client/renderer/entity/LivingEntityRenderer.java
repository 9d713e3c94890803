// Stand-in for Minecraft's LivingEntityRenderer: posts NeoForge's RenderLivingEvent around rendering its model.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Posts RenderLivingEvent around a bare model draw: unlike Minecraft, it applies no body rotation,
 * animation or render layers, and the name-tag check skips team rules.
 */
public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> {
    protected M model;

    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.shadowRadius = shadowRadius;
    }

    public M getModel() { return model; }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        if (NeoForge.EVENT_BUS.post(new RenderLivingEvent.Pre<T, M>(entity, this, partialTick)).isCanceled()) return;
        pose.pushPose();
        model.riding = entity.isPassenger();
        model.young = entity.isBaby();
        pose.scale(-1f, -1f, 1f);
        scale(entity, pose, partialTick);
        pose.translate(0f, -1.501f, 0f);
        model.renderToBuffer(pose, buffers.getBuffer(model.renderType(getTextureLocation(entity))), light, OverlayTexture.NO_OVERLAY);
        pose.popPose();
        super.render(entity, entityYaw, partialTick, pose, buffers, light);
        NeoForge.EVENT_BUS.post(new RenderLivingEvent.Post<T, M>(entity, this, partialTick));
    }

    protected void scale(T entity, PoseStack pose, float partialTick) {}

    @Override
    protected boolean shouldShowName(T entity) {
        Minecraft mc = Minecraft.getInstance();
        return entity != mc.player && !entity.isInvisible() && (entity instanceof Player || entity.hasCustomName());
    }
}
