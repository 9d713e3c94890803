/*
 * Loads a cosmetic catalog once from a bundled JSON array, keyed "tipo:id", and records strip
 * texture sizes for entries flagged v2. Looks up each player's equipped decorations through a
 * cache keyed by lowercase name. Missing names, or entries older than 60 s, are queued and sent in
 * batches of at most 40, at most one batch per second, with only one request in flight. Rendering
 * helpers draw banners, V2 strips, insignia, player cards, veils and animated name and rank
 * colors, cropping textures so they keep their aspect ratio. Chat helpers find a line's sender and
 * build a glyph prefix from that player's cached decorations.
 */
package br.com.lanromex.ui.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/** Decorações cosméticas: catálogo, banners, insígnias e cores de nome. */
final class Decor {
    /** Item do catálogo (decoracao.json). */
    record Item(String id, String tipo, String nome, String requisito, String glifo) {}
    /** Decorações EQUIPADAS de um jogador. Os campos de texto podem ser null. */
    record Info(String banner, String insignia, String cor, String rank, long at) {}

    /**
     * Null until the first catalogo() call, then never reassigned, so a load that fails keeps
     * whatever entries it read and is not retried.
     */
    private static Map<String, Item> catalogo;
    /**
     * Filled only as a side effect of catalogo(). Values are the strip texture width and height
     * read from barraW and barraH.
     */
    private static final Map<String, int[]> V2 = new HashMap<>(); // id -> w,h
    /**
     * Keys are lowercase player names, and the at field holds the fetch time in milliseconds.
     */
    private static final Map<String, Info> CACHE = new ConcurrentHashMap<>();
    /**
     * Names waiting for the next batch, kept in their original case. As a set, repeated requests
     * for one name queue it once.
     */
    private static final Set<String> FALTA = ConcurrentHashMap.newKeySet();
    /**
     * ultimoPedido spaces out batches, and pedindo stays true from the moment a batch is sent
     * until its callback runs.
     */
    private static long ultimoPedido;
    private static boolean pedindo;

    static final String CABECA = "cabeca"; // insígnia variável: cabeça do jogador

    private Decor() {}

    /** Catálogo completo, lido uma vez de decoracao.json. */
    static Map<String, Item> catalogo() {
        if (catalogo != null) return catalogo;
        catalogo = new LinkedHashMap<>();
        try (InputStream in = Decor.class.getResourceAsStream("/assets/rizomaui/decoracao.json")) {
            if (in != null) {
                for (JsonElement el : JsonParser.parseReader(
                        new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray()) {
                    JsonObject o = el.getAsJsonObject();
                    Item it = new Item(o.get("id").getAsString(), o.get("tipo").getAsString(),
                            o.get("nome").getAsString(), o.get("requisito").getAsString(),
                            o.has("glifo") ? o.get("glifo").getAsString() : "");
                    // Prefixing the type lets the same id exist under different types. A later
                    // duplicate key replaces the earlier item but keeps its original position in
                    // the LinkedHashMap.
                    catalogo.put(it.tipo() + ":" + it.id(), it);
                    // A v2 entry without barraW or barraH throws here, which stops the loop and
                    // drops every entry after it.
                    if (o.has("v2") && o.get("v2").getAsBoolean())
                        V2.put(it.id(), new int[]{ o.get("barraW").getAsInt(), o.get("barraH").getAsInt() });
                }
            }
        } catch (Exception e) {
            // Items parsed before the error stay in the catalog.
            System.err.println("[LanromexUI] decoracao.json inválido: " + e);
        }
        return catalogo;
    }

    /** Itens de um tipo. */
    static List<Item> doTipo(String tipo) {
        List<Item> out = new ArrayList<>();
        for (Item it : catalogo().values()) if (it.tipo().equals(tipo)) out.add(it);
        return out;
    }

    /** Itens do tipo, sem os exclusivos ainda não liberados. */
    static List<Item> visiveis(String tipo) {
        List<Item> out = new ArrayList<>();
        // Non-exclusive items are always listed, while exclusive ones appear only once liberado()
        // accepts them.
        for (Item it : doTipo(tipo)) if (!escondido(it) || liberado(it)) out.add(it);
        return out;
    }

    /** Item exclusivo (equipe ou recompensa): oculto até liberado. */
    static boolean escondido(Item it) {
        return it.requisito().equals("dev") || it.requisito().startsWith("recompensa:");
    }

    /** Texto do requisito de um item. */
    static String requisito(Item it) {
        String r = it.requisito();
        if (r.isEmpty()) return "";
        // For example, "patente:5" becomes "Patente 5", because substring(8) skips the "patente:"
        // prefix.
        if (r.startsWith("patente:")) return "Patente " + r.substring(8);
        if (r.startsWith("coins:")) return ShopData.num(Long.parseLong(r.substring(6))) + " Coins";
        if (r.startsWith("missao:")) return missao(r.substring(7));
        // Any other value, including one not listed here, is labelled "MVP+".
        return switch (r) { case "dev" -> "Equipe"; case "vip" -> "VIP"; case "vipplus" -> "VIP+";
            case "mvp" -> "MVP"; default -> "MVP+"; };
    }

    /** Descrição curta da missão-alvo + progresso do jogador (hint do requisito). */
    static String missao(String id) {
        for (JsonObject m : PlayerData.missoes) {
            if (m.has("id") && m.get("id").getAsString().equals(id)) {
                String d = m.get("descricao").getAsString();
                // Drops a single trailing period so the progress reads as "description (3/10)".
                if (d.endsWith(".")) d = d.substring(0, d.length() - 1);
                return d + " (" + m.get("progresso").getAsInt() + "/" + m.get("meta").getAsInt() + ")";
            }
        }
        // Generic fallback when the id is not among PlayerData.missoes.
        return "a missão";
    }

    /** Se o jogador local já tem o item. */
    static boolean liberado(Item it) {
        String r = it.requisito();
        if (r.isEmpty()) return true;
        if (r.startsWith("patente:")) return PlayerData.patente >= Integer.parseInt(r.substring(8));
        if (r.equals("dev")) return LauncherConfig.get().dev;
        // Bought, rewarded and mission items are matched against decorCompradas using the same
        // "tipo:id" key as the catalog.
        if (r.startsWith("coins:") || r.startsWith("recompensa:") || r.startsWith("missao:"))
            return PlayerData.decorCompradas.contains(it.tipo() + ":" + it.id());
        // Plan tiers are compared by position. Rank "mvp" (index 2) unlocks "vip" (0) and
        // "vipplus" (1) but not "mvpplus" (3), and a missing rank gives -1, which is below every
        // listed tier.
        List<String> plano = List.of("vip", "vipplus", "mvp", "mvpplus");
        return plano.indexOf(LauncherConfig.get().rankId == null ? "" : LauncherConfig.get().rankId)
                >= plano.indexOf(r);
    }

    /** Decorações equipadas de um jogador. Null = ainda não consultado (assume não setado). */
    static Info of(String nome) {
        if (nome == null || nome.isEmpty()) return null;
        // Lowercasing makes case variants of one name share a single cache entry.
        String k = nome.toLowerCase(Locale.ROOT);
        Info info = CACHE.get(k);
        // A stale entry is still returned, but the name is queued again. An entry fetched at time
        // t is re-queued from t + 60001 ms onward.
        if (info == null || System.currentTimeMillis() - info.at() > 60_000) FALTA.add(nome);
        // Every lookup tries to send, and pedir's own throttle decides whether a batch actually
        // goes out.
        pedir();
        return info;
    }

    /** Descarta o cache de um jogador para nova consulta. */
    static void invalidar(String nome) {
        CACHE.remove(nome.toLowerCase(Locale.ROOT));
    }

    private static void pedir() {
        long agora = System.currentTimeMillis();
        if (pedindo || FALTA.isEmpty() || agora - ultimoPedido < 1000) return; // 1 lote/seg
        ultimoPedido = agora;
        List<String> lote = new ArrayList<>();
        // At most 40 names per request. The rest stay in FALTA for a later call.
        for (String n : FALTA) { if (lote.size() >= 40) break; lote.add(n); }
        FALTA.removeAll(lote);
        pedindo = true;
        AccountApi.get("/decor?nomes=" + URLEncoder.encode(String.join(",", lote), StandardCharsets.UTF_8),
                resp -> {
                    // Cleared first so the next lookup can start a new batch.
                    pedindo = false;
                    long t = System.currentTimeMillis();
                    // A null response, or one without "jogadores", counts as a failed request.
                    JsonObject jog = resp != null && resp.has("jogadores") ? resp.getAsJsonObject("jogadores") : null;
                    // On failure the entry is stamped 45 s in the past, so it goes stale after 15
                    // s instead of 60 s. Names missing from a successful response are cached with
                    // all fields null.
                    for (String nome : lote) {
                        String k = nome.toLowerCase(Locale.ROOT);
                        JsonObject d = jog != null && jog.has(k) ? jog.getAsJsonObject(k) : null;
                        // Backend falho (null) NÃO cacheia "sem decor" por 1min: nova tentativa em breve.
                        CACHE.put(k, new Info(str(d, "banner"), str(d, "insignia"), str(d, "cor"),
                                str(d, "rank"), jog == null ? t - 45_000 : t));
                    }
                });
    }

    private static String str(JsonObject o, String k) {
        // Returns null when the object or key is missing or the value is JSON null.
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    /** Nome do jogador que enviou uma linha de chat, se houver. */
    static String remetente(String linha, Collection<PlayerInfo> jogadores) {
        // Only the first 80 characters are searched, so a name that appears only later never
        // matches.
        String t = linha.length() > 80 ? linha.substring(0, 80) : linha;
        String melhor = null;
        int melhorPos = Integer.MAX_VALUE;
        for (PlayerInfo i : jogadores) {
            String nome = i.getProfile().getName();
            // Only the first occurrence of each name is checked.
            int pos = t.indexOf(nome);
            if (pos < 0) continue;
            String depois = t.substring(pos + nome.length()).stripLeading();
            if (depois.isEmpty()) continue;
            // Separador LOGO após o nome (":" ou setas).
            int prox = ":»>›".indexOf(depois.charAt(0));
            // The name must be followed, after any whitespace, by ':', '»', '>' or '›'. In "Ana:
            // oi" the name sits at position 0 and the rest starts with ':', so it matches.
            if (prox < 0) continue;
            // Vence a posição mais cedo; no empate, o nome mais longo.
            if (pos < melhorPos || (pos == melhorPos && melhor != null && nome.length() > melhor.length())) {
                melhorPos = pos;
                melhor = nome;
            }
        }
        // Null when no online player matches.
        return melhor;
    }

    /** Glifos do banner e da insígnia equipados, antes do nome no chat. */
    static Component prefixoChat(String nome) {
        Info info = of(nome);
        // Null means not fetched yet or nothing equipped, so the caller adds no prefix.
        if (info == null || (info.banner() == null && info.insignia() == null)) return null;
        MutableComponent out = Component.empty();
        ResourceLocation nos = ResourceLocation.fromNamespaceAndPath("rizomaui", "decor");
        Style base = Style.EMPTY.withFont(nos);
        // Ids that are not in the catalog give a null item and are skipped.
        Item banner = info.banner() == null ? null : catalogo().get("banner:" + info.banner());
        Item insignia = info.insignia() == null ? null : catalogo().get("insignia:" + info.insignia());
        // O banner "rgb" anima em arco-íris; os demais glifos ficam brancos.
        if (banner != null && !banner.glifo().isEmpty()) {
            // The rainbow color is sampled when the component is built, so it changes only if
            // prefixoChat is called again.
            int cor = "rgb".equals(banner.id()) ? rgb(System.currentTimeMillis(), 0) : 0xFFFFFF;
            out.append(Component.literal(banner.glifo()).withStyle(base.withColor(cor)));
        }
        if (insignia != null && !insignia.glifo().isEmpty()) {
            out.append(Component.literal(insignia.glifo()).withStyle(base.withColor(0xFFFFFF)));
        }
        // The trailing space separates the prefix from the name. If both glyphs are empty, the
        // result is just this space.
        return out.append(Component.literal(" "));
    }

    /** Textura de um item de decoração renderizável. */
    static ResourceLocation tex(String tipo, String id) {
        // For example, tex("banner", "rgb") gives textures/decoracao/banner_rgb.png.
        return ResourceLocation.fromNamespaceAndPath("rizomaui",
                "textures/decoracao/" + tipo + "_" + id + ".png");
    }

    /** Arco-íris animado. */
    static int rgb(long ms, float fase) {
        // The hue cycles every 4000 ms, and fase shifts it. With ms = 1000 and fase = 0, the hue
        // is 0.25.
        return Mth.hsvToRgb(((ms % 4000) / 4000f + fase) % 1, 0.75f, 1f);
    }

    /** Banner recortado para a área, preservando a proporção (não distorce o PNG). */
    static void banner(GuiGraphics g, String id, int x, int y, int w, int h, float alpha) {
        // Unknown banners are skipped, so no texture is drawn for an id outside the catalog.
        if (id == null || w <= 0 || h <= 0 || !catalogo().containsKey("banner:" + id)) return;
        // The limit of 4 is the aspect of the 1024x256 source texture.
        float limite = 4f;
        int sw = 1024, sh = 256, srcX = 0, srcY = 0;
        // With w = 400 and h = 50 the ratio is 8, so sh = round(1024·50/400) = 128 and srcY = 64,
        // which shows the middle half of the rows.
        if ((float) w / h > limite) {
            // Mais largo que o banner: corta a altura (zoom), preservando proporção.
            sh = Math.max(1, Math.round(1024f * h / w));
            srcY = (256 - sh) / 2;
        } else {
            // Mais alto: mostra a parte direita da imagem, sem achatar.
            sw = Math.max(1, Math.round(256f * w / h));
            srcX = 1024 - sw;
        }
        RenderSystem.enableBlend();
        if ("rgb".equals(id)) {
            int cor = rgb(System.currentTimeMillis(), 0);
            g.setColor(((cor >> 16) & 0xFF) / 255f, ((cor >> 8) & 0xFF) / 255f,
                    (cor & 0xFF) / 255f, alpha);
        } else {
            g.setColor(1f, 1f, 1f, alpha);
        }
        g.blit(tex("banner", id), x, y, w, h, srcX, srcY, sw, sh, 1024, 256);
        // Resetting the tint and blend keeps later draws unaffected.
        g.setColor(1f, 1f, 1f, 1f);
        RenderSystem.disableBlend();
    }

    /** Cartão do jogador: banner, patente, insígnia e nome. Retorna a largura. */
    static int cartao(LauncherBase base, GuiGraphics g, int x, int y, int h,
                      String nome, String banner, String insignia, String cor, int patente,
                      long ms, boolean desenhar) {
        // Every size scales with h. With h = 50: pad 7, badgeW 37, badgeGap 8, insW 21.
        int pad = Math.round(h * 0.14f), badgeW = Math.round(h * 0.74f), badgeGap = Math.round(h * 0.16f);
        int insW = Math.round(h * 0.42f);
        float patSize = h * 0.24f, nameSize = h * 0.34f;
        String patenteNome = Patentes.nome(patente).toUpperCase(Locale.ROOT);
        // The text column is as wide as the wider of the rank line and the name line, with the
        // insignia and its gap counted on the name line.
        int texto = Math.max(base.ttw(patenteNome, patSize, true),
                (insignia == null ? 0 : insW + Math.round(h * 0.1f)) + base.ttw(nome, nameSize, true));
        // The card is at least 4h wide. With desenhar false only this width is computed, so
        // callers can lay out before drawing.
        int w = Math.max(h * 4, pad + badgeW + badgeGap + texto + pad * 2);
        if (!desenhar) return w;

        // A null banner gets a dark fill with a gradient, while an empty string draws no
        // background at all.
        if (banner != null && !banner.isEmpty()) banner(g, banner, x, y, w, h, 1f);
        else if (banner == null) {
            g.fill(x, y, x + w, y + h, 0xE0101820);
            g.fillGradient(x, y, x + w, y + h, 0x20000000, 0x50000000);
        }

        int badgeX = x + pad, badgeY = y + (h - badgeW) / 2;
        // When Patentes.icone reports false, an orange square fills the badge slot.
        if (!Patentes.icone(g, patente, badgeX, badgeY, badgeW)) g.fill(badgeX, badgeY,
                badgeX + badgeW, badgeY + badgeW, 0xFFFF5A1F);

        int textoX = badgeX + badgeW + badgeGap;
        base.tt(g, patenteNome, textoX, y + h * 0.16f, patSize, 0xFFFF7A45, true);
        float nameY = y + h * 0.48f;
        if (insignia != null) {
            // Centers the insignia vertically on the middle of the name line.
            int iy = Math.round(nameY + nameSize / 2f - insW / 2f);
            insignia(g, insignia, nome, textoX, iy, insW);
            textoX += insW + Math.round(h * 0.1f);
        }
        base.tt(g, nome, textoX, nameY, nameSize, corNome(cor, ms, 0xFFFFFFFF), true);
        return w;
    }

    /** Cor pulsante do rank, opaca. */
    static int corRank(String rank, long ms) {
        if (rank == null) return 0xFFFFFFFF;
        // p swings between 0 and 1 with a period of 2π·260 ≈ 1634 ms.
        float p = (float) (0.5 + 0.5 * Math.sin(ms / 260.0));
        // Forces full alpha. Any rank other than those listed, "mvpplus" included, gets the orange
        // pair.
        return 0xFF000000 | switch (rank) {
            case "mvp" -> mix(0x8A3FD1, 0xC48BFF, p);
            case "vip", "vipplus" -> mix(0xC9961A, 0xFFE27A, p);
            default -> mix(0xE0461A, 0xFF8A3D, p);
        };
    }

    /** Cor do nome pelas decorações do jogador; padrao se não houver. */
    static int corNome(Info info, long ms, int padrao) {
        return info == null ? padrao : corNome(info.cor(), ms, padrao);
    }

    /** Cor do nome (fixa ou animada), opaca; cor desconhecida usa o RGB de padrao. */
    static int corNome(String cor, long ms, int padrao) {
        if (cor == null) return padrao;
        int c = switch (cor) {
            // "fogo" sweeps the hue from 0.02 to 0.12 about every 1885 ms, and "gelo" sweeps it
            // from 0.50 to 0.62 about every 2199 ms.
            case "fogo" -> Mth.hsvToRgb(0.02f + 0.10f * (float) (0.5 + 0.5 * Math.sin(ms / 300.0)), 0.9f, 1f);
            case "gelo" -> Mth.hsvToRgb(0.50f + 0.12f * (float) (0.5 + 0.5 * Math.sin(ms / 350.0)), 0.6f, 1f);
            case "dourado" -> 0xFFC83D;
            case "ciano" -> 0x3FD7F5;
            case "roxo" -> 0xB97BFF;
            case "arcoiris" -> rgb(ms, 0);
            // An unknown color keeps padrao's RGB, and alpha is made opaque below.
            default -> padrao & 0xFFFFFF;
        };
        return 0xFF000000 | c;
    }

    /** Véu em faixas verticais: mais claro no meio, mais escuro nas laterais. */
    static void veu(GuiGraphics g, int x, int y, int w, int h, int rgb) {
        // At least 8 bands, otherwise bands about 4 px wide.
        int faixas = Math.max(8, w / 4);
        for (int i = 0; i < faixas; i++) {
            float t = (i + 0.5f) / faixas;
            // Alpha falls from 0.70 to 0.30 up to t = 0.35, stays at 0.30 until 0.55, then climbs
            // to the 0.88 cap at t = 0.70.
            float alpha = t < 0.35f ? 0.70f - 0.40f * (t / 0.35f)
                    : t < 0.55f ? 0.30f
                    : Math.min(0.88f, 0.30f + 0.58f * ((t - 0.55f) / 0.15f));
            // Integer band edges make the bands tile w exactly, with no gaps.
            g.fill(x + w * i / faixas, y, x + w * (i + 1) / faixas, y + h, ((int) (alpha * 255.0f)) << 24 | rgb);
        }
    }

    /** Se o banner tem faixa V2. */
    static boolean v2(String idVisual) {
        // Ensures V2 is filled before it is read.
        catalogo();
        return idVisual != null && V2.containsKey(idVisual);
    }

    /** Faixa de banner V2: mantém a proporção (fit-cover); nunca achata a imagem. */
    static void barra(GuiGraphics g, String id, int x, int y, int w, int h, float alpha) {
        int[] d = id == null ? null : V2.get(id);
        if (d == null || w <= 0 || h <= 0) return;
        int tw = d[0], th = d[1];
        int sw = tw, sh = th, sx = 0, oy = 0;
        // Uses the same cover crop as banner(), but with the texture size from the catalog. With
        // tw = 1000, th = 100, w = 300 and h = 60, the ratio 5 is below 10, so sw = 500 and sx =
        // 500, the right half.
        if ((float) w / h > (float) tw / th) {
            sh = Math.max(1, Math.round((float) tw * h / w));
            oy = (th - sh) / 2;
        } else {
            sw = Math.max(1, Math.round((float) th * w / h));
            sx = tw - sw;
        }
        RenderSystem.enableBlend();
        g.setColor(1, 1, 1, alpha);
        g.blit(ResourceLocation.fromNamespaceAndPath("rizomaui",
                "textures/decoracao/v2/" + id + "_barra.png"), x, y, w, h, sx, oy, sw, sh, tw, th);
        g.setColor(1, 1, 1, 1);
        RenderSystem.disableBlend();
    }

    /**
     * Draws the strip across the full width from the top edge, then darkens it.
     */
    static void barraTopo(GuiGraphics g, String id, int w, int altura) {
        barra(g, id, 0, 0, w, altura, 1f);
        // Lavagem vertical: escurece a faixa para o conteúdo sobre ela continuar legível.
        g.fillGradient(0, 0, w, altura, 0x26000000, 0x59000000);
        // Adds a 1 px light line at the bottom edge of the strip, and then a 22 px shadow below
        // it.
        g.fill(0, altura - 1, w, altura, 0x40FFFFFF);
        g.fillGradient(0, altura, w, altura + 22, 0x59000000, 0x00000000);
    }

    /** Insígnia (imagem do item; cabeça = avatar real do jogador). */
    static void insignia(GuiGraphics g, String id, int x, int y, int tamanho) {
        // Uses the local user's own name for the head insignia.
        insignia(g, id, Minecraft.getInstance().getUser().getName(), x, y, tamanho);
    }

    static void insignia(GuiGraphics g, String id, String nome, int x, int y, int tamanho) {
        // "cabeca" must also be in the catalog, or nothing is drawn.
        if (id == null || !catalogo().containsKey("insignia:" + id)) return;
        if (CABECA.equals(id)) {
            PlayerFaceRenderer.draw(g, skin(nome), x, y, tamanho);
            return;
        }
        RenderSystem.enableBlend();
        // Each insignia texture is read whole as a 128x128 image.
        g.blit(tex("insignia", id), x, y, tamanho, tamanho, 0, 0, 128, 128, 128, 128);
        RenderSystem.disableBlend();
    }

    /** Skin do jogador pelo nome: a da conexão atual, senão a de PlayerPreview. */
    static PlayerSkin skin(String nome) {
        ClientPacketListener conn = Minecraft.getInstance().getConnection();
        // The live connection is consulted only when connected and the name is non-null.
        PlayerInfo info = conn != null && nome != null ? conn.getPlayerInfo(nome) : null;
        return info != null ? info.getSkin() : PlayerPreview.skin(nome == null ? "" : nome);
    }

    /** Véu que escurece da esquerda para a direita. */
    static void fadeRight(GuiGraphics g, int x, int y, int w, int h, int corRgb) {
        // Steps are about 3 px wide.
        int passos = Math.max(1, w / 3);
        for (int i = 0; i < passos; i++) {
            // Alpha rises linearly to 217 at the last step. With 10 steps it goes from 21 up to
            // 217.
            int alpha = (217 * (i + 1)) / passos; // 85% ao fim
            g.fill(x + w * i / passos, y, x + w * (i + 1) / passos, y + h, (alpha << 24) | corRgb);
        }
    }

    /** Véu que clareia da esquerda para a direita. */
    static void fadeLeft(GuiGraphics g, int x, int y, int w, int h, int corRgb) {
        int passos = Math.max(1, w / 3);
        for (int i = 0; i < passos; i++) {
            // Alpha starts at 255 and falls to 255/passos at the last step, so it never reaches 0.
            int alpha = (int) (255f * (passos - i) / passos);
            g.fill(x + w * i / passos, y, x + w * (i + 1) / passos, y + h, (alpha << 24) | corRgb);
        }
    }

    /** Rótulo curto do rank. */
    static String rotulo(String rank) {
        // Returns null for a null or unlisted rank.
        if (rank == null) return null;
        return switch (rank) {
            case "vip" -> "VIP"; case "vipplus" -> "VIP+";
            case "mvp" -> "MVP"; case "mvpplus" -> "MVP+";
            default -> null;
        };
    }

    /**
     * Interpolates each channel linearly, where t = 0 gives a and t = 1 gives b. The result
     * carries no alpha.
     */
    private static int mix(int a, int b, float t) {
        int r = (int) ((a >> 16 & 0xFF) + ((b >> 16 & 0xFF) - (a >> 16 & 0xFF)) * t);
        int gg = (int) ((a >> 8 & 0xFF) + ((b >> 8 & 0xFF) - (a >> 8 & 0xFF)) * t);
        int bb = (int) ((a & 0xFF) + ((b & 0xFF) - (a & 0xFF)) * t);
        return r << 16 | gg << 8 | bb;
    }
}
