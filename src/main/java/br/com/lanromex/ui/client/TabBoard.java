package br.com.lanromex.ui.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Placar da partida (TDM/FFA/gungame), contraparte do {@link TabDayZ}: o servidor manda o JSON
 * (segundos, fase, tdm, azul, vermelho, liderAbates, lider, meta, gg, modo, mapa, maxJogadores,
 * jogadores[{nome,time,abates,mortes,nivel}], feed[]) e cada placar também vai ao narrador.
 * Segurar o TAB na partida mostra a tabela no lugar da tablist vanilla.
 */
public final class TabBoard {

    private static final int TEXT = 0xFFE8EDF2;
    private static final int MUTED = 0xFFA9B6C3;
    private static final int ACCENT = 0xFFFF6A2B;
    private static final int BG = 0xA6141C26;
    private static final int ROW = 12;

    private static JsonObject dados; // último placar recebido
    /** {@link Util#getMillis()} do último placar. */
    public static long receivedAt;

    private TabBoard() {}

    public static void set(String json) {
        JsonObject d;
        try {
            d = JsonParser.parseString(json).getAsJsonObject();
        } catch (Exception e) {
            return; // placar inválido: mantém o anterior
        }
        dados = d;
        receivedAt = Util.getMillis();
        Narrador.onBoard(d);
    }

    public static JsonObject data() { return dados; }

    public static void clear() {
        dados = null;
        receivedAt = 0;
    }

    /** Placar chegou há pouco (<6s). */
    public static boolean recente() {
        return dados != null && Util.getMillis() - receivedAt < 6000L;
    }

    /** Placar fresco e na partida: a partida está ao vivo. */
    public static boolean live() {
        return recente() && ClientUi.inMatch;
    }

    /** Substitui a tablist vanilla enquanto a partida está ao vivo. */
    static boolean active() { return live(); }

    /** Hold-to-open: tecla do TAB, sem outra tela aberta. */
    static boolean showing() {
        Minecraft mc = Minecraft.getInstance();
        return active() && mc.screen == null && mc.options.keyPlayerList.isDown();
    }

    static void render(GuiGraphics g) {
        JsonObject d = dados;
        if (d == null) return;
        Minecraft mc = Minecraft.getInstance();
        Font f = mc.font;
        boolean tdm = bool(d, "tdm"), gg = bool(d, "gg");
        String eu = mc.getUser().getName();
        g.fill(0, 0, g.guiWidth(), g.guiHeight(), 0x7005080C);
        g.pose().pushPose();
        g.pose().translate(0, 0, 1000f); // acima do resto da tela

        // cabeçalho: modo • mapa, meta e relógio (contando a partir do valor do servidor)
        int pw = Math.min(g.guiWidth() - 20, tdm ? 460 : 300), x0 = (g.guiWidth() - pw) / 2, y = 16;
        g.fill(x0, y, x0 + pw, y + 30, 0xCC0E141B);
        g.fill(x0, y + 30, x0 + pw, y + 31, ACCENT);
        String mapa = str(d, "mapa");
        bold(g, f, str(d, "modo").toUpperCase() + (mapa.isEmpty() ? "" : " • " + mapa.toUpperCase()), x0 + 8, y + 6, TEXT);
        int jogando = d.has("jogadores") ? d.getAsJsonArray("jogadores").size() : 0;
        String sub = "META " + num(d, "meta") + (gg ? " ARMAS" : " ABATES") + " • " + jogando + "/" + num(d, "maxJogadores") + " JOGADORES";
        g.drawString(f, sub, x0 + 8, y + 18, MUTED, false);
        int rem = (int) Math.max(0, num(d, "segundos") - (Util.getMillis() - receivedAt) / 1000);
        String clock = String.format("%02d:%02d", rem / 60, rem % 60);
        if (tdm) clock = num(d, "azul") + "  " + clock + "  " + num(d, "vermelho");
        bold(g, f, clock, x0 + pw - 8 - f.width(Component.literal(clock).withStyle(ChatFormatting.BOLD)), y + 11, TEXT);

        // jogadores: por time (TDM) ou numa lista só, ordenados por nível (gungame) ou abates
        List<JsonObject> todos = new ArrayList<>();
        if (d.has("jogadores")) for (JsonElement el : d.getAsJsonArray("jogadores")) todos.add(el.getAsJsonObject());
        todos.sort(Comparator.comparingInt((JsonObject j) -> -num(j, gg ? "nivel" : "abates"))
                .thenComparingInt(j -> num(j, "mortes")));
        y += 38;
        if (tdm) {
            int cw = (pw - 8) / 2;
            coluna(g, f, todos, 1, "EQUIPE AZUL", 0xFF6FA8FF, x0, y, cw, gg, eu);
            coluna(g, f, todos, 2, "EQUIPE VERMELHA", 0xFFFF6F6B, x0 + cw + 8, y, cw, gg, eu);
        } else {
            coluna(g, f, todos, 0, "JOGADORES", ACCENT, x0, y, pw, gg, eu);
        }
        g.pose().popPose();
    }

    /** Uma coluna: título, cabeçalho e uma linha por jogador do time (0 = todos). */
    private static void coluna(GuiGraphics g, Font f, List<JsonObject> todos, int time, String titulo, int cor,
                               int x, int y, int w, boolean gg, String eu) {
        bold(g, f, titulo, x, y, cor);
        int cAba = x + w - 70, cMor = x + w - 30;
        g.drawString(f, gg ? "ARMA" : "ABATES", cAba, y + 12, MUTED, false);
        g.drawString(f, "MORTES", cMor - 6, y + 12, MUTED, false);
        y += 24;
        int pos = 0;
        for (JsonObject j : todos) {
            if (time != 0 && num(j, "time") != time) continue;
            pos++;
            String nome = str(j, "nome");
            boolean eh = nome.equalsIgnoreCase(eu);
            g.fill(x, y, x + w, y + ROW - 1, eh ? 0x40FF6A2B : BG);
            if (eh) g.fill(x, y, x + 2, y + ROW - 1, ACCENT);
            g.drawString(f, String.valueOf(pos), x + 5, y + 2, pos == 1 ? ACCENT : MUTED, false);
            g.drawString(f, f.plainSubstrByWidth(nome, cAba - x - 30), x + 20, y + 2, eh ? 0xFFFFFFFF : TEXT, false);
            g.drawString(f, String.valueOf(num(j, gg ? "nivel" : "abates")), cAba + 8, y + 2, TEXT, false);
            g.drawString(f, String.valueOf(num(j, "mortes")), cMor + 8, y + 2, MUTED, false);
            y += ROW;
        }
    }

    private static void bold(GuiGraphics g, Font f, String t, int x, int y, int color) {
        g.drawString(f, Component.literal(t).withStyle(ChatFormatting.BOLD), x, y, color, false);
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static int num(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : 0;
    }

    private static boolean bool(JsonObject o, String k) {
        return o.has(k) && o.get(k).getAsBoolean();
    }
}
