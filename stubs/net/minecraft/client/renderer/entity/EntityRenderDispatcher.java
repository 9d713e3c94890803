// Stand-in for Minecraft's EntityRenderDispatcher: entity type -> renderer, plus the player renderers.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/**
 * Maps entity types to renderers and picks the wide or slim player renderer by skin model; render
 * only translates and calls the renderer, without Minecraft's render offset, shadow, fire or
 * hitbox drawing.
 */
public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final EntityRendererProvider.Context context;
    private final PlayerRenderer wide, slim;

    public EntityRenderDispatcher(EntityModelSet models) {
        context = new EntityRendererProvider.Context(this, models);
        wide = new PlayerRenderer(context, false);
        slim = new PlayerRenderer(context, true);
    }

    /** Number of registered entity renderers (the host reports them). */
    public int size() { return renderers.size(); }

    /** Stand-in for the renderer registration of EntityRenderersEvent.RegisterRenderers. */
    public <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        renderers.put(type, provider.create(context));
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        if (entity instanceof AbstractClientPlayer p) return (EntityRenderer<? super T>) (p.getSkin().model() == PlayerSkin.Model.SLIM ? slim : wide);
        return (EntityRenderer<? super T>) renderers.get(entity.getType());
    }

    public <E extends Entity> void render(E entity, double x, double y, double z, float yaw, float partialTick,
                                          PoseStack pose, MultiBufferSource buffers, int light) {
        EntityRenderer<? super E> renderer = getRenderer(entity);
        if (renderer == null) return;
        pose.pushPose();
        pose.translate(x, y, z);
        renderer.render(entity, yaw, partialTick, pose, buffers, light);
        pose.popPose();
    }
}
