package br.com.lanromex.ui.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * Tela de carregamento por cima da conexão: cobre as telas vanilla de conexão/carregamento e o
 * mundo até a entrada terminar. No DayZ ({@link #target}) some pouco depois de entrar no mundo;
 * nos minigames ({@link #expectLimbo}) espera o servidor mandar o estado da sala ({@link #ingame}).
 * O estado da sala (LoadingState) fica em {@link #ingameJson} e abre a SalaScreen in-game.
 */
public final class LoadingOverlay {

    private static final long LIMITE_MS = 60_000;    // nunca cobre mais que isso
    private static final long MUNDO_MS = 1_500;      // DayZ: folga para os chunks depois de entrar
    private static final long LIMBO_MS = 20_000;     // minigames: espera máxima pela sala

    /** Estado da sala in-game vindo do servidor; null = sem sala. */
    static JsonObject ingameJson;

    private static String titulo = "", sub = "";
    private static boolean limbo;
    private static long desde, noMundoEm; // 0 = sem overlay / ainda fora do mundo

    private LoadingOverlay() {}

    /** Conexão com destino conhecido (DayZ). */
    static void target(String title, String subtitle) {
        titulo = title;
        sub = subtitle;
        limbo = false;
        desde = Util.getMillis();
        noMundoEm = 0;
    }

    /** Conexão nos minigames: cobre até a sala chegar do servidor. */
    static void expectLimbo(String label) {
        target(label, "ENTRANDO NA SALA");
        limbo = true;
    }

    /** Esquece a conexão em andamento (desconectou). */
    static void forget() { desde = 0; }

    static void clearIngame() { ingameJson = null; }

    /** Estado da sala mandado pelo servidor; objeto vazio ou {"ativo":false} = saiu da sala. */
    public static void ingame(String json) {
        JsonObject o = null;
        try {
            JsonElement el = JsonParser.parseString(json);
            if (el.isJsonObject() && el.getAsJsonObject().size() > 0) o = el.getAsJsonObject();
        } catch (Exception ignored) {}
        if (o != null && o.has("ativo") && !o.get("ativo").getAsBoolean()) o = null;
        boolean novo = ingameJson == null && o != null;
        ingameJson = o;
        Minecraft mc = Minecraft.getInstance();
        if (o != null) {
            forget(); // a sala chegou: a entrada terminou
            if (novo && mc.screen == null && !ClientUi.inMatch) mc.setScreen(new SalaScreen());
        } else if (mc.screen instanceof SalaScreen && mc.level != null) {
            mc.setScreen(null); // sala in-game fechada pelo servidor
        }
    }

    static boolean salaAtiva() { return ingameJson != null; }

    static String salaModo() { return campo("modo"); }

    static String salaMapa() { return campo("mapa"); }

    private static String campo(String k) {
        JsonObject o = ingameJson;
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    /** Logo: emblema (size×size) e o nome ao lado. */
    static void brand(GuiGraphics g, int x, int y, int size) {
        RenderSystem.enableBlend();
        g.blit(LauncherBase.rl("textures/launcher/blockcaos/emblema.png"), x, y, size, size, 0f, 0f, 256, 256, 256, 256);
        g.blit(LauncherBase.rl("textures/launcher/blockcaos/nome.png"), x + size * 46 / 38, y + size * 8 / 38,
                size * 132 / 38, size * 14 / 38, 0f, 0f, 1024, 106, 1024, 106);
        RenderSystem.disableBlend();
    }

    /** Cobrindo agora? Atualiza as saídas: tempo máximo, chegada ao mundo, espera da sala. */
    private static boolean ativo() {
        if (desde == 0) return false;
        Minecraft mc = Minecraft.getInstance();
        long agora = Util.getMillis();
        boolean noMundo = mc.level != null && mc.player != null && !(mc.screen instanceof ReceivingLevelScreen);
        if (noMundo && noMundoEm == 0) noMundoEm = agora;
        if (agora - desde > LIMITE_MS || (noMundoEm > 0 && agora - noMundoEm > (limbo ? LIMBO_MS : MUNDO_MS))) desde = 0;
        return desde != 0;
    }

    /** Por cima das telas de conexão/carregamento (voltou ao launcher = conexão cancelada). */
    public static void onRender(ScreenEvent.Render.Post e) {
        if (e.getScreen() instanceof LauncherBase) { forget(); return; }
        if (ativo() && (Minecraft.getInstance().level == null || e.getScreen() instanceof ReceivingLevelScreen))
            desenhar(e.getGuiGraphics());
    }

    /** No mundo, enquanto cobre, a HUD não aparece. */
    public static void onGuiLayer(RenderGuiLayerEvent.Pre e) {
        if (Minecraft.getInstance().level != null && ativo()) e.setCanceled(true);
    }

    /** No mundo sem tela aberta: cobre o quadro inteiro. */
    public static void onFrame(RenderFrameEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.screen != null || !ativo()) return;
        GuiGraphics g = new GuiGraphics(mc, mc.renderBuffers().bufferSource());
        desenhar(g);
        g.flush();
    }

    private static void desenhar(GuiGraphics g) {
        Minecraft mc = Minecraft.getInstance();
        Font f = mc.font;
        int w = g.guiWidth(), h = g.guiHeight(), cy = h / 2;
        g.pose().pushPose();
        g.pose().translate(0, 0, 2000f); // acima de tudo
        g.fill(0, 0, w, h, 0xFF080D14);
        g.fillGradient(0, cy, w, h, 0x00FF5A1F, 0x30FF5A1F);
        brand(g, w / 2 - 61, cy - 56, 26);
        Component t = Component.literal(titulo).withStyle(ChatFormatting.BOLD);
        g.pose().pushPose();
        g.pose().translate(w / 2f, cy - 16, 0);
        g.pose().scale(1.5f, 1.5f, 1f);
        g.drawString(f, t, -f.width(t) / 2, 0, 0xFFFFFFFF, false);
        g.pose().popPose();
        g.drawString(f, sub, (w - f.width(sub)) / 2, cy + 2, 0xFFFF7A45, false);
        String etapa = mc.level == null ? "Conectando ao servidor" : limbo ? "Aguardando a sala" : "Carregando o mundo";
        etapa += ".".repeat((int) (Util.getMillis() / 400 % 4));
        g.drawString(f, etapa, (w - f.width(etapa)) / 2, cy + 20, 0xFFA9B6C3, false);
        int bw = 120, p = (int) (Util.getMillis() / 8 % (bw + 30)) - 30; // faixa correndo
        g.fill(w / 2 - bw / 2, cy + 34, w / 2 + bw / 2, cy + 36, 0x30FFFFFF);
        g.fill(w / 2 - bw / 2 + Math.max(0, p), cy + 34, w / 2 - bw / 2 + Math.min(bw, p + 30), cy + 36, 0xFFFF5A1F);
        g.pose().popPose();
    }
}
