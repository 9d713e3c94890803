package br.com.lanromex.ui.client;

import br.com.lanromex.ui.companheiro.NaveEntity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * Transição visual da abdução pelo feixe da nave.
 *
 *  1. <b>No feixe</b> ({@link #abduzidoEm}) — a cada tick verifica se alguma nave
 *     mira o feixe no jogador; enquanto isso o HUD mostra um flash azulado.
 *  2. <b>Atravessando</b> — se a tela de recepção do servidor abrir até ~8 s após
 *     a abdução, ela é substituída pela animação do feixe com
 *     "A NAVE ESTÁ TE LEVANDO".
 *  3. <b>Destino</b> — quando a tela de recepção some, um clarão desvanece em ~1,6 s.
 */
public final class TransicaoNave {

    private TransicaoNave() {
    }

    /** Último instante em que uma nave mirou o feixe no jogador. */
    private static long abduzidoEm = -100_000;
    /** Início do fade-out do clarão de chegada; -1 = sem clarão pendente. */
    private static long fadeDesde = -1L;
    /** A travessia está cobrindo a tela de recepção atual. */
    private static boolean cobrindo = false;

    static void register() {
        IEventBus bus = NeoForge.EVENT_BUS;
        bus.addListener(TransicaoNave::onTick);
        // HIGH priority runs ahead of default-priority listeners, which would otherwise draw the
        // receiving screen first.
        bus.addListener(EventPriority.HIGH, TransicaoNave::onTela);
        bus.addListener(TransicaoNave::onHud);
        // Resets all state so the next session starts with no cover, fade or flash pending.
        bus.addListener((ClientPlayerNetworkEvent.LoggingOut e) -> {
            cobrindo = false;
            fadeDesde = -1L;
            abduzidoEm = -100_000;
        });
    }

    // ---- verificação por tick ----

    private static void onTick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        if (mc.level != null && p != null) {
            int meu = p.getId();
            for (Entity ent : mc.level.entitiesForRendering()) {
                // Compares the beam target's id with the local player's id. The first match is
                // enough.
                if (ent instanceof NaveEntity naveEnt && naveEnt.alvoFeixe() == meu) {
                    // Refreshed every tick while targeted, so the value tracks the latest
                    // targeting.
                    abduzidoEm = Util.getMillis();
                    break;
                }
            }
        }
        // tela de recepção fechada = chegada ao destino → clarão + fade
        if (cobrindo && !(mc.screen instanceof ReceivingLevelScreen)) {
            cobrindo = false;
            fadeDesde = Util.getMillis();
        }
    }

    // ---- tela da travessia (substitui a tela de recepção) ----

    private static void onTela(ScreenEvent.Render.Pre e) {
        if (!(e.getScreen() instanceof ReceivingLevelScreen)) {
            return;
        }
        long agora = Util.getMillis();
        // sem abdução recente, a tela de recepção é mostrada normalmente
        if (!cobrindo && agora - abduzidoEm > 8_000L) {
            return;
        }
        cobrindo = true;
        desenhar(e.getGuiGraphics(), e.getScreen().width, e.getScreen().height);
        // Cancelled so the vanilla receiving screen does not draw over the beam.
        e.setCanceled(true);
    }

    private static void desenhar(GuiGraphics gfx, int w, int h) {
        long agora = Util.getMillis();
        // fundo: gradiente azul-noite
        gfx.fillGradient(0, 0, w, h, 0xFF06121F, 0xFF0B2A44);
        // coluna do feixe: faixa central pulsante
        int cx = w / 2;
        // Width varies by ±5% over about 1.9 s (2π·300 ms).
        double pulso = 1.0 + 0.05 * Math.sin(agora / 300.0);
        double raio = w * 0.30 * pulso;
        for (int k = 0; k < 12; k++) { // faixas concêntricas = gradiente radial baratinho
            // For example, k=0 gives full width at alpha 14 and k=11 gives raio/12 at alpha 80.
            // The overlap makes the centre densest.
            int f = (int) (raio * (1.0 - k / 12.0));
            int a = 14 + k * 6;
            gfx.fill(cx - f / 2, 0, cx + f / 2, h, (a << 24) | 0x6FD3FF);
        }
        // núcleo do feixe
        int core = Math.max(2, (int) (raio * 0.07));
        gfx.fill(cx - core / 2, 0, cx + core / 2, h, 0x90E8FBFF);
        // varredura de scanlines subindo dentro da coluna
        int listras = 5;
        for (int k = 0; k < listras; k++) {
            // Rises 0.12 px/ms, with stripes h/5 apart wrapping at the top.
            int y = (int) (h - ((agora * 0.12 + k * (h / (double) listras)) % h));
            gfx.fill((int) (cx - raio * 0.5), y, (int) (cx + raio * 0.5), y + 2, 0x55BFF4FF);
        }
        // partículas subindo
        for (int k = 0; k < 46; k++) {
            // The fractional part depends only on k, so each particle keeps the same column across
            // frames.
            double u = Math.sin(k * 12.9898) * 43758.5453;
            double ux = u - Math.floor(u);
            int px = (int) (cx - raio * 0.5 + ux * raio);
            // Speed is 0.18–0.34 px/ms by k%5. The extra 20 lets particles leave the top before
            // wrapping.
            int py = (int) (h - ((agora * (0.18 + (k % 5) * 0.04) + k * 97) % (h + 20)));
            gfx.fill(px, py, px + 2, py + 2, 0xD0FFFFFF);
        }
        // manchete em escala 2x, centralizada, + legenda animada
        Font font = Minecraft.getInstance().font;
        PoseStack pose = gfx.pose();
        pose.pushPose();
        // Translating before scaling keeps the 2× headline centred on cx.
        pose.translate(cx, h / 2f - 18, 0);
        pose.scale(2.0f, 2.0f, 1.0f);
        gfx.drawCenteredString(font, Component.literal("A NAVE ESTÁ TE LEVANDO"), 0, 0, 0xFFFFFFFF);
        pose.popPose();
        // Cycles from 0 to 3 dots, changing every 400 ms.
        gfx.drawCenteredString(font,
                Component.literal("Segure firme" + ".".repeat((int) ((agora / 400) % 4))),
                cx, h / 2 + 8, 0xFFBFF4FF);
    }

    // ---- HUD: flash azulado na abdução + clarão na chegada ----

    private static void onHud(RenderGuiEvent.Post e) {
        GuiGraphics gfx = e.getGuiGraphics();
        int w = gfx.guiWidth();
        int h = gfx.guiHeight();
        long agora = Util.getMillis();
        // Ticks refresh abduzidoEm every ~50 ms, so the flash stays on while targeted and ends 300
        // ms after.
        if (agora - abduzidoEm < 300) {
            // flash azulado breve enquanto o feixe mira o jogador
            int a = (int) (40 + 20 * Math.sin(agora / 180.0));
            gfx.fillGradient(0, 0, w, h / 2, (a << 24) | 0x6FD3FF, 0x006FD3FF);
        }
        if (fadeDesde > 0) {
            float t = (agora - fadeDesde) / 1600f; // ~1,6 s
            if (t >= 1f) {
                fadeDesde = -1;
                return;
            }
            // cortina branco-azulada que some amaciando a materialização
            float a = (1f - t) * (1f - t);
            gfx.fill(0, 0, w, h, ((int) (a * 235) << 24) | 0xCFF6FF);
        }
    }
}
