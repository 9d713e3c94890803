/*
 * Runs a player-to-player market with sell listings (Anuncio), one-unit buy orders (Ordem) and a
 * sale history (Venda), all kept in one Dados object cached per server and written as JSON under
 * the world folder. Every operation first calls d(), which loads the cache and sets the static srv
 * that salvar() writes to, so d() must run before salvar(). painel builds the menu view, extra
 * applies button presses to the shared Estado, and executar dispatches to the four trades by
 * Estado.modo. Listings and orders meet in casar, and every completed unit goes through fechar,
 * which delivers to the buyer's chest, pays the seller minus TAXA percent and records a Venda. A
 * tick listener calls expirar once a minute to return listings and refund orders older than DURA,
 * and the /vender and /comprar commands build a throwaway Estado to reuse the same trade methods.
 */
package br.com.lanromex.ui;

import br.com.lanromex.ui.inv.BauServer;
import br.com.lanromex.ui.inv.InvServer;
import br.com.lanromex.ui.inv.Materiais;
import br.com.lanromex.ui.inv.Pets;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** Mercado entre jogadores, com taxa de 5% sobre cada venda. */
final class Mercado {
    private static final org.slf4j.Logger LOG = com.mojang.logging.LogUtils.getLogger();

    /**
     * Fee percentage taken from the seller's proceeds in fechar; painel also sends it to the
     * client for display.
     */
    static final int TAXA = 5;
    /**
     * Lifetime of a listing or order in milliseconds: 259,200,000 = 3 × 86,400,000, the 72 hours
     * quoted to players.
     */
    static final long DURA = 259_200_000L;
    /**
     * In-memory market state, valid only for the server held in dadosDe; d() reloads it when a
     * different server instance asks.
     */
    private static Dados dados;
    private static net.minecraft.server.MinecraftServer dadosDe;
    /**
     * Last server seen, set by the tick listener and by d(); salvar() and expirar() use it to find
     * the world path.
     */
    private static net.minecraft.server.MinecraftServer srv;
    private Mercado() {}

    /**
     * A sell listing: vendedor is the seller's UUID string, nome their profile name, item one
     * encoded unit, qtd the units still for sale and preco the Coin price per unit.
     */
    static final class Anuncio { String id = UUID.randomUUID().toString(); String vendedor = ""; String nome = "", chave = "", titulo = ""; JsonElement item; int qtd; long preco; long criado = System.currentTimeMillis(); }
    /**
     * A buy order for exactly one unit; preco Coins (×100 when passed to Eco) were withdrawn when
     * it was created and are refunded on cancel, expiry or a failed delivery.
     */
    static final class Ordem { String id = UUID.randomUUID().toString(); String comprador = ""; String nome = "", chave = "", titulo = ""; long preco; long criado = System.currentTimeMillis(); }
    /**
     * A completed sale: t is the sale time in ms, de and para are the seller and buyer profile
     * names, used for the history, the average, the candles and variacao.
     */
    static final class Venda { String chave = ""; long preco; long t = System.currentTimeMillis(); String de = "", para = ""; }
    /**
     * titulos and icones map a market key to its display title and one-unit icon; they outlive the
     * listings so the catalog, search and /comprar still know keys that only appear in the sale
     * history.
     */
    static final class Dados { List<Anuncio> anuncios = new ArrayList<>(); List<Ordem> ordens = new ArrayList<>(); List<Venda> vendas = new ArrayList<>(); Map<String, String> titulos = new LinkedHashMap<>(); Map<String, JsonElement> icones = new LinkedHashMap<>(); }

    static void register() {
        NeoForge.EVENT_BUS.addListener((net.neoforged.neoforge.event.tick.ServerTickEvent.Post e) -> {
            // Stored on every tick so expirar has a server even if nobody has opened the market
            // since start-up.
            srv = e.getServer();
            // 1200 ticks is one minute at the normal 20 ticks per second.
            if (srv.getTickCount() % 1200 == 0) expirar();
        });
        // /vender e /comprar fazem o negócio direto pelo comando, sem abrir a Tess.
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent event) -> {
            // Without an argument this is a quick sale into existing buy orders; with a price of 1
            // to 10,000,000 it creates a listing at that unit price.
            event.getDispatcher().register(Commands.literal("vender")
                    .executes(c -> vender(c.getSource().getPlayerOrException(), -1))
                    .then(Commands.argument("preco", IntegerArgumentType.integer(1, 10_000_000))
                            .executes(c -> vender(c.getSource().getPlayerOrException(),
                                    IntegerArgumentType.getInteger(c, "preco")))));
            // Operator-only (permission level 2): fills the market with random TESTE_ data, or
            // with "limpar" only removes it.
            event.getDispatcher().register(Commands.literal("mercadoteste")
                    .requires(s -> s.hasPermission(2))
                    .executes(c -> teste(c.getSource().getServer(), false))
                    .then(Commands.literal("limpar")
                            .executes(c -> teste(c.getSource().getServer(), true))));
            // The item argument is a search term matched against known titles; adding a price
            // creates buy orders instead of buying the cheapest listings.
            event.getDispatcher().register(Commands.literal("comprar")
                    .then(Commands.argument("item", StringArgumentType.string())
                            .executes(c -> comprar(c.getSource().getPlayerOrException(),
                                    StringArgumentType.getString(c, "item"), -1))
                            .then(Commands.argument("preco", IntegerArgumentType.integer(1, 10_000_000))
                                    .executes(c -> comprar(c.getSource().getPlayerOrException(),
                                            StringArgumentType.getString(c, "item"),
                                            IntegerArgumentType.getInteger(c, "preco"))))));
        });
    }
    private static Path arquivo(net.minecraft.server.MinecraftServer server) {
        return server.getWorldPath(net.minecraft.world.level.storage.LevelResource.ROOT)
                .resolve("rizomaui").resolve("mercado.json");
    }
    /**
     * Returns the cached Dados when it belongs to this server; otherwise reads mercado.json, and
     * if reading or parsing fails it logs, copies the file aside as mercado.erro-<ms>.json and
     * starts empty, so the copy is what keeps that data once the next salvar overwrites
     * mercado.json.
     */
    private static Dados d(net.minecraft.server.MinecraftServer srv) {
        Mercado.srv = srv;
        if (dados != null && dadosDe == srv) return dados;
        dados = null; dadosDe = srv;
        Path p = arquivo(srv);
        try { if (Files.exists(p)) dados = MenuData.GSON.fromJson(
                Files.readString(p, java.nio.charset.StandardCharsets.UTF_8), Dados.class); }
        catch (Exception e) {
            LOG.error("LanromexUI: não consegui ler o mercado; o arquivo foi preservado", e);
            try { Files.copy(p, p.resolveSibling("mercado.erro-" + System.currentTimeMillis() + ".json")); }
            catch (Exception ignored) {}
        }
        // Covers both a missing file and Gson returning null for an empty one.
        if (dados == null) dados = new Dados();
        return dados;
    }
    /**
     * Writes the whole cache to a .tmp sibling and then moves it over mercado.json, so a crash
     * mid-write leaves the previous file intact; returns false on any failure while the in-memory
     * state stays as it is.
     */
    private static boolean salvar() {
        try { Path p = arquivo(srv); Files.createDirectories(p.getParent());
            Path temp = p.resolveSibling("mercado.json.tmp");
            Files.writeString(temp, MenuData.GSON.toJson(dados), java.nio.charset.StandardCharsets.UTF_8);
            Files.move(temp, p, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE); return true; }
        catch (Exception e) { LOG.error("LanromexUI: falha ao salvar o mercado", e); return false; }
    }
    /**
     * Always removes every entry whose seller, buyer or name starts with TESTE_ first, so running
     * it twice replaces the test data instead of piling it up.
     */
    private static int teste(net.minecraft.server.MinecraftServer server, boolean limpar) {
        Dados d = d(server);
        d.anuncios.removeIf(a -> a.nome.startsWith("TESTE_"));
        d.ordens.removeIf(o -> o.nome.startsWith("TESTE_"));
        d.vendas.removeIf(v -> v.de.startsWith("TESTE_") || v.para.startsWith("TESTE_"));
        if (!limpar) {
            var ra = server.registryAccess();
            java.util.Random r = new java.util.Random();
            // Each row pairs a sample item with its base Coin price; all generated prices are
            // spread around that base.
            Object[][] itens = {
                    {Materiais.item(0, 1), 120L}, {Materiais.item(3, 1), 140L},
                    {Materiais.item(1, 1), 450L}, {Materiais.item(2, 1), 4200L},
                    {Materiais.item(4, 1), 3900L}, {new net.minecraft.world.item.ItemStack(Items.GOLDEN_APPLE), 900L},
                    {new net.minecraft.world.item.ItemStack(Items.COOKED_BEEF), 60L},
                    {new net.minecraft.world.item.ItemStack(Items.IRON_INGOT), 200L},
                    {new net.minecraft.world.item.ItemStack(Items.DIAMOND), 2500L},
                    {new net.minecraft.world.item.ItemStack(Items.ENDER_PEARL), 700L}};
            long agora = System.currentTimeMillis();
            for (int t = 0; t < itens.length; t++) {
                net.minecraft.world.item.ItemStack item = (net.minecraft.world.item.ItemStack) itens[t][0];
                long base = (Long) itens[t][1];
                // Registers title and icon the same way lembrar does so the catalog can name these
                // keys.
                String k = chave(item);
                d.titulos.put(k, titulo(item));
                d.icones.put(k, MenuData.encode(ra, item.copyWithCount(1)));
                for (int i = 0; i < 3 + r.nextInt(3); i++) { Anuncio a = new Anuncio();
                    // Seller ids come from the loop index, so the same few fake sellers appear
                    // across every item.
                    a.vendedor = UUID.nameUUIDFromBytes(("teste" + i).getBytes()).toString();
                    a.nome = String.format("TESTE_%02d", 1 + r.nextInt(10)); a.chave = k; a.titulo = titulo(item);
                    a.item = MenuData.encode(ra, item.copyWithCount(1));
                    // Stackable items get 1 to 8 units per listing, unstackable items exactly 1.
                    a.qtd = 1 + r.nextInt(item.getMaxStackSize() > 1 ? 8 : 1);
                    // Listing price is base plus −10 % to +20 %; for base 120 and a draw of 0 it
                    // is 120 + 120 × (−10) / 100 = 108.
                    a.preco = Math.max(1, base + base * (r.nextInt(31) - 10) / 100); d.anuncios.add(a); }
                for (int i = 0; i < 1 + r.nextInt(3); i++) { Ordem o = new Ordem();
                    o.comprador = UUID.nameUUIDFromBytes(("teste-c" + i).getBytes()).toString();
                    o.nome = String.format("TESTE_%02d", 1 + r.nextInt(10)); o.chave = k; o.titulo = titulo(item);
                    // Orders bid 5 % to 24 % under base: base 120 with the top draw gives 120 −
                    // 120 × 24 / 100 = 120 − 28 = 92, so they normally sit below the listings and
                    // do not match.
                    o.preco = Math.max(1, base - base * (5 + r.nextInt(20)) / 100); d.ordens.add(o); }
                // Forty sales at ±20 % scattered over the last seven days feed the seven-day
                // average.
                for (int i = 0; i < 40; i++) { Venda v = new Venda(); v.chave = k;
                    v.preco = Math.max(1, base + base * (r.nextInt(41) - 20) / 100);
                    v.t = agora - (long) (r.nextDouble() * 7 * 86_400_000); v.de = String.format("TESTE_%02d", 1 + r.nextInt(10));
                    v.para = String.format("TESTE_%02d", 1 + r.nextInt(10)); d.vendas.add(v); }
                for (int i = 0; i < 24; i++) { Venda v = new Venda(); v.chave = k;
                    // One sale per hour back over the last day, each at most 50 minutes before its
                    // hour mark, so nearly every hourly candle in painel has a real sale.
                    v.preco = Math.max(1, base + base * (r.nextInt(31) - 15) / 100); v.t = agora - i * 3_600_000L - r.nextInt(3_000_000);
                    v.de = "TESTE_01"; v.para = "TESTE_02"; d.vendas.add(v); }
            }
        }
        salvar();
        LOG.info("LanromexUI: mercado de teste {}", limpar ? "limpo" : "criado");
        return 1;
    }

    /**
     * Builds the market key that decides which stacks share listings, orders and history:
     * "mat:<id>" for materials, "pet:<type>:<rarity>" for pets, otherwise the registry id, with
     * gun items keyed by their gun id, and a "#<rarity>" suffix whenever Materiais reports a
     * rarity of 0 or more.
     */
    static String chave(ItemStack stack) {
        int material = Materiais.tipo(stack);
        if (material >= 0) return "mat:" + Materiais.IDS[material];
        if (Pets.eh(stack)) return "pet:" + Pets.tipo(stack) + ":" + Pets.raridade(stack);
        String id = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        // Any Throwable from the gun lookup is swallowed, leaving the plain registry id as the
        // key.
        if (id.startsWith("tacz:")) try {
            var gun = com.tacz.guns.api.item.IGun.getIGunOrNull(stack);
            if (gun != null) id = "gun:" + gun.getGunId(stack);
        } catch (Throwable ignored) {}
        int rar = Materiais.raridade(stack);
        return rar >= 0 ? id + "#" + rar : id;
    }
    /**
     * Display title: the hover name with underscores turned into spaces, plus a rarity word for
     * non-material items; rarities above 4 all read as the last word, so rarity 7 gives
     * "(Exótico)".
     */
    static String titulo(ItemStack stack) {
        String nome = stack.getHoverName().getString().replace('_', ' ');
        int rar = Materiais.raridade(stack);
        if (rar >= 0 && Materiais.tipo(stack) < 0) {
            String[] nomes = {"Comum", "Incomum", "Raro", "Lendário", "Exótico"};
            nome += " (" + nomes[Math.min(4, rar)] + ")";
        }
        return nome;
    }
    /**
     * Records title and a one-unit icon for the key so the catalog keeps showing the item after
     * its listings are gone.
     */
    private static void lembrar(ServerPlayer player, ItemStack stack, String chave) {
        Dados d = d(player.server); d.titulos.put(chave, titulo(stack));
        ItemStack um = stack.copyWithCount(1); d.icones.put(chave, MenuData.encode(player.registryAccess(), um));
    }
    // ENTRADA

    static void painel(ServerPlayer player, BancadaServer.Estado estado, MenuData data, JsonObject v) {
        Dados d = d(player.server);
        data.npcEntityId = NpcLookup.entityId(player, "tess"); data.tag = "MERCADORA"; data.name = "TESS";
        data.subtitle = "Entre jogadores • tudo entra e sai pelo seu baú";
        data.quote = "\"Preço justo pra quem vende, preço justo pra quem compra. O resto é sorte.\"";
        data.accent = 0x4DA3FF;
        String eu = player.getUUID().toString();
        // The count in the second tab is this player's listings plus their open orders.
        data.tabs = List.of("MERCADO", "MINHAS ORDENS (" + (d.anuncios.stream().filter(a -> a.vendedor.equals(eu)).count()
                + d.ordens.stream().filter(o -> o.comprador.equals(eu)).count()) + ")", "HISTÓRICO");

        v.addProperty("modo", estado.modo); v.addProperty("taxa", TAXA);
        net.minecraft.world.item.ItemStack vendendo = estado.loc >= 0
                ? InvServer.get(player, estado.loc) : net.minecraft.world.item.ItemStack.EMPTY;
        v.add("item", MenuData.encode(player.registryAccess(), vendendo));
        v.addProperty("origem", estado.loc < 0 ? "" : BancadaServer.origem(estado.loc));
        // Only in the two selling modes (0 quick sale, 1 listing) does the chosen inventory stack
        // override the selected catalog key.
        if (!vendendo.isEmpty() && (estado.modo == 0 || estado.modo == 1)) {
            String k = chave(vendendo); lembrar(player, vendendo, k); estado.item = k;
        }
        // Mercado / busca / item selecionado no catálogo.
        Map<String, long[]> resumo = new LinkedHashMap<>();
        // Per key: [lowest listing price, total units listed, number of orders]; Long.MAX_VALUE in
        // slot 0 means the key has no listing.
        for (Anuncio a : d.anuncios) { long[] x = resumo.computeIfAbsent(a.chave, k -> new long[]{Long.MAX_VALUE, 0, 0}); x[0] = Math.min(x[0], a.preco); x[1] += a.qtd; }
        for (Ordem o : d.ordens) resumo.computeIfAbsent(o.chave, k -> new long[]{Long.MAX_VALUE, 0, 0})[2]++;
        // Keys only seen in the sale history are added newest first until the map holds 40 keys;
        // keys with listings or orders come first and also count toward that cap.
        for (int i = d.vendas.size() - 1; i >= 0 && resumo.size() < 40; i--)
            resumo.computeIfAbsent(d.vendas.get(i).chave, k -> new long[]{Long.MAX_VALUE, 0, 0});
        String busca = estado.alvo.toLowerCase(java.util.Locale.ROOT);
        JsonArray catalogo = new JsonArray();
        for (var e : resumo.entrySet()) {
            String nome = d.titulos.getOrDefault(e.getKey(), e.getKey());
            if (!busca.isEmpty() && !nome.toLowerCase(java.util.Locale.ROOT).contains(busca)) continue;
            JsonObject c = new JsonObject(); c.addProperty("chave", e.getKey()); c.addProperty("nome", nome);
            c.add("icone", d.icones.get(e.getKey()));
            // With no listing the catalog price falls back to the last sale, or 0 if there was
            // none.
            c.addProperty("preco", e.getValue()[0] == Long.MAX_VALUE ? ultima(e.getKey()) : e.getValue()[0]);
            c.addProperty("anuncios", e.getValue()[1]); c.addProperty("ordens", e.getValue()[2]);
            c.addProperty("var", variacao(e.getKey())); catalogo.add(c);
            // At most 30 entries are sent even though up to 40 or more keys were summarised.
            if (catalogo.size() >= 30) break;
        }
        v.add("itens", catalogo); v.addProperty("busca", estado.alvo);
        // With nothing selected the first catalog entry becomes the selection, so the detail panes
        // are never empty when the catalog is not.
        if (estado.item.isEmpty() && !catalogo.isEmpty())
            estado.item = catalogo.get(0).getAsJsonObject().get("chave").getAsString();
        String k = estado.item; v.addProperty("chave", k);
        v.addProperty("nome", d.titulos.getOrDefault(k, k)); v.add("icone", d.icones.get(k));
        // Offers run cheapest first and bids highest first, and both include the viewer's own
        // entries; only the top six of each are shown.
        List<Anuncio> offers = d.anuncios.stream().filter(a -> a.chave.equals(k))
                .sorted(Comparator.comparingLong(a -> a.preco)).toList();
        List<Ordem> bids = d.ordens.stream().filter(o -> o.chave.equals(k))
                .sorted((a, b) -> Long.compare(b.preco, a.preco)).toList();
        JsonArray vendem = new JsonArray(); JsonArray compram = new JsonArray();
        for (Anuncio a : offers.subList(0, Math.min(6, offers.size())))
            vendem.add(BancadaServer.linha(a.nome, String.valueOf(a.preco), String.valueOf(a.qtd)));
        for (Ordem o : bids.subList(0, Math.min(6, bids.size())))
            compram.add(BancadaServer.linha(o.nome, String.valueOf(o.preco), "1"));
        v.add("vendem", vendem); v.add("compram", compram);
        long menor = offers.isEmpty() ? 0 : offers.get(0).preco;
        long maior = bids.isEmpty() ? 0 : bids.get(0).preco;
        v.addProperty("menor", menor); v.addProperty("maior", maior);
        // Média dos últimos 7 dias; as velas cobrem as últimas 24 horas, uma por hora.
        long agora = System.currentTimeMillis();
        JsonArray velas = new JsonArray();
        long som = 0; int nv = 0;
        for (Venda x : d.vendas) if (x.chave.equals(k) && agora - x.t < 7 * 86_400_000L) { som += x.preco; nv++; }
        // Seven-day average by integer division; with no sales in that window it falls back to the
        // lowest ask, then the highest bid, else 0.
        long media = nv == 0 ? (menor > 0 ? menor : maior) : som / nv;
        long ref = media;
        // Builds 24 hourly candles oldest first, each [open, high, low, close] over [now − (h+1)
        // h, now − h h); open and close are the first and last sale in list order.
        for (int hora = 23; hora >= 0; hora--) {
            long a = agora - (hora + 1) * 3_600_000L, b = agora - hora * 3_600_000L;
            long open = -1, high = 0, low = Long.MAX_VALUE, close = -1;
            for (Venda x : d.vendas) if (x.chave.equals(k) && x.t >= a && x.t < b) {
                if (open < 0) open = x.preco; high = Math.max(high, x.preco); low = Math.min(low, x.preco);
                close = x.preco;
            }
            JsonArray vela = new JsonArray();
            // An hour without sales is drawn flat at the previous close, or at the average before
            // the first traded hour; with no sales at all every candle is flat at the average.
            if (open < 0) { vela.add(ref); vela.add(ref); vela.add(ref); vela.add(ref); } // hora sem troca: linha horizontal
            else { vela.add(open); vela.add(high); vela.add(low); vela.add(close); ref = close; }
            velas.add(vela);
        }
        v.add("velas", velas);
        // Vendas das últimas 24 h como (minutos atrás, valor).
        JsonArray tele = new JsonArray();
        for (Venda x : d.vendas) if (x.chave.equals(k) && agora - x.t <= 86_400_000L) {
            JsonArray p = new JsonArray(); p.add((agora - x.t) / 60_000L); p.add(x.preco); tele.add(p);
        }
        v.add("pontos", tele);

        v.addProperty("qtd", estado.qtd);
        int disponivel = 0;
        // Total units listed for the key, counting every seller.
        for (Anuncio a : offers) disponivel += a.qtd;
        v.addProperty("disponivel", disponivel); v.addProperty("media", media);
        v.addProperty("ultima", ultima(k)); v.addProperty("var", variacao(k));
        v.addProperty("vendas24", d.vendas.stream().filter(x -> x.chave.equals(k) && agora - x.t < 86_400_000L).count());
        // Current price is the lowest ask, else the last sale; with an average of 1000, 910 reads
        // BARATO (under 920), 1090 reads CARO (over 1080), anything between JUSTO.
        long atual = menor > 0 ? menor : ultima(k);
        v.addProperty("termometro", media <= 0 || atual <= 0 ? "SEM DADOS"
                : atual < media * 0.92 ? "BARATO" : atual > media * 1.08 ? "CARO" : "JUSTO");
        // A price of 1 or less is treated as unset and pre-filled from the average, or the lowest
        // ask.
        if (estado.valor <= 1) estado.valor = (int) Math.max(1, media > 0 ? media : menor);
        v.addProperty("valor", estado.valor);
        // Minhas ordens e histórico.
        JsonArray minhas = new JsonArray();
        // idx counts every listing, not only the player's, so "A<idx>" is the position in
        // d.anuncios that cancelar reads back; it only stays valid while the list does not change
        // in between.
        int idx = 0;
        for (Anuncio a : d.anuncios) { if (a.vendedor.equals(eu)) minhas.add(BancadaServer.linha("VENDA",
                d.titulos.getOrDefault(a.chave, a.titulo), String.valueOf(a.preco), String.valueOf(a.qtd),
                ElisionMenu.duration(a.criado + DURA - agora), "A" + idx)); idx++; }
        idx = 0;
        // Same indexing for orders: "O<idx>" is the position in d.ordens.
        for (Ordem o : d.ordens) { if (o.comprador.equals(eu)) minhas.add(BancadaServer.linha("COMPRA",
                d.titulos.getOrDefault(o.chave, o.titulo), String.valueOf(o.preco), "1",
                ElisionMenu.duration(o.criado + DURA - agora), "O" + idx)); idx++; }
        v.add("minhas", minhas);
        JsonArray hist = new JsonArray();
        // The 14 newest sales, newest first, from any player.
        for (int i = d.vendas.size() - 1; i >= 0 && hist.size() < 14; i--) {
            Venda x = d.vendas.get(i);
            hist.add(BancadaServer.linha(d.titulos.getOrDefault(x.chave, x.chave), String.valueOf(x.preco),
                    x.de, x.para, ElisionMenu.duration(agora - x.t)));
        }
        v.add("historico", hist);
        data.hints = List.of("[Clique] Escolher", "[Segure] Confirmar", "[ESC] Voltar");
    }
    /**
     * Reads the static dados directly, so a d() call must already have loaded it; returns the
     * latest sale price for the key or 0.
     */
    private static long ultima(String k) {
        for (int i = dados.vendas.size() - 1; i >= 0; i--) if (dados.vendas.get(i).chave.equals(k)) return dados.vendas.get(i).preco;
        return 0;
    }
    /**
     * Percent change from the first to the last sale of the past 24 hours in list order, rounded;
     * first 200 and last 230 give round(30 × 100 / 200) = 15. With no sale it returns 0.
     */
    private static int variacao(String k) {
        long agora = System.currentTimeMillis(); long first = -1, last = -1;
        for (Venda x : dados.vendas) if (x.chave.equals(k) && agora - x.t <= 86_400_000L) { if (first < 0) first = x.preco; last = x.preco; }
        return first <= 0 ? 0 : (int) Math.round((last - first) * 100.0 / first);
    }
    // AÇÕES

    static void extra(ServerPlayer player, BancadaServer.Estado estado, int indice, int botao) {
        // Button codes from the client: indice carries the number for 400, 402 and 408, while 401,
        // 403 and 404 read the text the player typed through MenuService.
        switch (botao) {
            case 400 -> estado.modo = Math.max(0, Math.min(3, indice));
            case 401 -> { String u = MenuService.texto(player).trim();
                // A typed key selects that item for buying: the price resets to 1 so painel
                // refills it from the average, a selling mode switches to quick buy, and the
                // inventory selection is dropped.
                if (!u.isEmpty()) { estado.item = u; estado.valor = 1; if (estado.modo <= 1) estado.modo = 2; estado.loc = -1; } }
            case 402 -> estado.valor = Math.max(1, Math.min(10_000_000, indice));
            case 403 -> estado.alvo = MenuService.texto(player).trim();
            // The text is a code such as A0 or O1 produced by painel's "minhas" rows.
            case 404 -> cancelar(player, estado, MenuService.texto(player).trim()); // A0, O1
            case 408 -> estado.qtd = Math.max(1, Math.min(64, indice));
            default -> {}
        }
    }
    // TRANSAÇÕES

    static void executar(ServerPlayer player, BancadaServer.Estado estado) {
        // Every trade requires BauServer.podeAbrir; only the display in painel works without it.
        if (!BauServer.podeAbrir(player)) { BancadaServer.nota(estado, false, "O mercado só funciona no abrigo."); return; }
        switch (estado.modo) {
            case 0 -> vendaRapida(player, estado);
            case 1 -> anunciar(player, estado);
            case 2 -> compraRapida(player, estado);
            // Mode 3, and any other value, creates buy orders.
            default -> ordem(player, estado);
        }
    }
    /**
     * Sells units of the chosen stack one at a time into other players' existing buy orders,
     * highest bid first, without creating anything new when bids run out.
     */
    private static boolean vendaRapida(ServerPlayer player, BancadaServer.Estado estado) {
        net.minecraft.world.item.ItemStack vendendo = estado.loc >= 0 ? InvServer.get(player, estado.loc)
                : net.minecraft.world.item.ItemStack.EMPTY;
        if (vendendo.isEmpty()) { BancadaServer.nota(estado, false, "Escolha no inventário o item que quer vender."); return false; }
        Dados d = d(player.server); String k = chave(vendendo); String eu = player.getUUID().toString();
        // Gasta ORDENS EXISTENTES. Nunca abre ordem de compra por impulso.
        Ordem ordem = d.ordens.stream().filter(o -> o.chave.equals(k) && !o.comprador.equals(eu))
                .max(Comparator.comparingLong(o -> o.preco)).orElse(null);
        if (ordem == null) { BancadaServer.nota(estado, false, "Ninguém quer comprar esse item agora. Use ANUNCIAR e escolha o preço."); return false; }
        int feitas = 0; long bruto = 0;
        // Stops at the requested quantity, an empty stack or when no foreign order remains.
        while (feitas < estado.qtd && !vendendo.isEmpty() && ordem != null) {
            net.minecraft.world.item.ItemStack uma = vendendo.split(1);
            // The order is removed before fechar; if delivery fails fechar has already refunded
            // that buyer, so the unit goes back onto the stack and the order stays gone, and the
            // loop moves on to the next bid.
            d.ordens.remove(ordem); lembrar(player, uma, k);
            if (fechar(player.server, k, uma, ordem.preco, eu, player.getGameProfile().getName(), ordem.comprador, ordem.nome, 0)) {
                feitas++; bruto += ordem.preco; } else { vendendo.grow(1); salvar(); }
            ordem = d.ordens.stream().filter(o -> o.chave.equals(k) && !o.comprador.equals(eu))
                    .max(Comparator.comparingLong(o -> o.preco)).orElse(null);
        }
        // The stack was changed by split and grow, so it is written back to its slot whether or
        // not anything sold.
        InvServer.set(player, estado.loc, vendendo.isEmpty() ? net.minecraft.world.item.ItemStack.EMPTY : vendendo);
        if (feitas == 0) { BancadaServer.nota(estado, false, "Quem quer comprar está com o baú cheio. O item continua com você."); return false; }
        if (vendendo.isEmpty()) estado.loc = -1;
        // bruto is the sum of order prices before the fee the seller actually pays.
        BancadaServer.nota(estado, true, "✔ " + (feitas > 1 ? feitas + " vendidos por " : "Vendido por ")
                + ElisionMenu.money(bruto) + " Coins (−" + TAXA + "% de taxa)." + (feitas < estado.qtd ? " Não havia mais ofertas." : ""));
        return true;
    }
    /**
     * Moves up to estado.qtd units from the chosen slot into a new listing at estado.valor per
     * unit, capped at 20 listings per player.
     */
    private static boolean anunciar(ServerPlayer player, BancadaServer.Estado estado) {
        net.minecraft.world.item.ItemStack vendendo = estado.loc >= 0 ? InvServer.get(player, estado.loc)
                : net.minecraft.world.item.ItemStack.EMPTY;
        if (vendendo.isEmpty()) { BancadaServer.nota(estado, false, "Escolha no inventário o item que quer anunciar."); return false; }
        if (estado.valor < 1) { BancadaServer.nota(estado, false, "Coloque um preço."); return false; }
        Dados d = d(player.server); String eu = player.getUUID().toString();
        if (d.anuncios.stream().filter(a -> a.vendedor.equals(eu)).count() >= 20) { BancadaServer.nota(estado, false, "Você já tem 20 anúncios. Cancele algum em MINHAS ORDENS."); return false; }
        net.minecraft.world.item.ItemStack take = vendendo.split(Math.min(estado.qtd, vendendo.getCount()));
        // The slot is updated before saving; on a failed save the taken units return through
        // InvServer.receber rather than into the same slot.
        InvServer.set(player, estado.loc, vendendo.isEmpty() ? net.minecraft.world.item.ItemStack.EMPTY : vendendo);
        String k = chave(take); lembrar(player, take, k);
        Anuncio a = new Anuncio(); a.vendedor = eu; a.nome = player.getGameProfile().getName();
        a.chave = k; a.titulo = titulo(take); a.qtd = take.getCount(); a.preco = estado.valor;
        a.item = MenuData.encode(player.registryAccess(), take.copyWithCount(1)); d.anuncios.add(a);
        if (!salvar()) { d.anuncios.remove(a); InvServer.receber(player, take);
            BancadaServer.nota(estado, false, "Não foi possível anunciar agora. O item continua com você."); return false; }
        BancadaServer.auditoria("ANUNCIO jogador=" + a.nome + " item=" + a.titulo + " qtd=" + a.qtd + " preco=" + a.preco);
        if (vendendo.isEmpty()) estado.loc = -1;
        // A new listing may already meet waiting orders at or above its price; casar fills them at
        // the listing price.
        int perfeitos = casar(player.server, k);
        BancadaServer.nota(estado, true, "✔ Anunciado: " + a.qtd + "× " + a.titulo + " por "
                + ElisionMenu.money(a.preco) + " Coins cada." + (perfeitos > 0 ? " " + perfeitos + " já foram vendidos para ordens de compra!" : " Dura 72 h; se não vender, volta pro seu baú."));
        return true;
    }
    /**
     * Buys the cheapest listing from another player one unit at a time, withdrawing price × 100
     * from Eco per unit; a failed withdrawal is an error only before the first unit, later it just
     * ends the run.
     */
    private static boolean compraRapida(ServerPlayer player, BancadaServer.Estado estado) {
        Dados d = d(player.server); String k = estado.item; String eu = player.getUUID().toString();
        Anuncio a = d.anuncios.stream().filter(x -> x.chave.equals(k) && !x.vendedor.equals(eu))
                .min(Comparator.comparingLong(x -> x.preco)).orElse(null);
        if (a == null) { BancadaServer.nota(estado, false, "Ninguém está vendendo esse item agora. Use ORDEM DE COMPRA."); return false; }
        int feitas = 0; long bruto = 0;
        while (feitas < estado.qtd && a != null) {
            if (!BancadaServer.Eco.sacar(player, a.preco * 100L, "mercado compra " + a.titulo)) {
                if (feitas == 0) { BancadaServer.nota(estado, false, "Coins insuficientes: precisa de " + ElisionMenu.money(a.preco) + " Coins."); return false; }
                break;
            }
            net.minecraft.world.item.ItemStack item = MenuData.decode(player.registryAccess(), a.item);
            // The unit leaves the listing before delivery, and a listing emptied this way is
            // removed, so the next search sees the updated stock.
            a.qtd--; if (a.qtd <= 0) d.anuncios.remove(a);
            fechar(player.server, k, item, a.preco, a.vendedor, a.nome, eu, player.getGameProfile().getName(), 0);
            feitas++; bruto += a.preco;
            a = d.anuncios.stream().filter(x -> x.chave.equals(k) && !x.vendedor.equals(eu))
                    .min(Comparator.comparingLong(x -> x.preco)).orElse(null);
        }
        BancadaServer.nota(estado, true, "✔ " + (feitas > 1 ? feitas + " comprados por " : "Comprado por ")
                + ElisionMenu.money(bruto) + " Coins. Foi para o seu baú."
                + (feitas < estado.qtd ? " Comprei o que dava." : ""));
        return true;
    }
    /**
     * Creates one order per unit, each reserving its own price; the total valor × 100 × qtd is
     * withdrawn up front, and open orders are capped at 64 per player.
     */
    private static boolean ordem(ServerPlayer player, BancadaServer.Estado estado) {
        Dados d = d(player.server); String k = estado.item; String eu = player.getUUID().toString();
        if (k.isEmpty()) { BancadaServer.nota(estado, false, "Escolha na lista o item que quer comprar."); return false; }
        if (estado.valor < 1) { BancadaServer.nota(estado, false, "Coloque quanto você paga."); return false; }
        // Cada unidade vira uma ordem com sua própria reserva.
        long abertas = d.ordens.stream().filter(o -> o.comprador.equals(eu)).count();
        // With 10 orders already open and 64 requested, only 54 are created.
        int qtd = (int) Math.min(estado.qtd, 64 - abertas);
        if (qtd <= 0) { BancadaServer.nota(estado, false, "Você já tem 64 ordens de compra. Cancele alguma em MINHAS ORDENS."); return false; }
        if (!BancadaServer.Eco.sacar(player, estado.valor * 100L * qtd, "mercado reserva " + qtd + " ordens " + k)) {
            BancadaServer.nota(estado, false, "Coins insuficientes: " + qtd + (qtd > 1 ? " ordens reservam " : " ordem reserva ")
                    + ElisionMenu.money(estado.valor * qtd) + " Coins."); return false;
        }
        List<Ordem> novas = new ArrayList<>();
        for (int i = 0; i < qtd; i++) {
            Ordem o = new Ordem(); o.comprador = eu; o.nome = player.getGameProfile().getName();
            o.chave = k; o.titulo = d.titulos.getOrDefault(k, k); o.preco = estado.valor;
            d.ordens.add(o); novas.add(o);
        }
        // A failed save removes the new orders again and deposits the whole reservation back.
        if (!salvar()) { d.ordens.removeAll(novas); BancadaServer.Eco.depositar(player.getUUID(), player.getGameProfile().getName(), estado.valor * 100L * qtd, "devolucao ordem nao salva");
            BancadaServer.nota(estado, false, "Não foi possível criar a ordem. Os Coins foram devolvidos."); return false; }
        BancadaServer.auditoria("ORDEM jogador=" + player.getGameProfile().getName() + " item=" + novas.get(0).titulo + " preco=" + estado.valor + " qtd=" + qtd);
        int perfeitos = casar(player.server, k);
        BancadaServer.nota(estado, true, perfeitos > 0
                ? "✔ " + perfeitos + (perfeitos > 1 ? " comprados" : " comprado") + " na hora! Foi para o seu baú." + (perfeitos < qtd ? " O resto fica esperando." : "")
                : "✔ " + qtd + (qtd > 1 ? " ordens criadas: " : " ordem criada: ") + ElisionMenu.money(estado.valor * qtd)
                + " Coins reservados. Quando alguém anunciar por esse preço, a compra acontece sozinha.");
        return true;
    }
    /**
     * Repeatedly pairs the cheapest listing of the key with the highest order from a different
     * player bidding at least that price, one unit per pass, until the cheapest listing has no
     * such order; returns the units delivered.
     */
    private static int casar(net.minecraft.server.MinecraftServer server, String chave) {
        Dados d = d(server); int feitos = 0;
        while (true) {
            Anuncio a = d.anuncios.stream().filter(x -> x.chave.equals(chave)).min(Comparator.comparingLong(x -> x.preco)).orElse(null);
            if (a == null) return feitos;
            Ordem o = d.ordens.stream().filter(x -> x.chave.equals(chave) && !x.comprador.equals(a.vendedor)
                    && x.preco >= a.preco).max(Comparator.comparingLong(x -> x.preco)).orElse(null);
            if (o == null) return feitos;
            // Order and unit are taken out before fechar; the trade happens at the listing price
            // and the difference to the bid is returned to the buyer as troco.
            d.ordens.remove(o); a.qtd--; if (a.qtd <= 0) d.anuncios.remove(a);
            if (fechar(server, chave, MenuData.decode(server.registryAccess(), a.item), a.preco,
                    a.vendedor, a.nome, o.comprador, o.nome, o.preco - a.preco)) feitos++;
            else { a.qtd++; if (!d.anuncios.contains(a)) d.anuncios.add(a); salvar(); }
        }
    }
    /**
     * Settles one unit: delivers the item to the buyer's chest, pays the seller, refunds any
     * troco, records the Venda and notifies both. Returns false only when the chest cannot take
     * everything and the buyer is offline; then it refunds (preco + troco) × 100 to the buyer and
     * pays nobody, and the caller restores the unit.
     */
    private static boolean fechar(net.minecraft.server.MinecraftServer server, String chave, net.minecraft.world.item.ItemStack item,
            long preco, String vendedorId, String vendedor, String compradorId, String comprador, long troco) {
        Dados d = d(server);
        net.minecraft.world.item.ItemStack sobra = BauServer.entregar(server, UUID.fromString(compradorId), item);
        if (!sobra.isEmpty()) {
            ServerPlayer c = server.getPlayerList().getPlayer(UUID.fromString(compradorId));
            // An online buyer gets whatever the chest could not hold in their inventory, and the
            // sale still completes.
            if (c != null) InvServer.receber(c, sobra); else { BancadaServer.auditoria("MERCADO BAU CHEIO comprador=" + comprador + " ordem devolvida " + sobra);
                BancadaServer.Eco.depositar(UUID.fromString(compradorId), comprador, (preco + troco) * 100L, "mercado bau cheio " + chave); return false; }
        }
        // For a price of 120 the seller receives 120 × 100 × 95 / 100 = 11,400 in Eco units.
        long livre = preco * 100L * (100 - TAXA) / 100; // o vendedor recebe o preço menos a taxa
        BancadaServer.Eco.depositar(UUID.fromString(vendedorId), vendedor, livre, "mercado venda " + chave);
        // Order bidding 500 against a listing at 450 gives troco 50, so 5,000 units go back to the
        // buyer.
        if (troco > 0) BancadaServer.Eco.depositar(UUID.fromString(compradorId), comprador, troco * 100L, "mercado troco ordem " + chave);
        Venda v = new Venda(); v.chave = chave; v.preco = preco; v.de = vendedor; v.para = comprador; d.vendas.add(v);
        while (d.vendas.size() > 3000) d.vendas.remove(0); salvar();
        BancadaServer.auditoria("VENDA item=" + chave + " preco=" + preco + " vendedor=" + vendedor + " comprador=" + comprador + " vendedorRecebe=" + livre + " troco=" + troco);
        avisar(server, vendedorId, "§a✔ §fTess: você vendeu §e" + d.titulos.getOrDefault(chave, chave)
                + "§f por §e" + ElisionMenu.money(preco) + " Coins§f.");
        avisar(server, compradorId, "§a✔ §fTess: §e" + d.titulos.getOrDefault(chave, chave) + "§f chegou no seu baú.");
        return true;
    }
    /**
     * Messages reach online players only; offline sellers and buyers are not told later.
     */
    private static void avisar(net.minecraft.server.MinecraftServer server, String uuid, String texto) {
        ServerPlayer p = server.getPlayerList().getPlayer(UUID.fromString(uuid));
        if (p != null) p.sendSystemMessage(net.minecraft.network.chat.Component.literal(texto));
    }
    /**
     * The code is "A" or "O" followed by an index into d.anuncios or d.ordens; it acts only if the
     * index is in range and the entry belongs to this player.
     */
    private static void cancelar(ServerPlayer player, BancadaServer.Estado estado, String codigo) {
        Dados d = d(player.server); String eu = player.getUUID().toString();
        try {
            int i = Integer.parseInt(codigo.substring(1));
            if (codigo.startsWith("A") && i < d.anuncios.size() && d.anuncios.get(i).vendedor.equals(eu)) {
                Anuncio a = d.anuncios.remove(i);
                // The listing returns with all its remaining units, chest first and inventory for
                // what does not fit.
                net.minecraft.world.item.ItemStack volta = MenuData.decode(player.registryAccess(), a.item).copyWithCount(a.qtd);
                salvar(); net.minecraft.world.item.ItemStack sobra = BauServer.entregar(player.server, player.getUUID(), volta);
                if (!sobra.isEmpty()) InvServer.receber(player, sobra);
                BancadaServer.auditoria("CANCELA ANUNCIO jogador=" + a.nome + " item=" + a.titulo + " qtd=" + a.qtd);
                BancadaServer.nota(estado, true, "✔ Anúncio cancelado. O item voltou para o seu baú.");
            } else if (codigo.startsWith("O") && i < d.ordens.size() && d.ordens.get(i).comprador.equals(eu)) {
                // The order's single reserved price × 100 is deposited back.
                Ordem o = d.ordens.remove(i); salvar();
                BancadaServer.Eco.depositar(player.getUUID(), o.nome, o.preco * 100L, "cancela ordem");
                BancadaServer.nota(estado, true, "✔ Ordem cancelada. " + ElisionMenu.money(o.preco) + " Coins voltaram para você.");
            }
        } catch (Exception ignored) {}
    }
    /**
     * Works on copies of both lists so entries can be removed while iterating, and saves after
     * each removal before returning goods or Coins.
     */
    private static void expirar() {
        if (srv == null) return; Dados d = d(srv); long agora = System.currentTimeMillis(); boolean mudou = false;
        for (Anuncio a : new ArrayList<>(d.anuncios)) {
            if (agora - a.criado < DURA) continue; d.anuncios.remove(a); salvar();
            net.minecraft.world.item.ItemStack sobra = BauServer.entregar(srv, UUID.fromString(a.vendedor),
                    MenuData.decode(srv.registryAccess(), a.item).copyWithCount(a.qtd));
            if (!sobra.isEmpty()) {
                ServerPlayer dono = srv.getPlayerList().getPlayer(UUID.fromString(a.vendedor));
                if (dono != null) InvServer.receber(dono, sobra);
                else { a.qtd = sobra.getCount(); d.anuncios.add(a);
                    BancadaServer.auditoria("MERCADO BAU CHEIO vendedor=" + a.nome + " anuncio mantido " + sobra); }
            }
            BancadaServer.auditoria("EXPIROU ANUNCIO jogador=" + a.nome + " item=" + a.titulo + " qtd=" + a.qtd);
            mudou = true;
        }
        for (Ordem o : new ArrayList<>(d.ordens)) {
            if (agora - o.criado < DURA) continue; d.ordens.remove(o); salvar();
            // An expired order refunds its price × 100 to the buyer, online or not.
            BancadaServer.Eco.depositar(UUID.fromString(o.comprador), o.nome, o.preco * 100L, "expirou ordem"); mudou = true;
        }
        if (mudou) salvar();
    }
    // Comandos /vender e /comprar

    private static int vender(ServerPlayer player, int preco) {
        if (!BauServer.podeAbrir(player)) { player.sendSystemMessage(net.minecraft.network.chat.Component.literal("§c✖ §7O mercado só funciona no abrigo.")); return 0; }
        // Sells from the selected hotbar slot only.
        int slot = player.getInventory().selected;
        if (player.getInventory().items.get(slot).isEmpty()) { player.sendSystemMessage(
                net.minecraft.network.chat.Component.literal("§c✖ §7Segure na mão o item que quer vender.")); return 0; }
        BancadaServer.Estado estado = new BancadaServer.Estado(); estado.menu = "mercado";
        // Converts the slot into the location code that InvServer.get and set receive; a price
        // selects listing mode, none selects quick sale.
        estado.loc = slot < 4 ? 100 + slot : 200 + slot; estado.modo = preco > 0 ? 1 : 0; estado.valor = Math.max(1, preco);
        boolean ok = preco > 0 ? anunciar(player, estado) : vendaRapida(player, estado);
        // The outcome text comes from the nota the trade method left on the temporary Estado.
        player.sendSystemMessage(net.minecraft.network.chat.Component.literal((ok ? "§a" : "§c") + estado.nota));
        return ok ? 1 : 0;
    }
    /**
     * Resolves the search term against known titles in insertion order, then buys at once without
     * a price or places orders at the given price.
     */
    private static int comprar(ServerPlayer player, String busca, int preco) {
        if (!BauServer.podeAbrir(player)) { player.sendSystemMessage(net.minecraft.network.chat.Component.literal("§c✖ §7O mercado só funciona no abrigo.")); return 0; }
        Dados d = d(player.server); String termo = busca.toLowerCase(java.util.Locale.ROOT);
        String escolhido = null; // o primeiro anunciado que casa com o termo; sem anúncio, fica o último que casa
        // Case-insensitive substring match on titles, so "ferro" matches any title containing it.
        for (var e : d.titulos.entrySet()) if (e.getValue().toLowerCase(java.util.Locale.ROOT).contains(termo)) {
            escolhido = e.getKey(); if (d.anuncios.stream().anyMatch(a -> a.chave.equals(e.getKey()))) break; }
        if (escolhido == null) { player.sendSystemMessage(net.minecraft.network.chat.Component.literal(
                "§c✖ §7Nenhum item com \"" + busca + "\" no mercado. Abra a Tess para ver a lista.")); return 0; }
        BancadaServer.Estado estado = new BancadaServer.Estado(); estado.menu = "mercado";
        estado.item = escolhido; estado.valor = Math.max(1, preco);
        boolean ok = preco > 0 ? ordem(player, estado) : compraRapida(player, estado);
        player.sendSystemMessage(net.minecraft.network.chat.Component.literal((ok ? "§a" : "§c") + estado.nota));
        return ok ? 1 : 0;
    }
}
