/*
 * Defines the VIP rank catalogue behind the /ranks, /rank and /vip commands. It loads the rank
 * list from a JSON config and asks LuckPerms, through reflection, which rank group each player
 * holds. It turns that into gameplay bonuses, a purchase screen and a Cash purchase flow. A rank's
 * position in cfg.ranks is what the per-player cache stores, a higher index counts as a better
 * rank, and upgrade pricing applies only when moving to a higher index. onStarted loads the config
 * and sets up groups; indice and rank give the cached lookup that onTick refreshes and that the
 * bonus getters, build and comprar all read.
 */
package br.com.lanromex.ui;

import br.com.lanromex.ui.inv.ArmaduraServer;
import br.com.lanromex.ui.inv.InvServer;

import com.google.gson.Gson;
import com.mojang.logging.LogUtils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.slf4j.Logger;

/**
 * Catálogo dos ranks VIP do /ranks (ids são grupos do LuckPerms).
 *
 * <p>Preço sempre em Cash. Upgrade desconta proporcional ao tempo restante do rank
 * anterior. Ao comprar, a ativação entrega no ato Coins e caixas.
 *
 * <p>{@code municao/sorte/esperas} em %, {@code bau} em espaços, {@code geradores}
 * a mais. {@code fragmentoHoras}, {@code bonusXpCoins} e {@code bonusVp} só aparecem
 * na tela; {@code esperas} vira a permissão {@code rizomarules.delay.N} e uma
 * {@code fila} diferente de "Normal" dá prioridade via {@link #temPrioridade}.
 */
public final class RanksServer {
    private static final Logger LOG = LogUtils.getLogger();

    /** Um VIP, como configurado em config/rizomaui/ranks.json. */
    public static final class Rank {
        public String id;
        public String nome;
        public String cor;
        public long preco;
        /**
         * Number of days each purchase grants; preco also uses it as the full period when
         * prorating the remaining time of the current rank.
         */
        public int dias = 30;
        public boolean destaque;
        /** Coins entregues na ativação. */
        public long coinsAtivacao;
        /** Caixas entregues, por raridade comum, incomum, rara, lendária, exótica. */
        public int[] caixas = new int[5];
        public int bonusXpCoins; // %
        public int bonusVp; // %
        public int fragmentoHoras;
        public int municao; // %
        public int sorte; // %
        public int bau; // espaços
        public int geradores; // a mais
        public int esperas; // %
        /**
         * Any value other than "Normal", compared case-insensitively, makes temPrioridade treat
         * this rank's group as a priority group.
         */
        public String fila = "Normal";
    }

    /**
     * Root object of ranks.json; Gson fills it field by field, so keys missing from the file keep
     * the defaults written here.
     */
    public static final class Config {
        /**
         * Written into the generated JSON as a note for whoever edits the file; no code here reads
         * it back.
         */
        public String _comentario = "Ranks VIP do /ranks. preco em Cash; coinsAtivacao e caixas (comum, incomum, rara, lendária, exótica) saem na compra. municao/sorte/esperas em %, bau em espaços, geradores a mais. fragmentoHoras e bonusXpCoins/bonusVp são só texto (os valores reais ficam no tokens.yml do CoreGuard e na loja). geradoresBase = limite de quem não tem rank.";
        /**
         * Generator limit for players without a rank; the screen shows it plus the rank's
         * geradores as the total.
         */
        public int geradoresBase = 15;
        public List<Rank> ranks = new ArrayList<>();
    }

    /**
     * Pretty printing keeps the generated file editable by hand, and disabling HTML escaping keeps
     * characters such as & and < literal instead of turning them into unicode escapes.
     */
    private static final Gson GSON = new com.google.gson.GsonBuilder().setPrettyPrinting()
            .disableHtmlEscaping().create();
    /**
     * Starts with the built-in defaults so lookups work before the server has started; onStarted
     * may replace it with the file's contents.
     */
    private static Config cfg = padrao();
    /** Índice do melhor rank por jogador. */
    private static final Map<UUID, Integer> CACHE = new ConcurrentHashMap<>();

    private RanksServer() {
    }

    /**
     * Positional factory for the defaults; argument order matches the columns of each default row
     * (xp, vp, frag, muni, sorte, bau, ger, esp).
     */
    private static Rank r(String id, String nome, String cor, long preco, long coins, int[] caixas,
                          int xp, int vp, int frag, int muni, int sorte, int bau, int ger, int esp,
                          String fila, boolean destaque) {
        Rank x = new Rank();
        x.id = id;
        x.nome = nome;
        x.cor = cor;
        x.preco = preco;
        x.coinsAtivacao = coins;
        x.caixas = caixas;
        x.bonusXpCoins = xp;
        x.bonusVp = vp;
        x.fragmentoHoras = frag;
        x.municao = muni;
        x.sorte = sorte;
        x.bau = bau;
        x.geradores = ger;
        x.esperas = esp;
        x.fila = fila;
        x.destaque = destaque;
        return x;
    }

    /**
     * Returns a fresh Config each call, so writing it to disk and using it as the fallback never
     * share the same list.
     */
    private static Config padrao() {
        Config c = new Config();
        c.ranks.add(r("vip", "VIP", "#5FD07A", 400, 10000, new int[]{3, 1, 0, 0, 0}, 10, 5, 36, 10, 2, 10, 1, 5, "Normal", false));
        c.ranks.add(r("vipplus", "VIP+", "#4DA3FF", 800, 15000, new int[]{5, 2, 0, 0, 0}, 20, 10, 32, 20, 4, 20, 2, 10, "Normal", false));
        c.ranks.add(r("mvp", "MVP", "#B46CFF", 1700, 20000, new int[]{0, 3, 2, 1, 0}, 35, 15, 24, 30, 6, 30, 3, 15, "Prioridade", true));
        c.ranks.add(r("mvpplus", "MVP+", "#FFC83D", 3500, 30000, new int[]{0, 0, 3, 2, 1}, 50, 25, 20, 40, 8, 40, 4, 20, "Prioridade máxima", false));
        return c;
    }

    public static void register() {
        // register must run before the server starts, otherwise onStarted never fires and the
        // defaults stay in use.
        NeoForge.EVENT_BUS.addListener(RanksServer::onStarted);
        NeoForge.EVENT_BUS.addListener(RanksServer::onTick);
        // LOWEST priority makes this listener run after the others, so the commands it removes and
        // re-registers replace any earlier ones with the same names.
        NeoForge.EVENT_BUS.addListener(net.neoforged.bus.api.EventPriority.LOWEST, RanksServer::onCommands);
    }

    private static void onStarted(ServerStartedEvent e) {
        Path p = FMLPaths.CONFIGDIR.get().resolve("rizomaui/ranks.json");
        try {
            // On first start the defaults are written out and then read straight back, so the file
            // and the live config begin identical.
            if (!Files.exists(p)) {
                Files.createDirectories(p.getParent());
                Files.writeString(p, GSON.toJson(padrao()), StandardCharsets.UTF_8);
            }
            Config lido = GSON.fromJson(Files.readString(p, StandardCharsets.UTF_8), Config.class);
            // A file that parses to null, has no ranks key or has an empty list is ignored, and
            // the current config (the defaults on first load) stays active.
            if (lido != null && lido.ranks != null && !lido.ranks.isEmpty()) {
                cfg = lido;
            }
        } catch (Exception ex) {
            LOG.warn("LanromexUI: não foi possível ler {}; usando os ranks padrão", p, ex);
        }
        // Garante os grupos e as permissões dos ranks conforme o ranks.json.
        garantirPermissoes(e.getServer());
        LOG.info("LanromexUI: ranks VIP carregados ({})", cfg.ranks.size());
    }

    /** Cria os grupos dos ranks que faltam e aplica as permissões que o ranks.json manda conceder. */
    private static void garantirPermissoes(net.minecraft.server.MinecraftServer srv) {
        for (Rank r : cfg.ranks) {
            java.util.List<String> cmds = new java.util.ArrayList<>();
            // The permission nodes come from the rank values; for the default VIP, geradores 1 and
            // esperas 5 give core.generators.bonus.1 and rizomarules.delay.5.
            cmds.add("lp creategroup " + r.id); // inofensivo se já existe
            if (r.geradores > 0) cmds.add("lp group " + r.id + " permission set core.generators.bonus." + r.geradores + " true");
            if (r.esperas > 0) cmds.add("lp group " + r.id + " permission set rizomarules.delay." + r.esperas + " true");
            for (String cmd : cmds) {
                try { // sem LuckPerms, falha em silêncio
                    // Each command runs with its own try, so one failing command does not stop the
                    // rest or the next rank.
                    srv.getCommands().performPrefixedCommand(srv.createCommandSourceStack().withSuppressedOutput(), cmd);
                } catch (Throwable ignored) {
                }
            }
        }
    }

    public static List<Rank> ranks() {
        return cfg.ranks;
    }

    /** Índice do VIP do jogador, ou -1 (lido por LuckPerms quando disponível). */
    public static int indice(ServerPlayer player) {
        // The first call per player computes and stores the index; later calls reuse it until
        // onTick refreshes it or comprar clears it.
        return CACHE.computeIfAbsent(player.getUUID(), u -> calcular(player));
    }

    public static Rank rank(ServerPlayer player) {
        int i = indice(player);
        // Any index outside the list, including -1, yields null, which the bonus getters treat as
        // no rank.
        return i < 0 || i >= cfg.ranks.size() ? null : cfg.ranks.get(i);
    }

    private static int calcular(ServerPlayer player) {
        // Scans from the end, so a player in several rank groups gets the highest index; with the
        // defaults, being in both vip and mvp returns 2.
        for (int i = cfg.ranks.size() - 1; i >= 0; i--) {
            if (temGrupo(player.getUUID(), cfg.ranks.get(i).id)) {
                return i;
            }
        }
        return -1;
    }

    /** true se o jogador está no grupo do LuckPerms (reflexão, degrada para false). */
    static boolean temGrupo(UUID uuid, String grupo) {
        try {
            Class<?> provider = Class.forName("net.luckperms.api.LuckPermsProvider");
            Object api = provider.getMethod("get").invoke(null);
            Object users = Class.forName("net.luckperms.api.LuckPerms")
                    .getMethod("getUserManager").invoke(api);
            Object user = Class.forName("net.luckperms.api.model.user.UserManager")
                    .getMethod("getUser", UUID.class).invoke(users, uuid);
            if (user == null) {
                return false;
            }
            Object cache = Class.forName("net.luckperms.api.model.PermissionHolder")
                    .getMethod("getCachedData").invoke(user);
            Object data = Class.forName("net.luckperms.api.cacheddata.CachedDataManager")
                    .getMethod("getPermissionData").invoke(cache);
            Object tri = Class.forName("net.luckperms.api.cacheddata.CachedPermissionData")
                    .getMethod("checkPermission", String.class).invoke(data, "group." + grupo);
            return (Boolean) tri.getClass().getMethod("asBoolean").invoke(tri);
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * A cada 100 ticks recalcula o rank em cache e reaplica a munição extra
     * (bônus do rank somado a parte da precisão da armadura).
     */
    private static void onTick(PlayerTickEvent.Post e) {
        // Runs once every 100 ticks per player, at the tick where the remainder is 11, so this
        // work does not land on the same tick as other 100-tick jobs.
        if (e.getEntity() instanceof net.minecraft.server.level.ServerPlayer p && p.tickCount % 100 == 11) {
            // Recomputes directly instead of through indice, so group changes made in LuckPerms
            // appear within 100 ticks.
            CACHE.put(p.getUUID(), calcular(p));
            // Example: rank municao 20 and armour precisao 30 give 20 + round(30 × 0.2) = 26;
            // without a rank only the armour part remains.
            AmmoRank.aplicar(p, municao(p) + Math.round(ArmaduraServer.precisao(p) * 0.2f));
        }
    }

    /** % de munição extra (null-safe). */
    public static int municao(ServerPlayer player) {
        Rank r = rank(player);
        return r == null ? 0 : r.municao;
    }

    /** Espaços extras no baú. */
    public static int bau(ServerPlayer player) {
        Rank r = rank(player);
        return r == null ? 0 : r.bau;
    }

    /** Sorte no loot: {@code sorte}% de chance de subir uma raridade (só abaixo da raridade 4). */
    public static int sorte(ServerPlayer player, int raridade) {
        Rank r = rank(player);
        if (r == null || raridade >= 4) {
            return raridade;
        }
        // nextInt(100) yields 0 to 99, so with sorte 6 exactly six of the hundred values move the
        // rarity up one step, a 6% chance.
        return player.getRandom().nextInt(100) < r.sorte ? raridade + 1 : raridade;
    }

    /**
     * true se o jogador tem prioridade de fila agora. Se ele não estiver em memória
     * no LuckPerms, o usuário é carregado (até 2s).
     * Staff também têm prioridade. LuckPerms via reflexão (degrada para false).
     */
    public static boolean temPrioridade(UUID uuid) {
        try {
            Class<?> provider = Class.forName("net.luckperms.api.LuckPermsProvider");
            Object api = provider.getMethod("get").invoke(null);
            Object users = Class.forName("net.luckperms.api.LuckPerms")
                    .getMethod("getUserManager").invoke(api);
            Class<?> um = Class.forName("net.luckperms.api.model.user.UserManager");
            Object user = um.getMethod("getUser", UUID.class).invoke(users, uuid);
            if (user == null) {
                // Offline: carrega do banco (até 2s).
                Object future = um.getMethod("loadUser", UUID.class).invoke(users, uuid);
                // A load that takes longer than two seconds throws, the catch below turns that
                // into false, and the caller waits at most that long.
                user = ((java.util.concurrent.CompletableFuture<?>) future).get(2, java.util.concurrent.TimeUnit.SECONDS);
            }
            if (user == null) {
                return false;
            }
            // Staff groups always grant priority, whatever is configured in ranks.json.
            List<String> grupos = new java.util.ArrayList<>(List.of("gm", "admin", "mod", "helper"));
            for (Rank r : cfg.ranks) {
                // A rank with a null fila is skipped, so it never grants priority.
                if (r.fila != null && !r.fila.equalsIgnoreCase("Normal")) {
                    grupos.add(r.id); // rank com fila prioritária
                }
            }
            for (String g : grupos) {
                if (temGrupo(uuid, g)) {
                    return true;
                }
            }
            return false;
        } catch (Throwable t) {
            return false;
        }
    }

    /** Tempo restante do nó de grupo no LuckPerms (ms), 0 se não está no grupo, -1 se é permanente. */
    static long restante(UUID uuid, String grupo) {
        try {
            Class<?> provider = Class.forName("net.luckperms.api.LuckPermsProvider");
            Object api = provider.getMethod("get").invoke(null);
            Object users = Class.forName("net.luckperms.api.LuckPerms")
                    .getMethod("getUserManager").invoke(api);
            Object user = Class.forName("net.luckperms.api.model.user.UserManager")
                    .getMethod("getUser", UUID.class).invoke(users, uuid);
            if (user == null) return 0;
            // Starts at 0, so a player who lacks the group, or whose timed nodes have all expired,
            // reports no time left.
            long maior = 0;
            for (Object oNode : (java.util.Collection<?>) Class.forName("net.luckperms.api.model.PermissionHolder")
                    .getMethod("getNodes").invoke(user)) {
                Class<?> node = Class.forName("net.luckperms.api.node.Node");
                if (("group." + grupo).equals(node.getMethod("getKey").invoke(oNode))) {
                    // A single permanent node for the group ends the scan at once with -1, even if
                    // timed nodes also exist.
                    if (!(Boolean) node.getMethod("hasExpiry").invoke(oNode)) return -1; // permanente
                    long exp = ((java.time.Instant) node.getMethod("getExpiry").invoke(oNode)).toEpochMilli();
                    // With several timed nodes for the same group, the one expiring last decides
                    // the remaining time.
                    maior = Math.max(maior, exp - System.currentTimeMillis());
                }
            }
            return maior;
        } catch (Throwable t) {
            return 0;
        }
    }

    /**
     * Preço calculado do upgrade: desconto proporcional ao tempo restante do rank
     * atual, sobre o preço cheio, com piso de 25%. Retorna {preçoFinal, descontoAplicado, idxAtualOuMenosUm}.
     */
    static long[] preco(ServerPlayer player, int idxAlvo) {
        Rank alvo = cfg.ranks.get(idxAlvo);
        int idxAtual = indice(player);
        // A player with no rank, or one buying the same or a lower rank, pays the full price and
        // the third slot is -1, meaning nothing is removed after the purchase.
        if (idxAtual < 0 || idxAtual >= idxAlvo) return new long[]{alvo.preco, 0, -1};
        Rank atual = cfg.ranks.get(idxAtual);
        // Saldo proporcional ao pago: a fração do RANK ANTERIOR ainda valendo, descontada do preço cheio.
        // Piso de 25%.
        long restanteMs = restante(player.getUUID(), atual.id);
        // Both the permanent case (-1) and the no-node case (0) land here, so the discount applies
        // only to timed ranks with time left.
        if (restanteMs <= 0) return new long[]{alvo.preco, 0, -1}; // permanente ou sem expiração: paga cheio, sem upgrade
        // Example: current VIP costs 400 for 30 days with 15 days left, so frac is 0.5 and saldo
        // 200; buying MVP at 1700 costs max(425, 1500) = 1500, a discount of 200, and the third
        // slot is 0.
        double frac = Math.min(1.0, restanteMs / (atual.dias * 86_400_000.0));
        long saldo = (long) Math.floor(atual.preco * frac);
        // The 25% floor is rounded up, so a price of 1700 can never go below 425.
        long preco = Math.max((long) Math.ceil(alvo.preco * 0.25), alvo.preco - saldo);
        return new long[]{preco, alvo.preco - preco, idxAtual};
    }

    // --------------------------------------------------------------- comando

    private static void onCommands(RegisterCommandsEvent e) {
        var root = e.getDispatcher().getRoot();
        for (String g : new String[]{"ranks", "rank", "vip"}) {
            // Strips any existing node with this name first, because Brigadier would otherwise
            // merge the new literal into the old one instead of replacing it.
            remover(root, g);
            e.getDispatcher().register(Commands.literal(g).executes(ctx -> {
                MenuService.open(ctx.getSource().getPlayerOrException(), "ranks");
                return 1;
            }));
        }
    }

    private static void remover(com.mojang.brigadier.tree.CommandNode<?> node, String nome) {
        // Each of the three internal maps of a Brigadier node holds the name separately, so all
        // three are cleared; a field that cannot be reached is skipped.
        for (String f : new String[]{"children", "literals", "arguments"}) {
            try {
                java.lang.reflect.Field field = com.mojang.brigadier.tree.CommandNode.class.getDeclaredField(f);
                field.setAccessible(true);
                ((Map<?, ?>) field.get(node)).remove(nome);
            } catch (Throwable ignored) {
            }
        }
    }

    // -------------------------------------------------------------- a tela

    static MenuService.Built build(ServerPlayer player) {
        MenuService.Built b = new MenuService.Built();
        MenuData m = b.data;
        m.layout = "ranks";
        m.tag = "ABRIGO • RANKS";
        m.name = "ESCOLHA SEU RANK";
        m.description = "30 dias de bônus. Na ativação você já recebe Coins e caixas.";
        m.accent = 0xFFC83D;
        m.hints = List.of("[Clique] Escolher", "[Segure] Comprar", "[ESC] Voltar");

        long[] bal = TyraMenu.balances(player);
        // Balances come in hundredths, so dividing by 100 gives whole Coins and Cash; without
        // balances Cash counts as 0 and every entry shows as blocked.
        long cash = bal == null ? 0 : bal[1] / 100;
        if (bal != null) {
            m.stats.add(new MenuData.Stat(ElisionMenu.money(bal[0] / 100) + " Coins", 0xFFFFFF));
            m.stats.add(new MenuData.Stat(ElisionMenu.money(cash) + " Cash", 0xFFFFFF));
        }
        Rank atual = rank(player);
        m.gridSubtitle = atual == null ? "Você ainda não tem rank."
                : "Seu rank: " + atual.nome + ". Comprar de novo soma mais " + atual.dias + " dias.";

        String[] nomesCaixas = CaixaServer.NOMES;
        for (int i = 0; i < cfg.ranks.size(); i++) {
            final int idx = i;
            Rank r = cfg.ranks.get(i);
            // Computed per entry for this player, so the screen shows the upgrade price and
            // discount the purchase would actually charge.
            long[] p = preco(player, idx);
            MenuData.Entry entry = new MenuData.Entry();
            entry.title = r.nome;
            entry.badge = r.id;
            // Expects cor as six hex digits, with or without a leading '#'.
            entry.color = Integer.parseInt(r.cor.replace("#", ""), 16);
            entry.right = ElisionMenu.money(p[0]);
            // The upgrade subtitle appears only when preco found a discount; otherwise the entry
            // shows the plain duration.
            entry.subtitle = p[1] > 0 ? "Cash • upgrade −" + ElisionMenu.money(p[1]) : "Cash • " + r.dias + " dias";
            entry.rarity = r.destaque ? "MAIS ESCOLHIDO" : "";
            entry.blocked = cash < p[0];
            entry.detailLines.add("XP e Coins|+" + r.bonusXpCoins + "%");
            entry.detailLines.add("VP do passe|+" + r.bonusVp + "%");
            entry.detailLines.add("Fragmento dos kits a cada|" + r.fragmentoHoras + " h");
            entry.detailLines.add("Munição na reserva|+" + r.municao + "%");
            entry.detailLines.add("Sorte no loot|+" + r.sorte + "%");
            entry.detailLines.add("Espaços extras no baú|+" + r.bau);
            // Shows the bonus followed by the resulting total; for the default VIP, base 15 plus 1
            // reads "+1 (16)".
            entry.detailLines.add("Geradores no mapa|+" + r.geradores + " (" + (cfg.geradoresBase + r.geradores) + ")");
            entry.detailLines.add("Esperas (extração, respawn da base)|−" + r.esperas + "%");
            entry.detailLines.add("Fila do servidor|" + r.fila);
            entry.detailLines.add("!coins|" + ElisionMenu.money(r.coinsAtivacao) + " Coins");
            for (int c = 0; c < 5; c++) {
                if (r.caixas[c] > 0) {
                    // The detail key carries the rarity index, so each nonzero crate slot gets its
                    // own line, labelled with the name at the same index in CaixaServer.NOMES.
                    entry.detailLines.add("!caixa" + c + "|" + r.caixas[c] + "× Caixa " + nomesCaixas[c]);
                }
            }
            // A ação compra pelo id do rank.
            String rankId = r.id;
            // The action captures the rank id, not the index, so comprar looks the rank up again
            // when the click arrives and recomputes the price then.
            b.add(entry, List.of(pl -> {
                comprar(pl, rankId);
                return MenuService.Result.REFRESH;
            }));
        }
        return b;
    }

    // ---------------------------------------------------------------- compra

    static void comprar(ServerPlayer player, String rankId) {
        Rank r = null;
        int idx = -1;
        // The loop does not stop at the first match, so if two ranks share an id the later one is
        // the one bought.
        for (int i = 0; i < cfg.ranks.size(); i++) {
            if (cfg.ranks.get(i).id.equals(rankId)) {
                r = cfg.ranks.get(i);
                idx = i;
            }
        }
        if (r == null) {
            return;
        }
        // The price is recomputed at purchase time, not taken from the screen, so it reflects the
        // player's rank and time left at this moment.
        long[] p = preco(player, idx);
        String nick = player.getGameProfile().getName();
        try {
            Object opt = Class.forName("br.com.gabirubs.darkeconomy.api.DarkEconomyAPI")
                    .getMethod("economy").invoke(null);
            // Calls the economy API through reflection; an empty Optional counts as the economy
            // being unavailable and goes to the general failure handler.
            Object econ = ((java.util.Optional<?>) opt).orElse(null);
            if (econ == null) {
                throw new IllegalStateException("economia indisponível");
            }
            Class<?> eco = Class.forName("br.com.gabirubs.darkeconomy.api.EconomyProvider");
            long saldo = (Long) eco.getMethod("getCash", UUID.class).invoke(econ, player.getUUID());
            // The economy stores Cash in hundredths, so a price of 400 Cash is checked and
            // withdrawn as 40000.
            long custoInteiros = p[0] * 100;
            if (saldo < custoInteiros) {
                player.sendSystemMessage(Component.literal("§c✖ §7Cash insuficiente: o " + r.nome
                        + " custa §b" + ElisionMenu.money(p[0]) + " Cash §7e você tem §b"
                        + ElisionMenu.money(saldo / 100) + "§7."));
                return;
            }
            // Payment is taken before the rank is granted, which is why the activation failure
            // path below deposits the same amount back.
            Object res = eco.getMethod("withdrawCash", UUID.class, String.class, long.class)
                    .invoke(econ, player.getUUID(), nick, custoInteiros);
            if (!(Boolean) res.getClass().getMethod("success").invoke(res)) {
                player.sendSystemMessage(Component.literal("§c✖ §7Não consegui confirmar o pagamento. Nada foi cobrado."));
                auditoria("FALHOU-PAGAMENTO jogador=" + nick + " rank=" + rankId + " resultado=" + res);
                return;
            }

            // Ativa no LuckPerms. 'accumulate' soma o tempo se o rank já está ativo.
            // Falhou = devolve o Cash.
            String cmd = "lp user " + nick + " parent addtemp " + r.id + " " + r.dias + "d accumulate";
            boolean ok;
            try {
                // Uses the dispatcher directly so a result of zero or a syntax error can be
                // detected and answered with a refund.
                ok = player.server.getCommands().getDispatcher().execute(cmd,
                        player.server.createCommandSourceStack().withSuppressedOutput()) > 0;
            } catch (com.mojang.brigadier.exceptions.CommandSyntaxException recusado) {
                ok = false; // o LuckPerms recusou (ou não existe): devolve o Cash abaixo
            }
            if (!ok) {
                eco.getMethod("depositCash", UUID.class, String.class, long.class)
                        .invoke(econ, player.getUUID(), nick, custoInteiros);
                player.sendSystemMessage(Component.literal("§c✖ §7Não consegui ativar o rank agora. Seu Cash foi devolvido."));
                auditoria("FALHOU-RANK jogador=" + nick + " rank=" + rankId + " cmd=" + cmd + " (cash devolvido)");
                return;
            }
            // The previous rank is removed only after the new one is granted, so a failed
            // activation leaves the player with their old rank.
            if (p[2] >= 0) { // upgrade: tira o anterior (o saldo já foi abatido do preço)
                String tirar = "lp user " + nick + " parent removetemp " + cfg.ranks.get((int) p[2]).id;
                player.server.getCommands().performPrefixedCommand(
                        player.server.createCommandSourceStack().withSuppressedOutput(), tirar);
            }
            // Ativação entrega no ato: Coins e caixas.
            if (r.coinsAtivacao > 0) {
                // Activation Coins are sent in hundredths, matching the economy's units; 10000
                // Coins become 1000000.
                BancadaServer.Eco.depositar(player.getUUID(), nick, r.coinsAtivacao * 100, "rank " + r.id);
            }
            for (int c = 0; c < 5; c++) {
                if (r.caixas[c] > 0) {
                    InvServer.receber(player, CaixaServer.item(c, r.caixas[c]));
                }
            }
            // Dropping the cache entry makes the next lookup read the new group from LuckPerms
            // instead of waiting up to 100 ticks for onTick.
            CACHE.remove(player.getUUID());
            auditoria("COMPRA jogador=" + nick + " uuid=" + player.getUUID()
                    + " rank=" + r.id + " dias=" + r.dias + " cash=" + p[0]
                    + (p[1] > 0 ? " desconto-upgrade=" + p[1] + " de=" + cfg.ranks.get((int) p[2]).id : "")
                    + " coins=" + r.coinsAtivacao + " caixas=" + java.util.Arrays.toString(r.caixas));
            player.level().playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.PLAYER_LEVELUP,
                    net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.2f);
            player.sendSystemMessage(Component.literal("§6✦ §f" + r.nome + " ativado por §e" + r.dias
                    + " dias§f! Você recebeu §e" + ElisionMenu.money(r.coinsAtivacao) + " Coins §fe suas caixas."));
            InvServer.enviarSaldo(player, true); // envia o saldo atualizado
        } catch (Throwable ex) {
            LOG.error("LanromexUI: falha na compra do rank {} por {}", rankId, nick, ex);
            player.sendSystemMessage(Component.literal("§c✖ §7Não foi possível concluir a compra agora."));
        }
    }

    /**
     * synchronized so appends from concurrent purchases do not interleave within one line.
     */
    private static synchronized void auditoria(String linha) {
        try {
            Path caminho = FMLPaths.CONFIGDIR.get().resolve("rizomaui/ranks-auditoria.log");
            Files.createDirectories(caminho.getParent());
            // Each entry is one line that starts with the local time to the second; CREATE and
            // APPEND make the file on first use and then only add to it.
            Files.writeString(caminho, java.time.LocalDateTime.now().withNano(0) + " " + linha
                            + System.lineSeparator(), StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (Exception ex) {
            LOG.warn("LanromexUI: falha ao gravar a auditoria de ranks", ex);
        }
    }
}
