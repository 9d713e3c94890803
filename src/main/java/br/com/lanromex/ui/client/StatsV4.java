/*
 * Draws a statistics screen with two tabs: the player's own profile and a ranking by category.
 * Each frame, draw clears the click boxes, refreshes player data, draws the tab bar and hands off
 * to profile or ranking depending on sub. Ranking data comes from data(), which requests the
 * server in the background per category and caches the reply, so the list can be empty for a few
 * frames. click then reads the boxes registered during the last draw and changes sub or type, so a
 * draw must come before clicks can hit anything.
 */
package br.com.lanromex.ui.client;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;

/**
 * ESTATÍSTICAS: abas MEU PERFIL / RANKING.
 * Perfil: faixa de patente com ícone, 6 cartões de estatística, progresso
 * em XP com a próxima patente. Ranking: pódio 1/2/3 com o rosto do jogador +
 * lista, e a linha do próprio jogador fixa no rodapé quando informada.
 */
final class StatsV4 extends V4Panel {
    /**
     * The index in this array is the value of sub: 0 draws the profile, anything else draws the
     * ranking.
     */
    private static final String[] SUBS = {"MEU PERFIL", "RANKING"};
    /**
     * Parallel to RANK_LABELS and indexed by type; the string is both the tipo query parameter and
     * the key in cache and fetchedAt.
     */
    private static final String[] RANK_TYPES = {"patente", "abates", "mortes", "zumbis", "coins", "cash"};
    private static final String[] RANK_LABELS = {"PATENTE", "ABATES", "MORTES", "ZUMBIS", "COINS", "CASH"};
    /**
     * Action codes stored at index 4 of each box, with the chosen index at 5; click ignores boxes
     * whose action is 0.
     */
    private static final int A_SUB = 1, A_TYPE = 2;
    /**
     * Indexed by podium place 0..2; the podium masks off the alpha byte and applies its own.
     */
    private static final int[] MEDAL = {0xFFFFC629, 0xFFC9D2DB, 0xFFC98B4F}; // ouro/prata/bronze
    /**
     * Kept across frames and changed only by click, so the selected tab and category survive
     * redraws.
     */
    private int sub = 0, type = 0;
    // Cache por tipo do ranking; chave ausente = ainda carregando.
    private final Map<String, JsonObject> cache = new HashMap<>();
    /**
     * Holds when the last request was started, not when it answered, so a request that fails is
     * also not repeated until 30 s pass.
     */
    private final Map<String, Long> fetchedAt = new HashMap<>();

    StatsV4(LauncherScreen s) { super(s); }

    void draw(GuiGraphics gg, int x, int y, int w, int h, int mx, int my) {
        // Boxes are rebuilt from scratch each frame so click only sees regions that are on screen
        // now.
        boxes.clear();
        PlayerData.refresh(false); // mantém tempo/stats atualizados
        panel(gg, x, y, w, h, SUBS, sub, A_SUB, 10, 14, false, mx, my);
        int cy = y + 22;
        // Both views start 22 px below the tab bar and get the height reduced by the same amount.
        if (sub == 0) profile(gg, x, cy, w, h - 22, mx, my);
        else ranking(gg, x, cy, w, h - 22, mx, my);
    }

    /* ---------------- PERFIL ---------------- */
    private void profile(GuiGraphics gg, int x, int y, int w, int h, int mx, int my) {
        int pat = PlayerData.patente;
        // Patentes.icone returns false when it drew nothing, and then an orange square stands in
        // for the icon.
        if (!Patentes.icone(gg, pat, x + 8, y, 30)) gg.fill(x + 10, y + 2, x + 36, y + 28, 0xFFFF5A1F);
        s.tt(gg, "PATENTE " + pat, x + 44, y + 2, 6.5f, 0xFFFF7A45, true);
        s.tt(gg, s.fitT(Patentes.nome(pat).toUpperCase(), 11f, true, w - 120), x + 44, y + 10, 11f, 0xFFFFFFFF, true);
        // tempo is kept in seconds; integer division drops the remainder, so 7199 s shows as 1 h.
        long hours = PlayerData.stat("tempo") / 3600L;
        String ts = hours + " h de jogo";
        s.bt(gg, ts, x + w - 8 - s.btw(ts, 5.5f), y + 4, 5.5f, 0xFF93A1B0);
        // Barra de XP.
        int bx = x + 44, bw = w - 52;
        gg.fill(bx, y + 24, bx + bw, y + 25, 0x2EFFFFFF);
        // The fill is the bar width scaled by progress(); with bw 200 and progress 0.5 the orange
        // part is 100 px.
        gg.fill(bx, y + 24, bx + (int) (bw * PlayerData.progress()), y + 25, 0xFFFF5A1F);
        // Rank 90 is treated as the top: from there the text shows total XP only and the next-rank
        // label is skipped.
        String xpTxt = pat >= 90 ? "PATENTE MÁXIMA • " + ShopData.num(PlayerData.xp) + " XP"
                : ShopData.num(PlayerData.xp) + " / " + ShopData.num(PlayerData.xpProxima) + " XP";
        s.bt(gg, xpTxt, x + 44, y + 28, 5f, 0xFF93A1B0);
        if (pat < 90) {
            String np = "Próxima: " + Patentes.nome(pat + 1);
            s.bt(gg, np, x + w - 8 - s.btw(np, 5f), y + 28, 5f, 0xFF93A1B0);
        }
        // 6 cartões de estatística.
        long ab = PlayerData.stat("abates"), mo = PlayerData.stat("mortes");
        // With zero deaths the ratio is just the kill count; otherwise two decimals with a comma,
        // e.g. 7 kills and 2 deaths give "3,50".
        String kd = mo == 0 ? String.valueOf(ab) : String.format("%.2f", (double) ab / mo).replace('.', ',');
        String[][] card = {
                {"ABATES", ShopData.num(ab), "caveira"}, {"MORTES", ShopData.num(mo), "morte"},
                {"K/D", kd, "ranking"}, {"ZUMBIS", ShopData.num(PlayerData.stat("zumbis")), "zumbi"},
                {"VITÓRIAS", ShopData.num(PlayerData.stat("vitorias")), "trofeu"},
                {"EXTRAÇÕES", ShopData.num(PlayerData.stat("extracoes")), "extracao"}};
        // Three equal columns with 3 px gaps; for w 300 each card is (300 - 6) / 3 = 98 px wide.
        int cy = y + 40, gap = 3, cw = (w - gap * 2) / 3, ch = 38;
        for (int i = 0; i < card.length; i++) {
            // i % 3 picks the column and i / 3 the row, so the six cards fill two rows.
            int cx = x + (i % 3) * (cw + gap), c = cy + (i / 3) * (ch + gap);
            cardBg(gg, cx, c, cw, ch, false, false);
            s.tt(gg, card[i][0], cx + 6, c + 5, 6f, 0xFF93A1B0, true);
            s.tt(gg, card[i][1], cx + 6, c + 15, 15f, 0xFFFFFFFF, true);
            LauncherBase.ico(gg, card[i][2], cx + cw - 22, c + 11, 16, 0xFF9AA3AD);
        }
        // Progresso + métricas.
        int my2 = cy + (ch + gap) * 2 + 6;
        s.tt(gg, "PROGRESSO", x + 6, my2, 7f, 0xFFFF5A1F, true);
        String[][] met = {
                {"Headshots", ShopData.num(PlayerData.stat("headshots"))},
                {"Derrotas", ShopData.num(PlayerData.stat("derrotas"))},
                {"Tempo de jogo", hours + " h"},
                {"Próxima patente", pat >= 90 ? "Patente máxima" : Patentes.nome(pat + 1)}};
        int ry = my2 + 10;
        for (String[] m : met) {
            gg.fill(x + 6, ry, x + w - 6, ry + 1, 0x14FFFFFF);
            s.bt(gg, m[0], x + 8, ry + 3, 6f, 0xFFC9D2DB);
            s.tt(gg, m[1], x + w - 8 - s.ttw(m[1], 6.5f, true), ry + 3, 6.5f, 0xFFFFFFFF, true);
            ry += 11;
        }
        // Itens mais usados: 4 slots (classe / primária / secundária / proteção),
        // com o tempo de uso de cada um.
        int sy = ry + 6;
        // The most-used section needs 34 px; when less remains it is skipped entirely instead of
        // drawing past the panel.
        if (sy + 34 > y + h) return; // painel pequeno demais
        s.tt(gg, "MAIS USADOS", x + 6, sy, 7f, 0xFFFF5A1F, true);
        sy += 10;
        ShopData sd = ShopData.get();
        final String[][] SLOT = {
                {"classe", "CLASSE"}, {"primaria", "PRIMÁRIA"}, {"secundaria", "SECUNDÁRIA"},
                {"colete", "PROTEÇÃO"}};
        // Four slots share the width minus three gaps; the height is 34 or whatever room is left,
        // if smaller.
        int sw = (w - gap * (SLOT.length - 1)) / SLOT.length, sh = Math.min(34, y + h - sy);
        for (int i = 0; i < SLOT.length; i++) {
            int sx = x + i * (sw + gap);
            cardBg(gg, sx, sy, sw, sh, false, false);
            s.tt(gg, SLOT[i][1], sx + 5, sy + 4, 5f, 0xFF93A1B0, true);
            // A slot is filled only when the key exists and holds an object; otherwise it shows
            // the "play to record" hint.
            var leg = PlayerData.maisUsados.has(SLOT[i][0])
                    && PlayerData.maisUsados.get(SLOT[i][0]).isJsonObject()
                    ? PlayerData.maisUsados.getAsJsonObject(SLOT[i][0]) : null;
            if (leg == null) {
                s.bt(gg, "Jogue para registrar", sx + 5, sy + 14, 5f, 0xFF93A1B0);
                continue;
            }
            String lid = leg.get("id").getAsString(), lnome = leg.get("nome").getAsString();
            long ls = leg.get("seg").getAsLong();
            // Usage time: 5400 s gives "1 h 30 min"; under an hour only minutes show, at least 1,
            // so 20 s gives "1 min".
            String lt = ls >= 3600 ? (ls / 3600) + " h " + (ls % 3600 / 60) + " min" : Math.max(1, ls / 60) + " min";
            int tw = sw - 32;
            // Nome longo? Rola sozinho (marquee) ao passar o mouse.
            int nw = s.ttw(lnome, 7f, true);
            if (nw > tw && LauncherBase.inside(new int[]{sx, sy, sw, sh}, mx, my)) {
                // One cycle lasts overflow × 35 + 2400 ms: 900 ms still at 0, then 1 px per 35 ms,
                // then a hold at the end. For a 20 px overflow the cycle is 3100 ms, the scroll
                // ends at 1600 ms and holds for 1500 ms.
                float off = Math.max(0, Math.min(nw - tw, ((Util.getMillis() % ((nw - tw) * 35L + 2400)) - 900) / 35f));
                // The name is clipped to its 11 px strip, and the scissor is turned off right
                // after so later drawing is not cut.
                s.clip(gg, new int[]{sx + 5, sy + 10, tw, 11});
                s.tt(gg, lnome, sx + 5 - off, sy + 12, 7f, 0xFFFFFFFF, true);
                gg.disableScissor();
            } else s.tt(gg, s.fitT(lnome, 7f, true, tw), sx + 5, sy + 12, 7f, 0xFFFFFFFF, true);
            s.bt(gg, lt, sx + 5, sy + 22, 5f, 0xFFFF7A45);
            // Arte à direita do cartão.
            String art = "";
            if (i == 0) {
                // The class slot shows an icon from CLASS_ICONS chosen by classIndex instead of
                // artwork.
                int ci = classIndex(lid); // ícone de classe
                LauncherBase.ico(gg, CLASS_ICONS[ci], sx + sw - 20, sy + (sh - 14) / 2, 14, 0xFF9AA3AD);
            } else if (i == 3) {
                // Proteção: acha a peça pelo id ou pelo item; a arte é buscada
                // pelo path do registro do item.
                String itId = lid.contains(":") ? lid : ""; // id já é de item: usa direto
                for (var p : sd.pecas)
                    if (p.id.equals(lid) || p.item.equals(lid)) {
                        itId = p.item;
                        art = Splash.file("armaduras", p.item.contains(":") ? p.item.substring(p.item.indexOf(':') + 1) : p.item);
                    }
                // Fallback order: splash art of the piece, then the item itself if it exists in
                // the item registry, then a generic vest icon.
                ResourceLocation rl = ResourceLocation.tryParse(itId);
                if (art != null && !art.isEmpty()) Splash.draw(gg, art, sx + sw - 30, sy + 6, 26, sh - 12);
                else if (rl != null && BuiltInRegistries.ITEM.containsKey(rl))
                    V4Panel.drawItem(gg, itId, sx + sw - 28, sy + (sh - 22) / 2f, 22f);
                else LauncherBase.ico(gg, "colete", sx + sw - 20, sy + (sh - 14) / 2, 14, 0xFF9AA3AD);
            } else {
                // Weapons use the art of the last matching entry in sd.armas; when none gives art,
                // gunArt is tried with the raw id and empty art.
                for (ShopData.Arma a : sd.armas) if (a.id.equals(lid)) art = gunArt(a.id, a.arte);
                if (art.isEmpty()) art = gunArt(lid, ""); // fallback pelo id
                if (!art.isEmpty()) Splash.draw(gg, art, sx + sw - 30, sy + 6, 26, sh - 12);
            }
        }
    }

    /** Ranking por tipo, buscado de novo no máximo a cada 30s. */
    private JsonObject data(String tipo) {
        // Returns whatever is cached right away; a refresh only replaces the entry once its
        // callback runs, so stale data stays visible meanwhile.
        long now = Util.getMillis();
        // A category never requested has no time stored and counts as fetched at 0.
        if (now - fetchedAt.getOrDefault(tipo, 0L) > 30_000) {
            fetchedAt.put(tipo, now);
            AccountApi.get("/ranking?tipo=" + tipo + "&token=" + PlayerData.enc(AccountApi.token), dto -> {
                // Replies that are null or lack "lista" are dropped and the previous entry is
                // kept, so a cached object always has a list to read.
                if (dto != null && dto.has("lista")) cache.put(tipo, dto);
            });
        }
        return cache.get(tipo);
    }

    private void ranking(GuiGraphics gg, int x, int y, int w, int h, int mx, int my) {
        // Abas de tipo (horizontais).
        int tx = x + 6;
        for (int i = 0; i < RANK_LABELS.length; i++) {
            int tw = s.ttw(RANK_LABELS[i], 6.5f, true);
            // Each label gets an A_TYPE box carrying its index, padded 3 px around the text; the
            // next label starts 10 px after it.
            int[] b = box(tx - 3, y - 2, tw + 6, 11, 2, i);
            boolean on = i == type, hov = LauncherBase.inside(b, mx, my);
            s.tt(gg, RANK_LABELS[i], tx, y, 6.5f, on ? 0xFFFFFFFF : hov ? 0xFFFF7A45 : 0xFF93A1B0, true);
            if (on) gg.fill(tx, y + 8, tx + tw, y + 9, 0xFFFF5A1F);
            tx += tw + 10;
        }

        String tipo = RANK_TYPES[type];
        JsonObject dto = data(tipo);
        List<String[]> lista = new ArrayList<>(); // nome, patente, valor
        // Each entry becomes {name, rank as text, formatted value}, the shape that row expects.
        if (dto != null) dto.getAsJsonArray("lista").forEach(je -> {
            JsonObject o = je.getAsJsonObject();
            lista.add(new String[]{o.get("nome").getAsString(),
                    String.valueOf(o.get("patente").getAsInt()), ShopData.num(o.get("valor").getAsLong())});
        });
        // Suffix added after values; kills, deaths and zombies get none.
        final String unit = switch (tipo) {
            case "patente" -> " XP";
            case "coins" -> " Coins";
            case "cash" -> " Cash";
            default -> "";
        };

        int py = y + 16;
        // No list yet: a null dto means the request is still pending, otherwise the server sent an
        // empty ranking.
        if (lista.isEmpty()) {
            s.bt(gg, dto == null ? "Carregando o ranking..." : "Ninguém no ranking ainda.", x + 8, py + 6, 6.5f, 0xFF93A1B0);
            return;
        }
        // Pódio 2º-1º-3º com o rosto do jogador.
        int[] ord = {1, 0, 2};
        // The order {1, 0, 2} puts 2nd on the left, 1st in the middle and 3rd on the right.
        int pcw = (w - 6) / 3;
        for (int i = 0; i < 3; i++) {
            // This is the place index 0..2; it selects the list entry, the medal colour, the
            // height and the face size.
            int name = ord[i];
            if (name >= lista.size()) continue;
            int pxL = x + i * (pcw + 3);
            // All columns share the bottom py + 66, so the heights 62/52/44 make stepped tops,
            // e.g. 1st starts at py + 4.
            int ph = name == 0 ? 62 : name == 1 ? 52 : 44;
            int ptop = py + 66 - ph;
            // Banner cobre o cartão, escurecido, com o degradê da medalha por cima.
            Decor.Info pi = Decor.of(lista.get(name)[0]);
            if (pi != null && pi.banner() != null) {
                Decor.banner(gg, pi.banner(), pxL, ptop, pcw, py + 66 - ptop, 1f);
                gg.fillGradient(pxL, ptop, pxL + pcw, py + 66, 0x66080D14, 0xD9080D14);
            }
            // The medal's RGB is drawn from alpha 0x33 at the top to 0x08 at the bottom, over the
            // darkened banner if there is one.
            gg.fillGradient(pxL, ptop, pxL + pcw, py + 66, (MEDAL[name] & 0xFFFFFF) | 0x33000000, (MEDAL[name] & 0xFFFFFF) | 0x08000000);
            gg.fill(pxL, ptop, pxL + pcw, ptop + 1, MEDAL[name]);
            int fs = name == 0 ? 18 : 15;
            net.minecraft.client.gui.components.PlayerFaceRenderer.draw(
                    gg, PlayerPreview.skin(lista.get(name)[0]), pxL + 6, ptop + 6, fs);
            if (pi != null && pi.insignia() != null)
                Decor.insignia(gg, pi.insignia(), lista.get(name)[0], pxL + 9 + fs, ptop + 6 + fs - 12, 12);
            String rk = (name + 1) + "º";
            s.tt(gg, rk, pxL + pcw - 6 - s.ttw(rk, 13f, true), ptop + 5, 13f, MEDAL[name], true);
            s.tt(gg, s.fitT(lista.get(name)[0], 7.5f, true, pcw - 12), pxL + 6, ptop + fs + 10, 7.5f,
                    Decor.corNome(pi, Util.getMillis(), 0xFFFFFFFF), true);
            s.bt(gg, s.fitB(lista.get(name)[2] + unit, 5.5f, pcw - 12), pxL + 6, ptop + fs + 19, 5.5f, 0xFFFF7A45);
        }
        // Cabeçalho + linhas.
        py += 72;
        s.tt(gg, "#", x + 8, py, 5.5f, 0xFF5F6D7C, true);
        s.tt(gg, "JOGADOR", x + 40, py, 5.5f, 0xFF5F6D7C, true);
        s.tt(gg, "PATENTE", x + 150, py, 5.5f, 0xFF5F6D7C, true);
        String colValor = tipo.equals("patente") ? "XP" : tipo.equals("coins") ? "COINS" : tipo.equals("cash") ? "CASH" : RANK_LABELS[type];
        s.tt(gg, colValor, x + w - 8 - s.ttw(colValor, 5.5f, true), py, 5.5f, 0xFF5F6D7C, true);
        String me = Minecraft.getInstance().getUser().getName();
        int rowH = 13;
        py += 8;
        // Rows fit into the remaining height minus 18 px kept for the footer row; 130 px gives
        // (130 - 18) / 13 = 8, capped at 7, so places 4 to 10.
        int maxRows = Math.max(0, (y + h - py - 18) / rowH);
        for (int i = 3; i < Math.min(lista.size(), 3 + Math.min(7, maxRows)); i++, py += rowH)
            row(gg, x, py, w, rowH, i + 1, lista.get(i), unit, lista.get(i)[0].equalsIgnoreCase(me));
        // Linha do próprio jogador fixa no rodapé, quando o servidor a envia.
        if (dto.has("voce") && !dto.get("voce").isJsonNull()) {
            // dto cannot be null here, because a null dto leaves the list empty and the method has
            // already returned.
            JsonObject voce = dto.getAsJsonObject("voce");
            String[] vlinha = {me, String.valueOf(PlayerData.patente),
                    ShopData.num(voce.get("valor").getAsLong())};
            // The footer row uses the local name and PlayerData.patente with the server's value
            // and position, always highlighted as the player.
            row(gg, x, y + h - rowH - 2, w, rowH, voce.get("posicao").getAsInt(), vlinha, unit, true);
        }
    }

    /** Linha do ranking: marcador/banda do dono + insígnia ao lado do nome
     * + nome com a cor cosmética. */
    private void row(GuiGraphics gg, int x, int y, int w, int h, int place, String[] l, String unit, boolean me) {
        // Divider first, then the optional banner and veil, then the player highlight on top so it
        // stays visible over the banner.
        gg.fill(x + 4, y, x + w - 4, y + 1, 0x14FFFFFF);
        Decor.Info di = Decor.of(l[0]);
        if (di != null && di.banner() != null) {
            Decor.banner(gg, di.banner(), x + 4, y + 1, w - 8, h - 1, 0.8f);
            Decor.veu(gg, x + 4, y + 1, w - 8, h - 1, 0x0A0F15);
        }
        if (me) {
            gg.fill(x + 4, y + 1, x + w - 4, y + h, 0x1FFF5A1F);
            gg.fill(x + 4, y + 1, x + 6, y + h, 0xFFFF5A1F);
        }
        int ty = y + (h - 6) / 2;
        s.tt(gg, String.valueOf(place), x + 9, ty, 7f, me ? 0xFFFF7A45 : 0xFF93A1B0, true);
        net.minecraft.client.gui.components.PlayerFaceRenderer.draw(gg, PlayerPreview.skin(l[0]), x + 26, ty - 2, 9);
        int nx = x + 40;
        if (di != null && di.insignia() != null) {
            Decor.insignia(gg, di.insignia(), l[0], nx, ty - 2, 9);
            nx += 11;
        }
        // The name gets 100 px minus the insignia offset, so it never runs into the rank column at
        // x + 148.
        s.tt(gg, s.fitT(l[0], 7f, true, 100 - (nx - (x + 40))), nx, ty, 7f, Decor.corNome(di, Util.getMillis(), 0xFFFFFFFF), true);
        // l[1] always holds an integer written as text, either from the server's patente or from
        // PlayerData.patente.
        int pat = Integer.parseInt(l[1]);
        Patentes.icone(gg, pat, x + 148, ty - 3, 11);
        s.bt(gg, s.fitB(Patentes.nome(pat), 5.5f, 70), x + 162, ty + 0.5f, 5.5f, 0xFF93A1B0);
        String val = l[2] + unit;
        s.tt(gg, val, x + w - 8 - s.ttw(val, 7f, true), ty, 7f, 0xFFFF7A45, true);
    }

    boolean click(int mx, int my) {
        // Runs from the last box back, so a box registered later, drawn on top, wins over an
        // overlapping earlier one.
        for (int i = boxes.size() - 1; i >= 0; i--) {
            int[] b = boxes.get(i);
            if (!LauncherBase.inside(b, mx, my) || b[4] == 0) continue;
            LauncherBase.play(SoundEvents.UI_BUTTON_CLICK.value(), 1.3f, .4f);
            // Only the index changes here; the next draw picks it up, and a new category starts
            // its fetch from data() there.
            if (b[4] == A_SUB) sub = b[5];
            else if (b[4] == A_TYPE) type = b[5];
            return true;
        }
        return false;
    }
}
