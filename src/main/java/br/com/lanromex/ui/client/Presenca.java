/*
 * Publishes the player's current activity for rich presence by writing a small JSON file in the
 * game directory. tick acts only on every 20th call, builds a {detalhes, estado} pair with status,
 * and writes detalhes, estado, desde (activity start in epoch seconds) and em (write time in ms).
 * A write happens only when the pair changed or at least 5 s passed since the last one. status
 * picks the pair from the connection, boss-bar banners, the tab board's live-match data, the
 * waiting room, and the dimension, in that order of precedence. Every exception in tick is
 * swallowed.
 */
package br.com.lanromex.ui.client;

import cc.meltavik.modernhud.client.BossBanners;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;

/** Rich Presence: escreve o status atual em lanromex-presenca.json (arquivo leve, sem rede).
 *  Avalia a cada segundo; só reescreve quando o status muda ou a cada 5s (batimento).
 *  Nunca lança — RPC jamais derruba o jogo. */
final class Presenca {
    private Presenca() {}

    private static final long PULSO_MS = 5_000; // reescreve mesmo sem mudança

    private static String ultimo = "";
    private static String categoria = "";
    private static long desde;    // epoch segundos — início da atividade atual
    private static long escritoEm;
    /**
     * Counts calls to tick; only multiples of 20 go on to do work.
     */
    private static int tick;

    static void tick() {
        if (++tick % 20 != 0) return; // 1x por segundo
        try {
            String[] s = status(Minecraft.getInstance()); // [detalhes, estado]
            long agora = System.currentTimeMillis();
            // Only a change of detalhes restarts the timer, so a changing score in estado keeps
            // the same desde.
            if (!s[0].equals(categoria)) { // muda de atividade → cronômetro recomeça
                categoria = s[0];
                desde = agora / 1000;
            }
            // Joined with a newline so the whole pair compares as one string.
            String chave = s[0] + "\n" + s[1];
            // Unchanged status is skipped until 5000 ms have passed, e.g. unchanged at 4 s is
            // skipped and at 5 s it is rewritten with a new "em".
            if (chave.equals(ultimo) && agora - escritoEm < PULSO_MS) return;
            ultimo = chave;
            escritoEm = agora;

            JsonObject o = new JsonObject();
            o.addProperty("detalhes", s[0]);
            o.addProperty("estado", s[1]);
            o.addProperty("desde", desde);
            o.addProperty("em", agora);
            Path dir = Minecraft.getInstance().gameDirectory.toPath();
            // Written to a .tmp file first and then moved with ATOMIC_MOVE so a reader never sees
            // a half-written file; if the move throws, the exception is swallowed and nothing is
            // published that second.
            Path tmp = dir.resolve("lanromex-presenca.json.tmp");
            Files.writeString(tmp, o.toString(), StandardCharsets.UTF_8);
            Files.move(tmp, dir.resolve("lanromex-presenca.json"),
                    StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (Throwable ignored) {
            // RPC nunca derruba o jogo
        }
    }

    /** {detalhes, estado} a partir do servidor, do banner de modo e da dimensão. */
    private static String[] status(Minecraft mc) {
        // No world or player means the main menu.
        if (mc.level == null || mc.player == null)
            return new String[] {"BlockCaos • DayZ e Minigames", "No menu"};
        // Banner texts are joined and upper-cased so the contains checks below ignore case.
        String banner = String.join(" | ", BossBanners.textos()).toUpperCase(Locale.ROOT);

        if (minigames(mc)) {
            // Partida ao vivo: o tabboard manda o placar.
            JsonObject mp = TabBoard.data();
            // A live match reported by the tab board outranks the training-field banner and the
            // waiting room.
            if (mp != null && TabBoard.live()) return partida(mc, mp);
            // "AGRESSIV" matches both gendered forms of the word.
            if (banner.contains("CAMPO DE TREINO"))
                return new String[] {"Campo de Treino", banner.contains("AGRESSIV")
                        ? "⚔ Modo agressivo" : "Testando armas"};
            if (LoadingOverlay.salaAtiva()) {
                String modo = curto(LoadingOverlay.salaModo());
                String mapa = LoadingOverlay.salaMapa();
                return new String[] {"Minigames" + (modo.isEmpty() ? "" : " • " + modo),
                        mapa.isEmpty() ? "Esperando a partida" : "Esperando a partida em " + mapa};
            }
            return new String[] {"Minigames", "No lobby"};
        }
        // Outside minigames the banner checks run in this order, and "ÁREA"/"AREA" cover banners
        // with or without the accent.
        if (banner.contains("EXTRA"))
            return new String[] {"DayZ • Extração", "Extraindo…"};
        if (banner.contains("BASE INVADIDA"))
            return new String[] {"DayZ • Raid", "Defendendo a base"};
        if (banner.contains("DESPROTEGIDA") || banner.contains("ÁREA DE SAQUE")
                || banner.contains("AREA DE SAQUE"))
            return new String[] {"DayZ • Raid", "Saqueando uma base"};

        // Dimension ids are compared exactly; any other dimension gives the generic "Explorando".
        String dim = mc.level.dimension().location().toString();
        if (dim.equals("minecraft:openworld"))
            return new String[] {"DayZ • Mapa aberto", "Sobrevivendo"};
        if (dim.equals("minecraft:overworld"))
            return new String[] {"DayZ • Abrigo", "Preparando a saída"};
        return new String[] {"DayZ", "Explorando"};
    }

    // ================= Partida ao vivo (tabboard) =================

    private static String[] partida(Minecraft mc, JsonObject mp) {
        String modo = curto(str(mp, "modo"));
        String mapa = str(mp, "mapa");
        String detalhes = modo + (mapa.isEmpty() ? "" : " • " + mapa);

        // Pré-partida: sem placar ainda.
        String fase = str(mp, "fase");
        // No score exists yet during warmup or countdown.
        if (fase.equals("WARMUP") || fase.equals("COUNTDOWN"))
            return new String[] {detalhes, "Começando a partida"};

        // When both flags are set, gg wins over tdm.
        boolean gg = mp.has("gg") && mp.get("gg").getAsBoolean();
        boolean tdm = mp.has("tdm") && mp.get("tdm").getAsBoolean();

        String eu = mc.player.getGameProfile().getName();
        int abates = 0, mortes = 0, arma = 0;
        // Finds the local player's row by case-insensitive name; if absent, all three counters
        // stay 0, and a repeated name keeps the last row.
        if (mp.has("jogadores")) for (var el : mp.getAsJsonArray("jogadores")) {
            JsonObject j = el.getAsJsonObject();
            if (!eu.equalsIgnoreCase(str(j, "nome"))) continue;
            abates = num(j, "abates");
            mortes = num(j, "mortes");
            arma = num(j, "nivel");
        }

        String estado;
        // Level 0 shows as 1, e.g. nivel 0, meta 20, 5 kills gives "Arma 1 de 20 · 5 abates".
        if (gg)
            estado = "Arma " + Math.max(1, arma) + " de " + num(mp, "meta") + " · "
                    + abates + " abates";
        else if (tdm)
            estado = abates + " abates · Azul " + num(mp, "azul")
                    + " × " + num(mp, "vermelho") + " Vermelho";
        else
            estado = abates + " abates · " + mortes + " mortes";
        return new String[] {detalhes, estado};
    }

    private static boolean minigames(Minecraft mc) {
        ServerData sv = mc.getCurrentServer();
        if (sv == null || sv.ip == null) return false;
        String ip = sv.ip.toLowerCase(Locale.ROOT);
        // The server counts as minigames when its address contains "minigames" or ends with port
        // 25566.
        return ip.contains("minigames") || ip.endsWith(":25566");
    }

    private static String curto(String modo) {
        String m = modo.toUpperCase(Locale.ROOT);
        // Checked in order, and an unknown mode is returned exactly as given, not upper-cased.
        if (m.contains("TEAM") || m.equals("TDM")) return "Team Deathmatch";
        if (m.contains("FREE") || m.equals("FFA")) return "Free for All";
        if (m.contains("GUN") || m.equals("GUNGAME")) return "Gun Game";
        if (m.contains("TREINO")) return "Campo de Treino";
        return modo;
    }

    private static String str(JsonObject o, String k) {
        // Missing or JSON-null keys read as "".
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static int num(JsonObject o, String k) {
        // Missing or non-numeric values read as 0 instead of throwing.
        try { return o.has(k) ? o.get(k).getAsInt() : 0; } catch (Exception ig) { return 0; }
    }
}
