/*
 * Keeps a bounded feed of chat lines and draws it on the HUD, gated by ativo(). Lines come from
 * three producers: ChatCore events via the listener registered in iniciar, server chat components
 * via ouvir, and local notices via local. All three go through adicionar into the shared FEED.
 * Each frame, render takes the last 20 lines and fileiras wraps each one, via montar, into Fileira
 * rows. desenhar then paints those rows upward from a bottom edge, fading them by age.
 */
package br.com.lanromex.ui.client;

import com.google.gson.JsonObject;
import com.mojang.blaze3d.systems.RenderSystem;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.ChatVisiblity;

/**
 * Feed do chat desenhado no HUD (desligado enquanto {@link #LIGADO} for false).
 */
final class ChatHud {

    private ChatHud() {
    }

    static final boolean LIGADO = false;

    static boolean ativo() {
        return LIGADO;
    }

    /**
     * em is the local arrival time in ms, used for fading and as the timestamp fallback. The
     * producers set api for ChatCore events and msg for server or local lines, never both. canal
     * "*" marks system events.
     */
    record Linha(long em, String canal, Component msg, JsonObject api, String nome, boolean mencao) {
    }

    /**
     * Shared between the producers and render. Entries are in arrival order and capped at 150 by
     * adicionar.
     */
    static final List<Linha> FEED = new ArrayList<>();

    static void iniciar() {
        // Only system events and the "geral" and "privado" channels are kept, and only while
        // ativo(). System events are stored under canal "*" with an empty nome.
        ChatCore.OUVINTES.add(ev -> {
            String canal = ChatCore.canal(ev);
            boolean sys = ChatCore.sistema(ev);
            if (ativo() && (sys || "geral".equals(canal) || "privado".equals(canal))) {
                adicionar(new Linha(System.currentTimeMillis(), sys ? "*" : canal,
                    null, ev, sys ? "" : ChatCore.nome(ev), ChatCore.mencao(ev)));
            }
        });
    }

    static void ouvir(Component msg) {
        String nu = msg.getString();
        ClientPacketListener c = Minecraft.getInstance().getConnection();
        // With no connection, the sender lookup is skipped and rem stays null.
        String rem = c == null ? null : Decor.remetente(nu, c.getOnlinePlayers());
        if (ChatCore.silenciado(rem)) return;
        String eu = ChatCore.eu();
        // A mention needs a known sender other than me, plus "@" and my name anywhere in the text,
        // ignoring case. For example, eu "Ana" and the text "oi @ANA" give true.
        boolean mencao = rem != null && !rem.equalsIgnoreCase(eu)
            && nu.toLowerCase(Locale.ROOT).contains("@" + eu.toLowerCase(Locale.ROOT));
        if (mencao) {
            LauncherBase.play(SoundEvents.NOTE_BLOCK_PLING.value(), 1.6f, 0.8f);
        }
        adicionar(new Linha(System.currentTimeMillis(), "servidor", msg, null, rem, mencao));
    }

    static void local(String txt) {
        adicionar(new Linha(System.currentTimeMillis(), "local", Component.literal(txt).withColor(0xFF8A80), null, null, false));
    }

    private static void adicionar(Linha linha) {
        // The oldest lines are dropped from index 0 until at most 150 remain.
        FEED.add(linha);
        while (FEED.size() > 150) FEED.remove(0);
    }

    static void tick() {
        if (!ativo()) return;
        // ChatCore is polled every 1500 ms while a ChatAScreen is open and every 3000 ms
        // otherwise.
        ChatCore.poll(System.currentTimeMillis(), Minecraft.getInstance().screen instanceof ChatAScreen ? 1500L : 3000L);
    }

    /** "DAYZ" · "PARTIDA" · "MINIGAMES". */
    static String rotuloServidor() {
        // Being in a match wins. Otherwise a server exposing a "classe" command counts as
        // MINIGAMES, and anything else as DAYZ.
        if (ClientUi.inMatch) return "PARTIDA";
        ClientPacketListener c = Minecraft.getInstance().getConnection();
        return c != null && c.getCommands().getRoot().getChild("classe") != null ? "MINIGAMES" : "DAYZ";
    }

    static String tag(Linha l) {
        return switch (l.canal()) {
            case "geral" -> "#";
            case "privado" -> "#";
            case "*" -> "★";
            // Server lines get a tag only when a sender was recognised. An empty tag makes tagW
            // return 0, so no space is reserved.
            case "servidor" -> l.nome() != null ? "#" : "";
            default -> "!";
        };
    }

    static int corTag(Linha l) {
        return switch (l.canal()) {
            case "geral" -> 0xFFE8EDF2;
            case "privado" -> 0xFFB97BFF;
            case "*" -> 0xFFFFC629;
            // Server tags are orange while in a match or on a minigames server, and green
            // otherwise.
            case "servidor" -> ClientUi.inMatch || "MINIGAMES".equals(rotuloServidor()) ? 0xFFFF7A45 : 0xFF7FE0A8;
            default -> 0xFFFF8A80;
        };
    }

    /** Quem a linha mostra: o remetente, ou o destinatário de um privado enviado por mim. */
    static String alvo(Linha l) {
        if (l.api() != null && "privado".equals(l.canal())
            && ChatCore.nome(l.api()).equalsIgnoreCase(ChatCore.eu())) return ChatCore.para(l.api());
        return l.nome();
    }

    /**
     * Returns a pair: the component to draw and the pixel width of the bold name header. The width
     * is 0 for non-API and system lines, which have no clickable name. My own whispers read "Para
     * X:" in purple, and other names take Decor's colour with its alpha byte stripped.
     */
    static Object[] montar(Linha l, Font font, long agora) {
        if (l.api() == null) return new Object[]{l.msg(), 0};
        JsonObject ev = l.api();
        if (ChatCore.sistema(ev)) return new Object[]{Component.literal(ChatCore.texto(ev)).withColor(0xFFFFC629), 0};
        String nome = ChatCore.nome(ev);
        boolean whisper = "privado".equals(ChatCore.canal(ev));
        boolean deMim = nome.equalsIgnoreCase(ChatCore.eu());
        String cab = whisper && deMim ? "Para " + ChatCore.para(ev) + ":" : nome + ":";
        int corNome = whisper && deMim ? 0xB97BFF : (Decor.corNome(Decor.of(nome), agora, 0xFFFFFF) & 0xFFFFFF);
        MutableComponent c = Component.literal(cab)
            .withStyle(Style.EMPTY.withColor(corNome).withBold(true))
            .append(Component.literal(" " + ChatCore.texto(ev))
                .withStyle(Style.EMPTY.withBold(false).withColor(whisper ? 0xD9C2FF : 0xE8EDF2)));
        // Only the bold header is measured, so the hitbox built in desenhar covers the name and
        // not the message.
        return new Object[]{c, font.width(Component.literal(cab).withStyle(Style.EMPTY.withBold(true)))};
    }

    record Fileira(Linha l, int k, FormattedCharSequence seq, int nomeW) {}

    static List<Fileira> fileiras(List<Linha> itens, Font font, int largura, long agora) {
        List<Fileira> linhas = new ArrayList<>();
        for (Linha l : itens) {
            Object[] m = montar(l, font, agora);
            // The 10 px indent leaves room for the 8 px insignia that desenhar draws before API
            // lines.
            int recuo = l.api() == null || ChatCore.sistema(l.api()) ? 0 : 10;
            // The wrap width is the total minus tag, indent and a 4 px margin, floored at 40. For
            // example, 340 - 9 - 10 - 4 = 317.
            List<FormattedCharSequence> partes = font.split((Component) m[0], Math.max(40, largura - tagW(l) - recuo - 4));
            for (int i = 0; i < partes.size(); i++) {
                // k is the wrap index. Only k == 0 rows draw the tag, insignia, hitbox and time.
                linhas.add(new Fileira(l, i, partes.get(i), (int) m[1]));
            }
        }
        return linhas;
    }

    /** Renderiza fileiras (lista plana do grupo) com bottomY na linha mais baixa. */
    static void desenhar(GuiGraphics gg, Font font, List<Fileira> linhas, int x, int bottomY, int largura,
                         int visiveis, int overscan, boolean focado, Linha sel, long agora, List<int[]> hitboxes) {
        final int AL = 10;
        int sy = bottomY - AL;
        // Rows are walked from newest to oldest. overscan skips that many of the newest rows.
        int idx = linhas.size() - 1 - overscan;
        int desenhadas = 0;
        while (idx >= 0 && desenhadas < visiveis) {
            Fileira f = linhas.get(idx);
            Linha l = f.l();
            // Unfocused rows stay opaque until 9 s old, then fade linearly over the next second.
            // At age 9500 ms this gives (10000 - 9500) / 1000 = 0.5.
            float a = focado ? 1f : Math.max(0f, Math.min(1f, (10000 - (agora - l.em())) / 1000f));
            // FEED is in arrival order, so every older row is at least as faded, and the loop can
            // stop here.
            if (a <= 0.02f) break;
            int alpha = (int) (a * 255);
            boolean broadcast = "*".equals(l.canal());
            if (broadcast) {
                // Degradê: mais forte à esquerda, some até a direita
                for (int px = 0; px < 16; px++) {
                    int x0 = x + largura * px / 16, x1 = x + largura * (px + 1) / 16;
                    // The broadcast band is 16 strips whose alpha falls from 48·a toward zero. At
                    // a = 1, strip 0 gets 48 and strip 15 gets 3.
                    int fade = (int) (48 * a) * (16 - px) / 16;
                    gg.fill(x0, sy, x1, sy + AL, (fade << 24) | 0xFFC629);
                }
            } else if (l.mencao()) {
                // A mention gets a faint gold band plus a 2 px gold bar at the row's full alpha.
                gg.fill(x, sy, x + largura, sy + AL, ((int) (46 * a) << 24) | 0xFFC629);
                gg.fill(x, sy, x + 2, sy + AL, (alpha << 24) | 0xFFC629);
            } else if (focado && l == sel) {
                gg.fill(x, sy, x + largura, sy + AL, 0x14FFFFFF);
            } else if (!focado) {
                // Unfocused rows get a dark backing whose alpha is 85·a.
                gg.fill(x, sy, x + largura, sy + AL, (int) (85 * a) << 24);
            }
            int tx = x + 4;
            if (f.k() == 0 && tagW(l) > 0) gg.drawString(font, Component.literal(tag(l)).withStyle(Style.EMPTY.withBold(true)),
                tx, sy + 1, (corTag(l) & 0xFFFFFF) | (Math.max(4, alpha) << 24), true);
            int px = tx + tagW(l);
            if (l.api() != null && !broadcast) {
                if (f.k() == 0) {
                    String nome = ChatCore.nome(l.api());
                    Decor.Info df = Decor.of(nome);
                    RenderSystem.enableBlend();
                    // The shader colour carries the fade into the insignia. It is reset afterwards
                    // so later draws are not tinted.
                    RenderSystem.setShaderColor(1f, 1f, 1f, a);
                    Decor.insignia(gg, df != null && df.insignia() != null ? df.insignia() : "cabeca", nome, px, sy, 8);
                    RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
                }
                // Every row of an API line shifts by 10, so wrapped continuation rows line up with
                // the text after the insignia.
                px += 10;
            }
            gg.drawString(font, f.seq(), px, sy + 1, 0xFFFFFF | (Math.max(4, alpha) << 24), true);
            if (hitboxes != null && f.k() == 0 && alvo(l) != null && !alvo(l).isEmpty()) {
                // Each hitbox is {x, y, width, height, row index}. API lines cover the name
                // header, and other lines cover the whole first-row text.
                hitboxes.add(new int[]{l.api() != null ? px : x + 4 + tagW(l), sy,
                    l.api() != null ? f.nomeW() : font.width(f.seq()), AL, idx});
            }
            if (focado && l == sel && f.k() == 0) {
                // The event's "quando" field is preferred when present. Otherwise the local
                // arrival time is used.
                long em = l.api() != null && l.api().has("quando")
                    ? l.api().get("quando").getAsLong() : l.em();
                ZonedDateTime z = Instant.ofEpochMilli(em).atZone(ZoneId.systemDefault());
                String q = String.format("%02d:%02d", z.getHour(), z.getMinute());
                gg.drawString(font, q, x + largura - 2 - font.width(q), sy + 1, 0xFF93A1B0, false);
            }
            idx--; desenhadas++; sy -= AL;
        }
    }

    /**
     * The feed is as wide as half the GUI minus 8, and never more than 340.
     */
    static int largura(GuiGraphics gg) { return Math.min(340, gg.guiWidth() / 2 - 8); }

    static void render(GuiGraphics gg, DeltaTracker dt) {
        Minecraft mc = Minecraft.getInstance();
        if (!ativo() || mc.options.hideGui || mc.options.chatVisibility().get() == ChatVisiblity.HIDDEN) return;
        if (mc.screen instanceof ChatScreen) return;
        // With aberto false, 10 rows are shown with the lowest at guiHeight - 48, unfocused, with
        // no selection or hitboxes.
        boolean aberto = false;
        long agora = System.currentTimeMillis();
        int largura = largura(gg);

        int visiveis = aberto ? 14 : 10;
        int atras = 20;
        // Only the newest 20 lines are wrapped each frame.
        List<Linha> janela = FEED.subList(Math.max(0, FEED.size() - atras), FEED.size());
        List<Fileira> linhas = fileiras(janela, mc.font, largura, agora);

        gg.pose().pushPose();
        // Raising z by 50 puts the feed in front of HUD elements drawn at lower depth.
        gg.pose().translate(0, 0, 50);
        desenhar(gg, mc.font, linhas, 4, gg.guiHeight() - (aberto ? 18 : 48), largura, visiveis, 0, aberto, null, agora, null);
        gg.pose().popPose();
    }

    static int tagW(Linha l) { return tag(l).isEmpty() ? 0 : 9; }

}
