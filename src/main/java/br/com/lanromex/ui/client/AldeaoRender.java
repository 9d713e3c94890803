/*
 * Draws the companion mob with one of two models chosen per frame: an illager model built from the
 * evoker layer with its hat shown, or a villager model, depending on mob.aldeao(). The illager
 * model is handed to the superclass and also kept in a field, so render can point this.model at
 * whichever model is needed before delegating. Texture comes from a table indexed by mob.skin(),
 * and the mob is drawn at 0.9375 scale.
 */
package br.com.lanromex.ui.client;

import br.com.lanromex.ui.companheiro.AldeaoEntity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.IllagerModel;
import net.minecraft.client.model.VillagerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/** Renderização do aldeão acompanhante (client). */
final class AldeaoRender extends MobRenderer<AldeaoEntity, EntityModel<AldeaoEntity>> {
    /**
     * One texture per SKINS entry, in the same order, so skin() is a direct index; a skin outside
     * the array's range would throw.
     */
    private static final ResourceLocation[] TEX = new ResourceLocation[AldeaoEntity.SKINS.length];
    static {
        for (int i = 0; i < TEX.length; i++)
            TEX[i] = ResourceLocation.fromNamespaceAndPath("rizomaui",
                    "textures/entity/aldeao/" + AldeaoEntity.SKINS[i] + ".png");
    }
    // Dois modelos: saqueador (com chapéu visível) e aldeão; a troca é feita a cada render.
    private final IllagerModel<AldeaoEntity> saqueador;
    private final VillagerModel<AldeaoEntity> aldeao;

    AldeaoRender(EntityRendererProvider.Context ctx) {
        super(ctx, new IllagerModel<>(ctx.bakeLayer(ModelLayers.EVOKER)), 0.5F); // começa como saqueador
        // Keeps the superclass's illager model in its own field, since this.model is overwritten
        // by render and the illager model must be restorable.
        this.saqueador = (IllagerModel<AldeaoEntity>) (IllagerModel<?>) this.model;
        this.saqueador.getHat().visible = true;
        this.aldeao = new VillagerModel<>(ctx.bakeLayer(ModelLayers.VILLAGER));
    }

    @Override
    public void render(AldeaoEntity mob, float yaw, float tick, PoseStack pose,
                       net.minecraft.client.renderer.MultiBufferSource buffer, int light) {
        // Set on every call, because the model field persists between calls and would otherwise
        // keep the previous mob's choice.
        this.model = mob.aldeao() ? (EntityModel) this.aldeao : this.saqueador;
        super.render(mob, yaw, tick, pose, buffer, light);
    }

    /** Um pouco menor que o tamanho padrão do modelo. */
    @Override
    protected void scale(AldeaoEntity mob, PoseStack pose, float tick) {
        // 0.9375 is 15/16 of the default size.
        pose.scale(0.9375F, 0.9375F, 0.9375F);
    }

    @Override
    public ResourceLocation getTextureLocation(AldeaoEntity mob) { return TEX[mob.skin()]; }
}
