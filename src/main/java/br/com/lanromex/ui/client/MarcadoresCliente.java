package br.com.lanromex.ui.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public final class MarcadoresCliente {

    /* ======= dados recebidos do servidor ======= */
    record Marca(String id, String nome, String icone, int x, int y, int z, int cor) {}
    record Pouso(String id, String nome, int x, int z, int raio, long preco) {}
    record Ext(String nome, int x, int z, boolean ativa) {}

    static final List<Marca> MARCAS = new ArrayList<>();
    static final List<Pouso> POUSOS = new ArrayList<>();
    static final List<Ext> EXTRACOES = new ArrayList<>();
    static String mapa = "";
    static int totalExtracoes;

    /* ======= marcadores FIXOS: aparecem no mundo até você chegar =======
       Até 3 ao mesmo tempo; a menos de 10 blocos, o marcador é solto sozinho. */
    static final LinkedHashSet<String> FIXOS = new LinkedHashSet<>();
    static Marca olhando; // o marcador mais centralizado na bússola (alvo da fixação)
    public static boolean alvoFixo; // o marcador sob a mira já está fixo

    /** Atalho para fixar/soltar o marcador sob a mira. Padrão: botão do meio do mouse. */
    static final KeyMapping FIXAR = new KeyMapping("Fixar marcador do mapa",
            InputConstants.Type.MOUSE, 2, "BlockCaos");

    private MarcadoresCliente() {}

    public static void set(String json) {
        JsonObject o = JsonParser.parseString(json).getAsJsonObject();
        mapa = o.has("mapa") ? o.get("mapa").getAsString() : "";
        totalExtracoes = o.has("totalExtracoes") ? o.get("totalExtracoes").getAsInt() : 0;

        MARCAS.clear();
        // marcas, pousos and extracoes must be present as arrays, with every field set on each
        // entry. Only mapa, totalExtracoes and ativa may be absent.
        for (JsonElement e : o.getAsJsonArray("marcas")) {
            JsonObject m = e.getAsJsonObject();
            MARCAS.add(new Marca(m.get("id").getAsString(), m.get("nome").getAsString(),
                    m.get("icone").getAsString(), m.get("x").getAsInt(), m.get("y").getAsInt(),
                    m.get("z").getAsInt(), m.get("cor").getAsInt()));
        }
        POUSOS.clear();
        for (JsonElement e : o.getAsJsonArray("pousos")) {
            JsonObject m = e.getAsJsonObject();
            POUSOS.add(new Pouso(m.get("id").getAsString(), m.get("nome").getAsString(),
                    m.get("x").getAsInt(), m.get("z").getAsInt(), m.get("raio").getAsInt(),
                    m.get("preco").getAsLong()));
        }
        EXTRACOES.clear();
        for (JsonElement e : o.getAsJsonArray("extracoes")) {
            JsonObject m = e.getAsJsonObject();
            EXTRACOES.add(new Ext(m.get("nome").getAsString(), m.get("x").getAsInt(),
                    m.get("z").getAsInt(),
                    m.has("ativa") && m.get("ativa").getAsBoolean()));
        }
        // marcadores fixos que não existem mais são soltos
        FIXOS.removeIf(id -> MARCAS.stream().noneMatch(m -> m.id().equals(id)));
    }

    /** Limpa os marcadores e o alvo da mira. */
    static void limpar() {
        MARCAS.clear();
        olhando = null;
    }

    /** Rótulo do tipo do marcador, pelo ícone. */
    static String tipo(Marca m) {
        return switch (m.icone()) {
            case "extracao" -> "EXTRAÇÃO";
            case "pouso" -> "PONTO DE POUSO";
            default -> "NPC";
        };
    }

    /** Liga/desliga a fixação; passando de 3, solta o mais antigo. */
    static void alternarFixo(Marca m) {
        if (m == null) return;
        // remove() returns true when the id was already fixed, so that click only unfixes it.
        if (!FIXOS.remove(m.id())) {
            FIXOS.add(m.id());
            while (FIXOS.size() > 3) FIXOS.remove(FIXOS.iterator().next()); // no máximo 3
        }
    }

    /** Trata o atalho e solta os fixos a menos de 10 blocos do jogador. */
    static void tick() {
        // Drains every queued click, and each click toggles, so two clicks in one tick cancel out.
        while (FIXAR.consumeClick()) {
            if (olhando != null) alternarFixo(olhando);
        }
        // Needed because distancia() returns 0 with no player, which would release every fixed
        // marker.
        if (FIXOS.isEmpty() || Minecraft.getInstance().player == null) return;
        for (Marca m : MARCAS) {
            if (FIXOS.contains(m.id()) && distancia(m) < 10) {
                FIXOS.remove(m.id());
                // The true flag shows the message above the hotbar instead of in chat.
                Minecraft.getInstance().player.displayClientMessage(
                        Component.literal("§7Você chegou: §f" + m.nome() + "§7 (marcador solto)"), true);
            }
        }
    }

    /* ======= ícones: PNGs em rizomaui/textures/marcadores ======= */
    private static final ResourceLocation TEX_EXT =
            ResourceLocation.fromNamespaceAndPath("rizomaui", "textures/marcadores/extracao.png");
    private static final ResourceLocation TEX_POUSO =
            ResourceLocation.fromNamespaceAndPath("rizomaui", "textures/marcadores/pouso.png");

    static void icone(GuiGraphics g, Marca m, float cx, float cy, int s, float a) {
        ResourceLocation tex = switch (m.icone()) {
            case "pouso" -> TEX_POUSO;
            case "bau", "kits", "engrama", "cacador", "nave" ->
                    ResourceLocation.fromNamespaceAndPath("rizomaui",
                            "textures/marcadores/" + m.icone() + ".png");
            default -> TEX_EXT;
        };
        int c = m.cor();
        // cor is 0xRRGGBB, so 0xFF8000 tints to (1, 0.5, 0) with alpha a.
        g.setColor(((c >> 16) & 0xFF) / 255f, ((c >> 8) & 0xFF) / 255f, (c & 0xFF) / 255f, a);
        RenderSystem.enableBlend();
        if (m.icone().equals("pouso")) {
            // ponto de pouso: textura de extração espelhada na vertical
            PoseStack pose = g.pose();
            pose.pushPose();
            pose.translate(cx, cy, 0);
            // The negative Y scale flips the triangle winding, so culling must be off or the quad
            // is dropped.
            pose.scale(1, -1, 1);
            RenderSystem.disableCull();
            // Offsets by -s/2 because the pose is already translated to the icon centre.
            g.blit(TEX_EXT, Math.round(-s / 2f), Math.round(-s / 2f), s, s,
                    0, 0, 128, 128, 128, 128);
            RenderSystem.enableCull();
            pose.popPose();
        } else {
            g.blit(tex, Math.round(cx - s / 2f), Math.round(cy - s / 2f), s, s,
                    0, 0, 128, 128, 128, 128);
        }
        // Resets the tint so later GUI draws are not coloured.
        g.setColor(1f, 1f, 1f, 1f);
    }

    /* ======= bússola ======= */
    static double distancia(Marca m) {
        LocalPlayer p = Minecraft.getInstance().player;
        if (p == null) return 0;
        return Math.sqrt(p.distanceToSqr(m.x() + 0.5, m.y() + 1, m.z() + 0.5));
    }

    static String metros(double d) {
        // The pt-BR locale gives a decimal comma, so 1534 becomes "1,5 km" and 84.4 becomes "84
        // m".
        return d >= 1000
                ? String.format(java.util.Locale.forLanguageTag("pt-BR"), "%.1f km", d / 1000)
                : Math.round(d) + " m";
    }

    /** Desenha a faixa; devolve "Tipo • Nome • 84 m" do marcador centralizado na mira, ou null. */
    public static String bussola(GuiGraphics g, int cx, int y, int half, double yaw, double escala) {
        LocalPlayer p = Minecraft.getInstance().player;
        // Reset every frame so tick() and dicaFixar() see no target when there is no player or no
        // markers.
        olhando = null;
        if (p == null || MARCAS.isEmpty()) return null;

        // Only markers within 6 degrees of the centre become the target. The strict < keeps the
        // first in list order on a tie.
        double melhor = 6; // deg máx pra ter "alvo"
        for (Marca m : MARCAS) {
            double dx = m.x() + 0.5 - p.getX(), dz = m.z() + 0.5 - p.getZ();
            // Heading toward the marker in the game's yaw convention, where 0 faces +Z and -90
            // faces +X. A marker due +X gives atan2(-dx, 0) = -90. After the +180 shift it becomes
            // 90, so diff reaches 0 when yaw equals the shifted heading.
            double bruto = Math.toDegrees(Math.atan2(-dx, dz));
            double diff = Mth.wrapDegrees(
                    Mth.positiveModulo(bruto + 180, 360) - yaw);

            double posicao = diff * escala;
            // Icons outside ±half pixels are not drawn, but the targeting below still considers
            // them.
            if (Math.abs(posicao) <= half) {
                // fixo fica maior e opaco
                boolean fixo = FIXOS.contains(m.id());
                icone(g, m, (float) (cx + posicao), y + 5,
                        fixo ? 9 : 7, fixo ? 1f : 0.85f);
            }
            if (Math.abs(diff) < melhor) {
                melhor = Math.abs(diff);
                olhando = m;
            }
        }
        alvoFixo = olhando != null && FIXOS.contains(olhando.id());
        if (olhando == null) return null;
        return tipo(olhando) + "  •  " + olhando.nome() + "  •  "
                + metros(distancia(olhando)) + (alvoFixo ? "  •  FIXADO" : "");
    }

    /** Dica de ação para o alvo da mira. null = sem alvo. */
    public static String dicaFixar() {
        if (olhando == null) return null;
        String tecla = "[" + FIXAR.getTranslatedKeyMessage().getString() + "]";
        return FIXOS.contains(olhando.id())
                ? "Aperte " + tecla + " para soltar o marcador"
                : "Aperte " + tecla + " para fixar o marcador";
    }

    /* ======= mundo: ícone + nome + distância acima dos marcadores fixos ======= */
    /** Projeta os marcadores fixos na tela, presos às bordas; os atrás da câmera não aparecem. */
    public static void mundo(GuiGraphics g, float tick) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui || MARCAS.isEmpty()) return;
        net.minecraft.client.Camera cam = mc.gameRenderer.getMainCamera();
        // inverso da rotação da câmera (quaternion unitário)
        org.joml.Quaternionf giro = new org.joml.Quaternionf(cam.rotation()).conjugate();
        double radFov = Math.toRadians(mc.options.fov().get());
        // Focal length in GUI pixels from the vertical FOV. With fov 70 and guiHeight 240 it is
        // 120 / tan(35°) ≈ 171.4.
        float focal = (float) (g.guiHeight() / 2.0 / Math.tan(radFov / 2.0));
        net.minecraft.client.gui.Font f = mc.font;
        for (Marca m : MARCAS) {
            if (!FIXOS.contains(m.id())) continue;
            org.joml.Vector3f ve = new org.joml.Vector3f(
                    (float) (m.x() + 0.5 - cam.getPosition().x),
                    (float) (m.y() + 2.5 - cam.getPosition().y), // pino ergue sobre o ponto
                    (float) (m.z() + 0.5 - cam.getPosition().z));
            ve.rotate(giro);
            // The rotated view looks down -Z, so z >= -0.1 is behind or nearly level with the
            // camera. Skipping it also avoids dividing by a near-zero depth.
            if (ve.z >= -0.1f) continue; // atrás da câmera
            float sx = g.guiWidth() / 2f + (ve.x / -ve.z) * focal;
            float sy = g.guiHeight() / 2f - (ve.y / -ve.z) * focal;
            // The larger bottom margin leaves room for the name and distance drawn under the icon.
            float cx = Mth.clamp(sx, 20, g.guiWidth() - 20);
            float cy = Mth.clamp(sy, 30, g.guiHeight() - 40);

            icone(g, m, cx, cy, 14, 1f); // o mesmo PNG do mapa, no mundo
            MutableComponent nome = Component.literal(m.nome())
                    .withStyle(net.minecraft.ChatFormatting.BOLD);
            String dist = metros(distancia(m));
            PoseStack pose = g.pose();
            pose.pushPose();
            pose.translate(cx, cy + 9, 0);
            pose.scale(0.75f, 0.75f, 1f);
            // Forces full alpha onto the RGB colour.
            g.drawString(f, nome, -f.width(nome) / 2, 0, 0xFF000000 | m.cor(), true);
            g.drawString(f, dist, -f.width(dist) / 2, 10, 0xFFFFFFFF, true);
            pose.popPose();
        }
    }
}
