/*
 * Draws the item as a spinning dodecahedron tinted by the stack's rarity. A static block builds
 * one unit dodecahedron once: its vertices, ordered pentagon faces, face normals and unique edges.
 * Every draw reuses it at different scales. renderByItem derives pulsing values from wall-clock
 * time and, for items on the ground, first draws an upright light column via chao. It then applies
 * the spin and layers glowing nested shells and rays (solido, raio), translucent faces and edge
 * lines, all inside one push/pop of the pose stack.
 */
package br.com.lanromex.ui.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Renderiza o item de Engrama como um dodecaedro flutuante com núcleo, raios e coluna de luz no chão.
 */
public final class EngramaRender extends BlockEntityWithoutLevelRenderer {
    /**
     * Texture bound for the translucent faces; every face vertex samples its center (UV 0.5, 0.5).
     */
    private static final ResourceLocation BRANCO = ResourceLocation.fromNamespaceAndPath("rizomaui", "textures/misc/branco.png");
    /**
     * Indexed by raridade, which clamps to 0..4, so every stack maps to one of these five entries.
     */
    public static final int[] CORES = {0xC9D3DD, 0x4ADE80, 0x4FA3FF, 0xB46CFF, 0xFFC83D};

    // === dodecaedro regular ===
    private static final float[][] V = new float[20][];
    /**
     * Twelve faces, each holding five indices into V, ordered cyclically around the face center.
     */
    private static final int[][] F = new int[12][];
    /**
     * Unit normal of face f in F; also the direction of ray f.
     */
    private static final float[][] N = new float[12][];
    /**
     * Each edge is stored once as {smaller index, larger index}. Twelve faces of five sides, with
     * each side shared by two faces, leave 30 entries.
     */
    private static final List<int[]> ARESTAS = new ArrayList<>();

    static {
        // p is the golden ratio (≈1.618) and u its reciprocal. The twenty vertices are the eight
        // cube corners (±1,±1,±1) plus the cyclic permutations of (0,±u,±p).
        float p = (float) ((1 + Math.sqrt(5)) / 2);
        float u = 1 / p;
        int i = 0;
        // Fills V[0..7] with the cube corners; the next loop fills V[8..19], three vertices per
        // sign pair.
        for (int a = -1; a <= 1; a += 2) for (int b = -1; b <= 1; b += 2) for (int c = -1; c <= 1; c += 2) V[i++] = new float[]{a, b, c};
        for (int a = -1; a <= 1; a += 2) for (int b = -1; b <= 1; b += 2) {
            V[i++] = new float[]{0, a * u, b * p};
            V[i++] = new float[]{a * u, b * p, 0};
            V[i++] = new float[]{a * p, 0, b * u};
        }
        float raiz3 = (float) Math.sqrt(3);
        // Every vertex has length √3 (for (0,u,p), u²+p² = 3). Dividing by √3 puts all twenty on
        // the unit sphere, so later scale factors act as radii.
        for (float[] v : V) for (int k = 0; k < 3; k++) v[k] /= raiz3;
        List<float[]> candidatas = new ArrayList<>();
        for (int a = -1; a <= 1; a += 2) for (int b = -1; b <= 1; b += 2) {
            candidatas.add(new float[]{0, a * p, b});
            candidatas.add(new float[]{a * p, b, 0});
            candidatas.add(new float[]{a, 0, b * p});
        }
        // For each normal, the five vertices with the largest dot product are that face's corners,
        // because the next ring of vertices lies lower along the normal.
        for (int f = 0; f < 12; f++) {
            float[] n = candidatas.get(f);
            float len = (float) Math.sqrt(n[0] * n[0] + n[1] * n[1] + n[2] * n[2]);
            n = new float[]{n[0] / len, n[1] / len, n[2] / len};
            N[f] = n;
            Integer[] ordem = new Integer[20];
            for (int k = 0; k < 20; k++) ordem[k] = k;
            final float[] nf = n;
            // os cinco vértices mais alinhados com a normal formam a face
            Arrays.sort(ordem, (x, y) -> Float.compare(dot(V[y], nf), dot(V[x], nf)));
            int[] face = new int[5];
            for (int k = 0; k < 5; k++) face[k] = ordem[k];
            float[] centro = new float[3];
            for (int idx : face) for (int k = 0; k < 3; k++) centro[k] += V[idx][k] / 5;
            // eixo1 and eixo2 = n × eixo1 span the face plane. Sorting by atan2 in that basis
            // gives a cyclic order that runs counterclockwise when viewed from outside along n.
            float[] eixo1 = sub(V[face[0]], centro);
            float[] eixo2 = cross(n, eixo1);
            Integer[] ordemFace = {face[0], face[1], face[2], face[3], face[4]};
            // ordena os vértices da face pelo ângulo em volta do centro
            Arrays.sort(ordemFace, (x, y) -> Float.compare(
                    ang(sub(V[x], centro), eixo1, eixo2), ang(sub(V[y], centro), eixo1, eixo2)));
            for (int k = 0; k < 5; k++) face[k] = ordemFace[k];
            F[f] = face;
            for (int k = 0; k < 5; k++) {
                int a = face[k];
                int b = face[(k + 1) % 5];
                boolean existe = false;
                // Keying on the ordered (min, max) pair stops an edge from being added a second
                // time when the neighbouring face reaches it.
                for (int[] ar : ARESTAS) if (ar[0] == Math.min(a, b) && ar[1] == Math.max(a, b)) existe = true;
                if (!existe) ARESTAS.add(new int[]{Math.min(a, b), Math.max(a, b)});
            }
        }
    }

    private static float dot(float[] a, float[] b) { return a[0] * b[0] + a[1] * b[1] + a[2] * b[2]; }
    private static float[] sub(float[] a, float[] b) { return new float[]{a[0] - b[0], a[1] - b[1], a[2] - b[2]}; }
    private static float[] cross(float[] a, float[] b) {
        return new float[]{a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
    }
    /**
     * Angle of v in the plane basis, in radians in (-π, π]; only the relative order is used.
     */
    private static float ang(float[] v, float[] eixo1, float[] eixo2) {
        return (float) Math.atan2(dot(v, eixo2), dot(v, eixo1));
    }

    public EngramaRender() {
        // Takes the running client's dispatcher and entity models, so a Minecraft client instance
        // must already exist.
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
    }

    /** Raridade lida do CustomData do item, de 0 a 4; sem dados, 2. */
    public static int raridade(ItemStack stack) {
        CustomData dados = stack.get(DataComponents.CUSTOM_DATA);
        // A missing CUSTOM_DATA gives 2, and a tag without the key reads 0 through
        // CompoundTag.getInt. Stored values are clamped, e.g. 9 → 4 and -3 → 0.
        return Math.max(0, Math.min(4, dados == null ? 2 : dados.copyTag().getInt("LanromexEngrama")));
    }

    private static int clarear(int cor, float fator) {
        return UiPadrao.clarear(cor, fator);
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext contexto, PoseStack pose, MultiBufferSource buffer, int luz, int overlay) {
        int cor = CORES[raridade(stack)];
        // Seconds of wall-clock time, wrapped every 1000 s so the float keeps its precision. Every
        // animation here derives from t, so they stay in phase.
        float t = (Util.getMillis() % 1_000_000L) / 1000f;
        // Swings between 0.76 and 1.00 with a period of about 2.4 s and scales the core shells.
        float energia = 0.88f + 0.12f * (float) Math.sin(t * 2.6);
        pose.pushPose();
        // Moves the origin to the center of the item's unit cube, so all geometry below is
        // centered on it.
        pose.translate(0.5, 0.5, 0.5);
        // Drawn before the rotations so the column stays vertical and does not spin with the
        // emblem.
        if (contexto == ItemDisplayContext.GROUND) chao(buffer.getBuffer(RenderType.lightning()), pose.last(), cor, t);
        // Spins at 35°/s about Y, while the X tilt oscillates between 6° and 30° and the Z wobble
        // stays within ±8°.
        pose.mulPose(Axis.YP.rotationDegrees(t * 35.0f));
        pose.mulPose(Axis.XP.rotationDegrees(18 + (float) Math.sin(t * 0.6) * 12));
        pose.mulPose(Axis.ZP.rotationDegrees((float) Math.sin(t * 0.4) * 8));
        PoseStack.Pose entrada = pose.last();
        VertexConsumer linhas = buffer.getBuffer(RenderType.lightning());
        // núcleo energizado
        solido(linhas, entrada, 0.075f * energia, clarear(cor, 0.75f), 1.0f);
        solido(linhas, entrada, 0.110f * energia, clarear(cor, 0.25f), 0.75f);
        solido(linhas, entrada, 0.160f * energia, cor, 0.35f);
        solido(linhas, entrada, 0.220f * energia, cor, 0.14f);
        // raios
        for (int i = 0; i < 12; i++) {
            // The phase offset i·1.7 desynchronizes the rays. onda in 0..1 sets length 0.40–0.50,
            // half-width 0.018–0.028 and alpha 0.30–0.65.
            float onda = 0.5f + 0.5f * (float) Math.sin(t * 2.2 + i * 1.7);
            raio(linhas, entrada, N[i], 0.40f + 0.10f * onda, 0.018f + 0.010f * onda, cor, 0.30f + 0.35f * onda);
        }

        // emblema poligonal
        VertexConsumer faces = buffer.getBuffer(RenderType.entityTranslucent(BRANCO));
        // Emblem radius: the outermost core shell (0.22) stays inside it, while the rays
        // (0.40–0.50) reach beyond it.
        float r = 0.31f;
        int corFace = clarear(cor, 0.45f);
        for (int f = 0; f < 12; f++) {
            int[] face = F[f];
            float[] n = N[f];
            // pentágono em dois quads (o segundo repete o último vértice)
            int[][] tris = {{face[0], face[1], face[2], face[3]}, {face[0], face[3], face[4], face[4]}};
            for (int[] q : tris) for (int idx : q) {
                float[] v = V[idx];
                // Alpha 70 of 255 keeps the faces faint, and full-bright light ignores world
                // lighting. The face normal feeds the shader's shading.
                faces.addVertex(entrada, v[0] * r, v[1] * r, v[2] * r)
                        .setColor((corFace >> 16) & 255, (corFace >> 8) & 255, corFace & 255, 70)
                        .setUv(0.5f, 0.5f).setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT)
                        .setNormal(entrada, n[0], n[1], n[2]);
            }
        }

        // arestas energéticas
        VertexConsumer cabos = buffer.getBuffer(RenderType.lines());
        int corAresta = clarear(cor, 0.65f);
        // Places the edges 0.4% beyond the face surface so the lines are not coplanar with the
        // faces they border.
        float ra = r * 1.004f;
        for (int[] a : ARESTAS) {
            float[] p1 = V[a[0]], p2 = V[a[1]];
            float dx = p2[0] - p1[0], dy = p2[1] - p1[1], dz = p2[2] - p1[2];
            float len = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
            // The lines render type reads the normal as the line direction, so each vertex carries
            // the unit edge vector.
            cabos.addVertex(entrada, p1[0] * ra, p1[1] * ra, p1[2] * ra)
                    .setColor((corAresta >> 16) & 255, (corAresta >> 8) & 255, corAresta & 255, 230)
                    .setNormal(entrada, dx / len, dy / len, dz / len);
            cabos.addVertex(entrada, p2[0] * ra, p2[1] * ra, p2[2] * ra)
                    .setColor((corAresta >> 16) & 255, (corAresta >> 8) & 255, corAresta & 255, 230)
                    .setNormal(entrada, dx / len, dy / len, dz / len);
        }
        // Balances the earlier push, so callers get the pose stack back unchanged.
        pose.popPose();
    }

    /** Coluna de luz no chão: lâminas verticais em quatro direções, em duas camadas, mais um halo. */
    private static void chao(VertexConsumer linhas, PoseStack.Pose entrada, int cor, float t) {
        int r = (cor >> 16) & 255;
        int g = (cor >> 8) & 255;
        int b = cor & 255;
        // pulso ranges from 0.5 to 1.0. At its low point the inner alpha is round(170·0.5) = 85
        // and the outer round(55·0.5) = 28.
        float pulso = 0.75f + 0.25f * (float) Math.sin(t * 1.8);
        // Heights are relative to the item center: blades start 0.02 above it and rise to 3.2.
        float altura = 3.20f;
        float chao = 0.020f;
        for (int camada = 0; camada < 2; camada++) {
            float raio = camada == 0 ? 0.035f : 0.110f;
            int alpha = Math.round((camada == 0 ? 170 : 55) * pulso);
            // Blades at 0°, 90° and both diagonals, 45° apart, form an eight-pointed star seen
            // from above.
            float[][] direcoes = {{1, 0}, {0, 1}, {0.7071f, 0.7071f}, {0.7071f, -0.7071f}};
            for (float[] d : direcoes) {
                float x = d[0] * raio;
                float z = d[1] * raio;
                // Each blade is a quad that is full width at the bottom and 40% width at the top.
                // The top alpha is 0, so it fades out upward.
                linhas.addVertex(entrada, -x, chao, -z).setColor(r, g, b, alpha);
                linhas.addVertex(entrada, x, chao, z).setColor(r, g, b, alpha);
                linhas.addVertex(entrada, x * 0.40f, altura, z * 0.40f).setColor(r, g, b, 0);
                linhas.addVertex(entrada, -x * 0.40f, altura, -z * 0.40f).setColor(r, g, b, 0);
            }
        }
        // Two halo shells: one pulses between radius 0.21 and 0.42, the other stays fixed at 0.32.
        solido(linhas, entrada, 0.42f * pulso, cor, 0.07f);
        solido(linhas, entrada, 0.32f, cor, 0.06f);
    }

    private static void solido(VertexConsumer buffer, PoseStack.Pose entrada, float escala, int cor, float alpha) {
        // Alpha is rounded to 0..255, e.g. 0.35 → 89. Each face is emitted as the emblem's two
        // quads (96 vertices) with position and color only.
        int c = Math.round(alpha * 255);
        int r = (cor >> 16) & 255, g = (cor >> 8) & 255, b = cor & 255;
        for (int[] face : F) {
            int[][] tris = {{face[0], face[1], face[2], face[3]}, {face[0], face[3], face[4], face[4]}};
            for (int[] q : tris) for (int idx : q)
                buffer.addVertex(entrada, V[idx][0] * escala, V[idx][1] * escala, V[idx][2] * escala)
                        .setColor(r, g, b, c);
        }
    }

    private static void raio(VertexConsumer buffer, PoseStack.Pose entrada, float[] n, float comprimento,
                             float largura, int cor, float alpha) {
        int c = Math.round(alpha * 255);
        int r = (cor >> 16) & 255, g = (cor >> 8) & 255, b = cor & 255;
        // Uses world Y as the helper axis unless the normal is nearly vertical, where the cross
        // product with Y would approach zero and could not be normalized.
        float[] auxiliar = Math.abs(n[1]) < 0.9f ? new float[]{0, 1, 0} : new float[]{1, 0, 0};
        float[] u = cross(n, auxiliar);
        float ul = (float) Math.sqrt(dot(u, u));
        u = new float[]{u[0] / ul, u[1] / ul, u[2] / ul};
        // n and u are orthonormal, so w is already a unit vector.
        float[] w = cross(n, u);
        // Rays start 0.05 out from the center rather than at it.
        float[] baseCentral = new float[]{n[0] * 0.05f, n[1] * 0.05f, n[2] * 0.05f};
        float[] ponta = new float[]{n[0] * comprimento, n[1] * comprimento, n[2] * comprimento};
        // Two crossed blades in the u and w planes keep the ray visible from any angle. Each quad
        // repeats its tip vertex, forming a triangle that fades to alpha 0 at the tip.
        for (float[] lado : new float[][]{u, w}) {
            buffer.addVertex(entrada, baseCentral[0] + lado[0] * largura, baseCentral[1] + lado[1] * largura,
                            baseCentral[2] + lado[2] * largura).setColor(r, g, b, c);
            buffer.addVertex(entrada, baseCentral[0] - lado[0] * largura, baseCentral[1] - lado[1] * largura,
                            baseCentral[2] - lado[2] * largura).setColor(r, g, b, c);
            buffer.addVertex(entrada, ponta[0], ponta[1], ponta[2]).setColor(r, g, b, 0);
            buffer.addVertex(entrada, ponta[0], ponta[1], ponta[2]).setColor(r, g, b, 0);
        }
    }
}
