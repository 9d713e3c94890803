/*
 * Draws the companion, the ship, the villager and the golem, and registers their renderers. The
 * companion and the ship use GeckoLib models, and each builds its model, texture and animation
 * paths from a name the entity reports. After drawing the model, each of these two renderers draws
 * an attack effect if the entity has a target id of 0 or more. The target id is looked up in the
 * client level, and the effect is built in coordinates relative to the entity's rendered position.
 * The ship draws a translucent double cone, and the companion draws a two-plane tube.
 */
package br.com.lanromex.ui.client;

import br.com.lanromex.ui.companheiro.CompanheiroEntity;
import br.com.lanromex.ui.companheiro.NaveEntity;
import br.com.lanromex.ui.companheiro.Registro;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.IronGolemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/** Renderers do companheiro, da nave, do aldeão e do golem. */
public final class CompanheiroRender {

    private CompanheiroRender() {
    }

    /**
     * Every model, texture and animation path built in this class goes through here, so all of
     * them resolve in the "rizomaui" namespace.
     */
    private static ResourceLocation rl(String caminho) {
        return ResourceLocation.fromNamespaceAndPath("rizomaui", caminho);
    }

    /**
     * All three resources come from nomeTipo(). For a type name abc they are geo/abc.geo.json,
     * textures/entity/abc.png and animations/abc.animation.json, so each type needs all three
     * files.
     */
    static final class ModeloCompanheiro extends GeoModel<CompanheiroEntity> {

        @Override
        public ResourceLocation getModelResource(CompanheiroEntity e) {
            return rl("geo/" + e.nomeTipo() + ".geo.json");
        }

        @Override
        public ResourceLocation getTextureResource(CompanheiroEntity e) {
            return rl("textures/entity/" + e.nomeTipo() + ".png");
        }

        @Override
        public ResourceLocation getAnimationResource(CompanheiroEntity e) {
            return rl("animations/" + e.nomeTipo() + ".animation.json");
        }
    }

    /** Modelo GeckoLib da nave, escolhido pelo nome do modelo da entidade. */
    static final class ModeloNave extends GeoModel<NaveEntity> {

        @Override
        public ResourceLocation getModelResource(NaveEntity n) {
            return rl("geo/" + n.nomeModelo() + ".geo.json");
        }

        @Override
        public ResourceLocation getTextureResource(NaveEntity n) {
            return rl("textures/entity/" + n.nomeModelo() + ".png");
        }

        @Override
        public ResourceLocation getAnimationResource(NaveEntity n) {
            return rl("animations/" + n.nomeModelo() + ".animation.json");
        }
    }

    /** Renderer da nave: gira, inclina (empina/rola) e traça o feixe de ataque. */
    static final class RenderNave extends GeoEntityRenderer<NaveEntity> {

        /**
         * Always uses a new ModeloNave, so the model files follow the entity's nomeModelo().
         */
        RenderNave(EntityRendererProvider.Context ctx) {
            super(ctx, new ModeloNave());
        }

        @Override
        protected void applyRotations(NaveEntity entity, PoseStack poseStack,
                float ageInTicks, float rotationYaw, float partialTick, float scale) {
            super.applyRotations(entity, poseStack, ageInTicks, rotationYaw, partialTick, scale);
            // Runs after the base rotations. Yaw is interpolated with rotLerp, which takes the
            // short way across the ±180° wrap, between the previous tick's yaw and the current
            // one.
            poseStack.mulPose(Axis.YP.rotationDegrees(-Mth.rotLerp(partialTick, entity.yRotO, entity.getYRot())));
            // Pitch and roll are interpolated linearly between their previous-tick and current
            // values. They are applied after the yaw, with pitch about X (negated) and then roll
            // about Z, so the roll happens in the frame that is already turned and pitched.
            float empino = Mth.lerp(partialTick, entity.empinoAntes, entity.empinoC);
            float rola = Mth.lerp(partialTick, entity.rolagemAntes, entity.rolagemC);
            poseStack.mulPose(Axis.XP.rotationDegrees(-empino));
            poseStack.mulPose(Axis.ZP.rotationDegrees(rola));
        }

        @Override
        public void render(NaveEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                MultiBufferSource bufferSource, int packedLight) {
            // The model is drawn first, and the beam then uses the same poseStack that was passed
            // in. That is why feixe builds its vertices relative to the ship's interpolated
            // position.
            super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
            // A negative id means no target. If no entity with that id is loaded on the client,
            // nothing is drawn.
            if (entity.alvoFeixe() >= 0
                    && (Object) entity.level().getEntity(entity.alvoFeixe()) instanceof Entity alvo) {
                feixe(entity, alvo, partialTick, poseStack, bufferSource);
            }
        }
    }

    private static final ResourceLocation FEIXE =
            ResourceLocation.withDefaultNamespace("textures/entity/beacon_beam.png");

    /** Feixe/rastro de ataque da nave até o alvo, com fade-in e pulsar. */
    static void feixe(NaveEntity entity, Entity alvo, float partialTick,
            PoseStack pose, MultiBufferSource buffers) {
        // The target's position is expressed relative to the ship, so the vertices line up with a
        // pose stack that is centred on the ship.
        Vec3 origemW = entity.getPosition(partialTick);
        Vec3 fimRel = alvo.getPosition(partialTick).subtract(origemW);

        // Fade-in ao começar o ataque (vida curta) e leve pulsar.
        float vida = Math.min(1f, (entity.tickCount - entity.feixeDesde + partialTick) / 12f);
        // vida ramps from 0 to 1 over 12 ticks counted from feixeDesde; 6 ticks after the attack
        // starts it is 0.5. A start time at or after the current frame gives 0 or less, and then
        // nothing is drawn.
        if (vida <= 0f) {
            return;
        }
        float t = entity.tickCount + partialTick;
        // pulso swings between 0.7 and 1.0, with a period of 2π/0.3, which is about 21 ticks.
        float pulso = 0.85f + 0.15f * (float) Math.sin(t * 0.3);

        // Feixe translúcido com a textura do sinalizador.
        VertexConsumer vc = buffers.getBuffer(RenderType.beaconBeam(FEIXE, true));
        // Both cones share this pose entry, so they stay in the same frame.
        PoseStack.Pose last = pose.last();
        Vec3 a = new Vec3(0, 0.6, 0); // saindo da nave
        Vec3 b = new Vec3(fimRel.x, fimRel.y - 0.2, fimRel.z); // até o alvo

        // Feixe externo (largo, ciano translúcido) e núcleo (estreito, quase branco).
        cone(vc, last, a, b, 1.3f, 2.6f, 0x6FD3FF, (int) (70 * vida * pulso), t * 0.02f);
        // At full vida the alpha peaks at 70 for the outer cone and 120 for the inner one. With
        // pulso at 0.85 these become 59 and 102. The two textures scroll in opposite directions
        // and at different speeds.
        cone(vc, last, a, b, 0.45f, 1.1f, 0xCFF6FF, (int) (120 * vida * pulso), -t * 0.035f);
    }

    /** Cone do feixe entre a e b (anéis horizontais de raios r1 e r2). Textura rolando em v. */
    private static void cone(VertexConsumer vc, PoseStack.Pose last, Vec3 a, Vec3 b,
            float r1, float r2, int rgb, int alpha, float vOff) {
        // The packed 0xRRGGBB value is unpacked into channels; 0x6FD3FF gives 111, 211 and 255.
        int R = (rgb >> 16) & 0xFF;
        int G = (rgb >> 8) & 0xFF;
        int B = rgb & 0xFF;

        // Comprimento do feixe, usado para esticar a textura em v.
        float comprimento = (float) a.distanceTo(b);
        // The cone has 16 side quads. Its end rings are always horizontal, with constant y,
        // whatever direction the beam points. The ring has radius r1 at a and radius r2 at b.
        int segs = 16;
        for (int i = 0; i < segs; i++) {
            // u runs from 0 to 1 once around the circumference.
            double ang0 = 2 * Math.PI * i / segs;
            double ang1 = 2 * Math.PI * (i + 1) / segs;
            float u0 = (float) i / segs;
            float u1 = (float) (i + 1) / segs;

            float c0 = (float) Math.cos(ang0), s0 = (float) Math.sin(ang0);
            float c1 = (float) Math.cos(ang1), s1 = (float) Math.sin(ang1);

            float[] pa0 = {(float) a.x + c0 * r1, (float) a.y, (float) a.z + s0 * r1};
            float[] pa1 = {(float) a.x + c1 * r1, (float) a.y, (float) a.z + s1 * r1};
            float[] pb0 = {(float) b.x + c0 * r2, (float) b.y, (float) b.z + s0 * r2};
            float[] pb1 = {(float) b.x + c1 * r2, (float) b.y, (float) b.z + s1 * r2};

            float v0 = vOff;
            // v spans a quarter of the length, so the texture repeats once every 4 blocks of beam.
            // vOff shifts it over time to make it scroll.
            float v1 = vOff + comprimento * 0.25f;

            // quad pa0-pb0-pb1-pa1 (duas faces), alpha maior na base, menor na ponta.
            ponto(vc, last, pa0, u0, v0, R, G, B, alpha);
            // The far end uses a third of the alpha, with integer division, so 70 gives 23.
            ponto(vc, last, pb0, u0, v1, R, G, B, alpha / 3);
            ponto(vc, last, pb1, u1, v1, R, G, B, alpha / 3);
            ponto(vc, last, pa1, u1, v0, R, G, B, alpha);

            // The same four vertices in reverse order give the quad its second face.
            ponto(vc, last, pa1, u1, v0, R, G, B, alpha);
            ponto(vc, last, pb1, u1, v1, R, G, B, alpha / 3);
            ponto(vc, last, pb0, u0, v1, R, G, B, alpha / 3);
            ponto(vc, last, pa0, u0, v0, R, G, B, alpha);
        }
    }

    private static void ponto(VertexConsumer vc, PoseStack.Pose last, float[] p, float u, float v,
            int r, int g, int b, int a) {
        // Alpha is clamped to 0..255 here, so callers may pass scaled values outside that range.
        // The normal is always straight up.
        vc.addVertex(last, p[0], p[1], p[2])
                .setColor(r, g, b, Math.max(0, Math.min(255, a)))
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                // Brilho total (sem catar luz) → feixe "próprio".
                .setLight(0xF000F0)
                .setNormal(last, 0f, 1f, 0f);
    }

    private static final ResourceLocation RAIO =
            ResourceLocation.withDefaultNamespace("textures/entity/guardian_beam.png");

    /** Cor do raio (índice = tipo do companheiro). */
    private static final int[] COR_RAIO = {0xFFB43D, 0x4DA3FF, 0x5FD37A, 0x7FE3FF};

    /** Raio em tubo do companheiro até a vítima (do ponto de origem até o alvo). */
    static void raio(CompanheiroEntity c, LivingEntity alvo, float partialTick,
            PoseStack pose, MultiBufferSource buffers) {
        // The ray starts 0.3 above the companion and aims 0.15 below the target's eyes.
        Vec3 origemW = c.getPosition(partialTick).add(0, 0.3, 0);
        Vec3 olho = alvo.getEyePosition(partialTick).subtract(0, 0.15, 0);
        Vec3 dir = olho.subtract(origemW);
        double dist = dir.length();
        // Below 0.3 blocks nothing is drawn, which also avoids dividing by a near-zero length.
        if (dist < 0.3) {
            return;
        }
        Vec3 d = dir.scale(1.0 / dist);

        // Base ortonormal para o tubo (dois planos perpendiculares → tubo).
        Vec3 ref = Math.abs(d.y) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        // side and up are perpendicular to the ray and to each other, each 0.09 long, so each
        // plane is 0.18 wide. ref switches to X when the ray is nearly vertical, because crossing
        // with a nearly parallel Y axis would give a vector close to zero.
        Vec3 side = d.cross(ref).normalize().scale(0.09);
        Vec3 up = d.cross(side).normalize().scale(0.09);

        // This render type does not cull, so each single-wound quad can be seen from both sides,
        // unlike the cone, which writes both windings.
        VertexConsumer vc = buffers.getBuffer(RenderType.entityCutoutNoCull(RAIO));
        PoseStack.Pose last = pose.last();
        // tipo() is clamped to the table, so an out-of-range type takes the first or the last
        // colour.
        int rgb = COR_RAIO[Math.max(0, Math.min(COR_RAIO.length - 1, c.tipo()))];
        int r = (rgb >> 16) & 0xFF;
        int gcor = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;

        // Anima a textura ao longo do raio (rolagem), como o raio do guardião.
        float t = (c.tickCount + partialTick) * 0.05f;
        // v covers half the distance, so the texture repeats every 2 blocks. Since t grows by 0.05
        // per tick, the texture scrolls one repeat every 20 ticks.
        float v0 = -t;
        float v1 = (float) (-t + dist * 0.5);

        // Origem local (o pose já está posicionado no corpo do companheiro).
        Vec3 a0 = new Vec3(0, 0.3, 0);
        // Because origemW and a0 carry the same 0.3 offset, a0 + dir lands exactly on the aim
        // point relative to the entity's origin.
        Vec3 a1 = a0.add(dir);

        // Dois planos cruzados para parecer um tubo.
        Vec3[] planes = {side, up};
        for (Vec3 PS : planes) {
            // Each plane becomes one quad running from a0 ± PS to a1 ± PS.
            quad(vc, last, a0.subtract(PS), a0.add(PS), a1.add(PS), a1.subtract(PS), v0, v1, r, gcor, b);
        }
    }

    /**
     * u goes from 0 to 1 across the width and v runs along the length. Colour is fully opaque and
     * full-bright.
     */
    private static void quad(VertexConsumer vc, PoseStack.Pose last, Vec3 p1, Vec3 p2, Vec3 p3, Vec3 p4,
            float v0, float v1, int r, int g, int b) {
        int light = 0xF000F0; // brilho total
        int o = OverlayTexture.NO_OVERLAY;
        vc.addVertex(last, (float) p1.x, (float) p1.y, (float) p1.z).setColor(r, g, b, 255)
                .setUv(0f, v0).setOverlay(o).setLight(light).setNormal(last, 0f, 1f, 0f);
        vc.addVertex(last, (float) p2.x, (float) p2.y, (float) p2.z).setColor(r, g, b, 255)
                .setUv(1f, v0).setOverlay(o).setLight(light).setNormal(last, 0f, 1f, 0f);
        vc.addVertex(last, (float) p3.x, (float) p3.y, (float) p3.z).setColor(r, g, b, 255)
                .setUv(1f, v1).setOverlay(o).setLight(light).setNormal(last, 0f, 1f, 0f);
        vc.addVertex(last, (float) p4.x, (float) p4.y, (float) p4.z).setColor(r, g, b, 255)
                .setUv(0f, v1).setOverlay(o).setLight(light).setNormal(last, 0f, 1f, 0f);
    }

    /** Registra os renderers do Companheiro, Aldeão, Golem e Nave. Chamar no RegisterRenderers. */
    public static void registrar(EntityRenderersEvent.RegisterRenderers event) {
        // The companion renderer is an anonymous GeoEntityRenderer, scaled to 0.55 and given an
        // auto-glowing layer.
        event.registerEntityRenderer(Registro.COMPANHEIRO.get(), ctx -> {
            GeoEntityRenderer<CompanheiroEntity> r = new GeoEntityRenderer<>(ctx, new ModeloCompanheiro()) {
                @Override
                protected void applyRotations(CompanheiroEntity c, PoseStack poseStack,
                        float ageInTicks, float rotationYaw, float partialTick, float scale) {
                    super.applyRotations(c, poseStack, ageInTicks, rotationYaw, partialTick, scale);
                    poseStack.mulPose(Axis.YP.rotationDegrees(-Mth.rotLerp(partialTick, c.yRotO, c.getYRot())));
                    // Giro em torno do eixo Z, com pivô a 0,25 de altura.
                    float giro = Mth.rotLerp(partialTick, c.giroAntes, c.giroC);
                    // The spin is applied only above 0.5° in either direction. The translate,
                    // rotate and translate back make it pivot 0.25 above the origin instead of at
                    // the feet.
                    if (Math.abs(giro) > 0.5f) {
                        poseStack.translate(0, 0.25, 0);
                        poseStack.mulPose(Axis.ZP.rotationDegrees(giro));
                        poseStack.translate(0, -0.25, 0);
                    }
                }

                @Override
                public void render(CompanheiroEntity entity, float entityYaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
                    if (entity.isInvisible()) {
                        return; // invisível: não desenha modelo nem raio
                    }
                    super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
                    // Only living targets get a ray; ids of other entities are ignored.
                    if (entity.alvoLaser() >= 0
                            && entity.level().getEntity(entity.alvoLaser()) instanceof LivingEntity alvo) {
                        raio(entity, alvo, partialTick, poseStack, bufferSource);
                    }
                }
            }.withScale(0.55f);
            r.addRenderLayer(new AutoGlowingGeoLayer<CompanheiroEntity>(r));
            return r;
        });
        event.registerEntityRenderer(Registro.ALDEAO.get(), AldeaoRender::new);
        // The vanilla iron golem renderer is reused with only the texture swapped, and the texture
        // id is built once per renderer.
        event.registerEntityRenderer(Registro.GOLEM.get(), ctx -> new IronGolemRenderer(ctx) {
            private final ResourceLocation tex =
                    ResourceLocation.fromNamespaceAndPath(
                            "rizomaui", "textures/entity/aldeao/golem_plantas.png");

            @Override
            public ResourceLocation getTextureLocation(IronGolem e) {
                return tex;
            }
        });
        // Nave: modelo GeckoLib + camada brilhante.
        event.registerEntityRenderer(Registro.NAVE.get(), ctx -> {
            // The ship model is drawn at 3.5× scale, with the glowing layer on top.
            GeoEntityRenderer<NaveEntity> r = new RenderNave(ctx).withScale(3.5f);
            r.addRenderLayer(new AutoGlowingGeoLayer<NaveEntity>(r));
            return r;
        });
    }
}
