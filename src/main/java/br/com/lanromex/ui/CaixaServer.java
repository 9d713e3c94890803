/*
 * Runs the server side of rarity-tagged boxes (0 to 4): it builds the box items, blocks their
 * normal right-click use, and opens them when a caixa:abrir action arrives. Opening in acao goes
 * in this order: throttle the player, find a box, draw a prize with sortear (category by weight,
 * then a concrete prize from gerar), shrink one box, deliver with entregar, write an audit line,
 * send the reel through mostrar, then maybe broadcast. The weights and ranges come from one shared
 * Config that carregar replaces at registration and on /caixa recarregar. sortearPesca lets the
 * fishing code roll a box too.
 */
package br.com.lanromex.ui;

import br.com.lanromex.ui.inv.InvServer;
import br.com.lanromex.ui.inv.Materiais;
import br.com.lanromex.ui.inv.Pets;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.slf4j.Logger;

/**
 * Caixas BlockCaos: o comando /caixa, as chances (config/rizomaui/caixas.json),
 * o sorteio, a entrega do prêmio e o painel de animação.
 *
 * <ul>
 *   <li>Usar a caixa no mundo (clique em bloco ou no ar) não faz nada; o
 *       abrir vem pela máscara (caixa:abrir).</li>
 *   <li>caixa:abrir: consome UMA caixa, sorteia o prêmio (conforme a
 *       raridade da caixa), entrega no servidor e manda o painel de animação
 *       (UiNetwork.OpenMenu, layout "caixa"): cartas rolando até parar no
 *       prêmio. O cliente é puramente visual.</li>
 *   <li>Anúncio em chat para TODOS quando o prêmio tem raridade ≥ 3 ou é
 *       um rank ou um pet.</li>
 * </ul>
 */
public final class CaixaServer {
    private static final Logger LOG = LogUtils.getLogger();

    /** Tag das caixas BlockCaos, guardada no CUSTOM_DATA. */
    public static final String TAG = "LanromexCaixa";
    /**
     * Display names indexed by box rarity 0 to 4; every rarity-indexed lookup here assumes that
     * range, which raridade() enforces by clamping.
     */
    public static final String[] NOMES = {"Comum", "Incomum", "Rara", "Lendária", "Exótica"};
    /**
     * One text color per rarity index, used for the item name and as the panel accent.
     */
    static final int[] COR = {0xC9D3DD, 0x5FD07A, 0x4DA3FF, 0xA56CFF, 0xFFC83D};
    /**
     * The base item for each rarity index; item() picks from this, so the box's look follows its
     * rarity.
     */
    private static final Item[] BASE = {Items.WHITE_SHULKER_BOX, Items.LIME_SHULKER_BOX,
            Items.LIGHT_BLUE_SHULKER_BOX, Items.PURPLE_SHULKER_BOX, Items.YELLOW_SHULKER_BOX};
    /**
     * Prize categories, in the same order as the weight arrays that sortear and mostrar build, so
     * the index returned by pesar maps straight back to a name here.
     */
    private static final String[] TIPOS = {"equipamento", "material", "coins", "cash", "pet", "rank"};
    /** Anti auto-clique. */
    private static final Map<UUID, Long> ULTIMA = new HashMap<>();
    /** Chances e tabelas editáveis (config/rizomaui/caixas.json). */
    static final class Config {
        /**
         * Written into caixas.json with the defaults, so whoever edits the file sees how the other
         * fields are read.
         */
        String _comentario = "Chances de cada tipo de prêmio por raridade da caixa (comum, "
                + "incomum, rara, lendária, exótica). Os números são pesos (não precisam "
                + "somar 100). coins/cash: [mínimo, máximo] por raridade. ranks: lista de "
                + "\"rank:dias:peso\" por raridade (rank = vip, vipplus, mvp, mvpplus).";
        /**
         * Key is a category from TIPOS and each array holds one weight per box rarity; a missing
         * key or a too-short array counts as weight 0 for that rarity.
         */
        Map<String, double[]> pesos = new LinkedHashMap<>();
        /**
         * One [min, max] row per box rarity, read by gerar's coins branch with row index equal to
         * the box rarity.
         */
        long[][] coins = {
                {200, 1000}, {800, 3000}, {2000, 8000}, {5000, 20000}, {12000, 50000}};
        /**
         * Same layout as coins; the common row {0, 0} makes gerar return null for cash on common
         * boxes, even if a cash weight is set.
         */
        long[][] cash = {
                {0, 0}, {10, 30}, {20, 60}, {50, 150}, {100, 300}};
        /**
         * Per rarity, entries of the form rank:days:weight; an empty list makes the rank category
         * yield null so sortear draws again.
         */
        List<List<String>> ranks = List.of(
                List.of(),
                List.of(),
                List.of("vip:7:1"),
                List.of("vip:7:5", "vipplus:7:3", "mvp:7:1"),
                List.of("vipplus:15:4", "mvp:15:3", "mvpplus:7:2", "mvpplus:30:1"));
        /**
         * Pesca recompensada: chance de o minigame achar uma caixa.
         */
        double pescaChance = 0.04;
        /**
         * Fills in the default weights, which double as the fallback when the file can't be read
         * on the first load.
         */
        Config() {
            pesos.put("equipamento", new double[]{45, 45, 45, 45, 45});
            pesos.put("material", new double[]{36, 31, 26, 20, 15});
            pesos.put("coins", new double[]{19, 21, 21, 22, 22});
            pesos.put("cash", new double[]{0, 2, 4, 6, 7});
            pesos.put("pet", new double[]{0, 1, 2, 3, 4});
            pesos.put("rank", new double[]{0, 0, 0.5, 2, 5});
        }
    }
    /**
     * Replaced as a whole by carregar; sortear, gerar, mostrar and sortearPesca read whatever
     * instance is current at call time.
     */
    private static Config cfg = new Config();
    private CaixaServer() {}
    /**
     * Loads the config first, so the listeners and the command registered next already see the
     * file's values.
     */
    static void register() {
        carregar();
        // Usar a caixa no mundo não faz nada (o abrir é pela máscara).
        NeoForge.EVENT_BUS.addListener((PlayerInteractEvent.RightClickBlock e) -> {
            // Any stack that raridade() recognizes as a box, whatever its rarity, has the block
            // interaction cancelled, so a box can't be placed or used on a block.
            if (raridade(e.getItemStack()) >= 0) e.setCanceled(true);
        });
        NeoForge.EVENT_BUS.addListener((PlayerInteractEvent.RightClickItem e) -> {
            // Same check for using the item in the air; boxes are opened only through the action
            // path in acao.
            if (raridade(e.getItemStack()) >= 0) e.setCanceled(true);
        });
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent e) -> e.getDispatcher().register(
                Commands.literal("caixa").requires(s -> s.hasPermission(2))
                        .then(Commands.literal("dar")
                                .then(Commands.argument("jogador", EntityArgument.player())
                                        .then(Commands.argument("raridade", StringArgumentType.word())
                                                .suggests((c, b) -> SharedSuggestionProvider
                                                        .suggest(new String[]{"comum", "incomum", "rara", "lendaria", "exotica"}, b))
                                                .executes(c -> dar(c.getSource(), EntityArgument.getPlayer(c, "jogador"),
                                                        StringArgumentType.getString(c, "raridade"), 1))
                                                .then(Commands.argument("quantidade", IntegerArgumentType.integer(1, 64))
                                                        .executes(c -> dar(c.getSource(), EntityArgument.getPlayer(c, "jogador"),
                                                                StringArgumentType.getString(c, "raridade"), IntegerArgumentType.getInteger(c, "quantidade")))))))
                        .then(Commands.literal("recarregar").executes(c -> {
                            carregar();
                            // Reports success even when carregar failed to read the file, because
                            // carregar only logs its errors and keeps the previous config.
                            c.getSource().sendSuccess(() -> net.minecraft.network.chat.Component.literal(
                                    "§a✔ caixas.json recarregado."), false);
                            return 1;
                        }))));
    }
    /**
     * Maps the rarity word to an index, gives qtd boxes as one stack, and returns 1 on success or
     * 0 for an unknown word.
     */
    private static int dar(CommandSourceStack src, ServerPlayer p, String r, int qtd) {
        // Accents are stripped after lowercasing, so "Lendária" and "lendaria" both give 3 and
        // "exótica" gives 4; any other word falls to -1.
        int raridade = switch (r.toLowerCase().replace("á", "a").replace("ó", "o")) {
            case "comum" -> 0; case "incomum" -> 1; case "rara" -> 2;
            case "lendaria" -> 3; case "exotica" -> 4; default -> -1;
        };
        if (raridade < 0) {
            src.sendFailure(net.minecraft.network.chat.Component.literal("Raridade: comum, incomum, rara, lendaria ou exotica."));
            return 0;
        }
        // qtd comes from the command range 1 to 64, or is 1 when left out, so the single stack
        // from item() never holds more than 64.
        InvServer.receber(p, item(raridade, qtd));
        src.sendSuccess(() -> net.minecraft.network.chat.Component.literal(
                "§a✔ " + qtd + "x Caixa BlockCaos " + NOMES[raridade] + " para "
                        + p.getGameProfile().getName() + "."), true);
        return 1;
    }
    /**
     * On first run it writes the default config to the file and then reads it back like any other
     * run. The new config is kept only if it parsed and has a pesos map; on a null result or any
     * exception the config in use stays as it was.
     */
    private static void carregar() {
        Path f = FMLPaths.CONFIGDIR.get().resolve("rizomaui/caixas.json");
        try {
            if (!Files.exists(f)) {
                Files.createDirectories(f.getParent());
                Files.writeString(f, MenuData.GSON.toJson(new Config()), StandardCharsets.UTF_8);
            }
            Config c = MenuData.GSON.fromJson(Files.readString(f, StandardCharsets.UTF_8), Config.class);
            if (c != null && c.pesos != null) cfg = c;
        } catch (Exception e) {
            LOG.warn("LanromexUI: não li {}; usando as chances padrão", f, e);
        }
    }
    /**
     * Precondition: raridade is 0 to 4, since it indexes BASE, NOMES and COR directly. The rarity
     * goes into custom data under TAG, which is the only thing raridade() checks when it
     * recognizes a box.
     */
    public static ItemStack item(int raridade, int qtd) {
        // A qtd of zero or less still gives one box.
        ItemStack i = new ItemStack(BASE[raridade], Math.max(1, qtd));
        CompoundTag tag = new CompoundTag();
        tag.putInt(TAG, raridade);
        i.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        // Sets the stack limit to 64 explicitly on top of the base item.
        i.set(DataComponents.MAX_STACK_SIZE, 64);
        i.set(DataComponents.CUSTOM_NAME, net.minecraft.network.chat.Component.literal(
                "Caixa BlockCaos " + NOMES[raridade]).withStyle(s -> s.withItalic(false)
                .withColor(COR[raridade]).withBold(true)));
        // The lore adds Cash and pet from rarity 1 and VIP from rarity 2, matching the default
        // weights; editing caixas.json does not change this text.
        i.set(DataComponents.LORE, new ItemLore(java.util.List.of(
                net.minecraft.network.chat.Component.literal(
                        "Segure o botão direito para abrir").withStyle(s -> s.withItalic(false).withColor(0xFFC83D)),
                net.minecraft.network.chat.Component.literal(
                        "Pode vir: armas, armaduras, materiais,").withStyle(s -> s.withItalic(false).withColor(0xAAAAAA)),
                net.minecraft.network.chat.Component.literal(
                        "Coins" + (raridade >= 1 ? ", Cash" : "") + (raridade >= 1 ? ", pet" : "")
                                + (raridade >= 2 ? " e VIP" : "") + ".")
                        .withStyle(s -> s.withItalic(false).withColor(0xAAAAAA)))));
        // Rarity 3 and 4 boxes get the enchantment glint.
        if (raridade >= 3) i.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
        return i;
    }
    /** Raridade da caixa do item, ou -1 se não for caixa. */
    public static int raridade(ItemStack i) {
        if (i == null || i.isEmpty()) return -1;
        CustomData cd = i.get(DataComponents.CUSTOM_DATA);
        if (cd == null) return -1;
        CompoundTag tag = cd.copyTag();
        return tag.contains(TAG) ? Math.max(0, Math.min(4, tag.getInt(TAG))) : -1;
    }
    /**
     * A Pesca recompensada: chance baixa (pescaChance) de o minigame achar
     * uma caixa. 70%comum / 23%incomum / 6% rara / ~1% lendária. EMPTY se
     * não saiu caixa.
     */
    static ItemStack sortearPesca(RandomSource rng) {
        // First roll: with pescaChance 0.04, any value at or above 0.04 means no box, so about one
        // call in twenty-five yields one.
        if (rng.nextDouble() >= cfg.pescaChance) return ItemStack.EMPTY;
        double z = rng.nextDouble();
        // Second roll picks the rarity from cumulative cutoffs: z = 0.95 is past 0.93 but below
        // 0.99, so the box is rarity 2. Rarity 4 is never produced here.
        int raridade = z < 0.70 ? 0 : z < 0.93 ? 1 : z < 0.99 ? 2 : 3;
        return item(raridade, 1);
    }
    /** Os botões da máscara (caixa:abrir[:raridade]). */
    static void acao(ServerPlayer p, String acao) {
        long agora = System.currentTimeMillis();
        // Drops any action that arrives within 1200 ms of the last accepted one from the same
        // player; the time is stored only after this check passes.
        if (agora - ULTIMA.getOrDefault(p.getUUID(), 0L) < 1200) return;
        ULTIMA.put(p.getUUID(), agora);
        int alvo = -1;
        if (acao.startsWith("caixa:abrir:")) {
            // substring(12) skips the "caixa:abrir:" prefix; a value that isn't a number leaves
            // alvo at -1, which means "whatever is in the main hand".
            try { alvo = Integer.parseInt(acao.substring(12)); } catch (NumberFormatException ignored) {}
        }
        // A caixa alvo na mão; se não bater a raridade, reserva da bolsa.
        ItemStack caixa = ItemStack.EMPTY;
        int raridade = raridade(p.getMainHandItem());
        // The main-hand box is used when no rarity was asked for or when it matches the one asked
        // for. Otherwise the inventory list is scanned for the first stack of the requested
        // rarity. A requested value outside 0..4 never matches, because raridade() clamps.
        if (raridade >= 0 && (alvo < 0 || alvo == raridade)) {
            caixa = p.getMainHandItem();
        } else if (alvo >= 0) {
            for (ItemStack it : p.getInventory().items) {
                if (raridade(it) == alvo) { caixa = it; raridade = alvo; break; }
            }
        }
        // Covers an empty hand with no target, a target rarity not found anywhere, and a found
        // stack that is already empty.
        if (caixa.isEmpty() || raridade < 0) {
            InvServer.aviso(p, "⚠ Você não tem mais caixas dessa raridade.");
            return;
        }
        // The prize is drawn before anything is consumed; sortear ends with the material fallback,
        // and its materials branch always builds a prize.
        Premio pr = sortear(p, raridade);
        if (pr == null) {
            // Algo deu errado ANTES da caixa ser consumida: não some nada.
            InvServer.aviso(p, "⚠ Não deu para abrir agora. A caixa continua com você.");
            return;
        }
        // A caixa é consumida antes da entrega; se a entrega falhar, a
        // caixa volta para o jogador.
        caixa.shrink(1);
        int raridadeConsumida = raridade;
        if (!entregar(p, pr, () -> InvServer.receber(p, item(raridadeConsumida, 1)))) {
            // On a failed delivery a new box of the same rarity is given back, so the player ends
            // up with the same count of boxes.
            InvServer.receber(p, item(raridade, 1));
            InvServer.aviso(p, "⚠ Não deu para entregar o prêmio agora. A caixa voltou para você.");
            return;
        }
        // The audit line is written only after a successful delivery; the cash and rank branches
        // of entregar also write their own lines.
        auditoria("ABRIU jogador=" + p.getGameProfile().getName() + " uuid=" + p.getUUID()
                + " caixa=" + NOMES[raridade] + " premio=" + pr.tipo + " " + pr.nome);
        mostrar(p, raridade, pr);
        // Prize rarity decides the broadcast, not the box rarity: for example, a rank or pet from
        // a common box is announced, while 500 coins from an exotic box are not.
        if (pr.raridade >= 3 || pr.tipo.equals("rank") || pr.tipo.equals("pet")) {
            p.server.getPlayerList().broadcastSystemMessage(
                    net.minecraft.network.chat.Component.literal("§6✦ " + p.getGameProfile().getName()
                            + " §fabriu uma §" + (raridade >= 4 ? "e" : raridade == 3 ? "d" : "b")
                            + "Caixa " + NOMES[raridade] + " §fe ganhou §"
                            + (pr.raridade >= 4 ? "e" : pr.raridade == 3 ? "d" : "b") + pr.nome + "§f!"),
                    false);
        }
    }
    /** Um prêmio sorteado: tipo, nome e o que entregar. */
    static final class Premio {
        String tipo;            // equipamento, material, coins, cash, pet, rank
        String nome;            // "25x Iridium", "8.000 Coins", "VIP+ por 7 dias"
        int raridade;           // 0..4 (para a borda da carta)
        /**
         * mostra is what the card shows. For item prizes it is a copy of entrega, so encoding it
         * for the panel does not touch the stack that is delivered.
         */
        ItemStack mostra = ItemStack.EMPTY;   // ícone do prêmio nas cartas
        ItemStack entrega = ItemStack.EMPTY;  // o item entregue
        /**
         * The amount before conversion; entregar deposits valor × 100 for both coins and cash.
         */
        long valor;             // coins ou cash
        String rank = "";       // código (vip, vipplus, mvp, mvpplus)
        int dias;               // duração
    }
    /**
     * Weighted pick of an index. Negative weights count as 0 and the total must be positive,
     * because ThreadLocalRandom.nextDouble throws for a bound that isn't positive. For example,
     * with weights {45, 36, 19, 0, 0, 0} and r = 50, the first step leaves 5 and the second leaves
     * -31, so the index is 1.
     */
    private static int pesar(double[] pesos) {
        double total = 0;
        for (double p : pesos) total += Math.max(0, p);
        double r = ThreadLocalRandom.current().nextDouble(total);
        for (int i = 0; i < pesos.length; i++) {
            r -= Math.max(0, pesos[i]);
            if (r < 0) return i;
        }
        // Reached only if rounding leaves r at or above zero after every subtraction.
        return 0;
    }
    /**
     * Sorteia o prêmio: primeiro a CATEGORIA (pesos, conforme a raridade da
     * caixa), depois o item dentro da categoria. Se a categoria sorteada não
     * tiver item válido (ex.: rank sem tabela), sorteia de novo; após 5
     * tentativas, cai para materiais.
     */
    private static Premio sortear(ServerPlayer p, int raridade) {
        // Takes the column for this box rarity from each category's weight row; the default common
        // column is {45, 36, 19, 0, 0, 0}.
        double[] pesos = new double[TIPOS.length];
        for (int i = 0; i < TIPOS.length; i++) {
            double[] t = cfg.pesos.get(TIPOS[i]);
            pesos[i] = t != null && t.length > raridade ? t[raridade] : 0;
        }
        // Tenta algumas vezes uma categoria que TENHA item válido.
        for (int t = 0; t < 5; t++) {
            // A category can yield null (cash on a common box, pet below rarity 1, an empty rank
            // list, an equipment failure), so up to five weighted draws are tried before falling
            // back.
            Premio pr = gerar(p, TIPOS[pesar(pesos)], raridade);
            if (pr != null) return pr;
        }
        // Último recurso: materiais sempre funcionam.
        return gerar(p, "material", raridade);
    }
    /** Gera UM prêmio de um tipo específico (ou null se inválido). Também
     * alimenta a tira de cartas rolando da animação. */
    static Premio gerar(ServerPlayer p, String tipo, int raridade) {
        ThreadLocalRandom rng = ThreadLocalRandom.current();
        Premio pr = new Premio();
        pr.tipo = tipo;
        switch (tipo) {
            case "equipamento" -> {
                // Reaproveita o motor de equipamento do engrama (via
                // TyraMenu), na raridade da caixa ajustada pelo rank.
                try {
                    // Prepares the equipment engine through TyraMenu. When the LOOT_TABLES map,
                    // read by reflection, is empty, the tables are loaded first.
                    TyraMenu.call("initPaths", p.server);
                    Field f = Class.forName("br.com.lanromex.loot.LanromexLootServer")
                            .getDeclaredField("LOOT_TABLES");
                    f.setAccessible(true);
                    if (((Map<?, ?>) f.get(null)).isEmpty()) TyraMenu.call("loadAll");
                    // The box's rarity name goes into TyraMenu.sortearRaridade, and the result is
                    // then passed through RanksServer.sorte along with the player; the returned
                    // index becomes the prize's rarity.
                    int rarEfetiva = RanksServer.sorte(p,
                            TyraMenu.sortearRaridade(TyraMenu.RARIDADES[raridade]));
                    String eTipo = TyraMenu.sortearTipo();
                    Object eng = null;
                    // Up to 30 resolves are tried. The last non-null one is kept, and the loop
                    // stops early as soon as one matches the randomly chosen equipment type, so a
                    // mismatched piece can still be returned.
                    for (int i = 0; i < 30; i++) {
                        Object e = TyraMenu.call("resolveEngramEquipment",
                                TyraMenu.RARIDADES[rarEfetiva]);
                        if (e != null) {
                            eng = e;
                            if (eTipo.equals(TyraMenu.call("equipmentType", e))) break;
                        }
                    }
                    if (eng == null) return null;
                    ItemStack it = (ItemStack) TyraMenu.call("createItem", eng);
                    if (it == null || it.isEmpty()) return null;
                    pr.raridade = rarEfetiva;
                    pr.mostra = it.copy();
                    pr.entrega = it;
                    pr.nome = it.getHoverName().getString();
                } catch (Throwable bad) {
                    return null;
                }
            }
            case "material" -> {
                double z = rng.nextDouble();
                int mat; int qtd; int rar;
                // Three bands by z. For a box of rarity 2, z below 0.16 gives 1 of material 2 or 4
                // at rarity 3; below 0.45 gives (1 to 3) × 3 of material 1 at rarity 2; otherwise
                // (3 to 10) × 3 of material 0 or 3 at rarity 1. The first band is skipped for
                // rarity 0 and 1.
                if (raridade >= 2 && z < 0.08 + raridade * 0.04) {
                    mat = rng.nextBoolean() ? 2 : 4; qtd = 1 + (raridade >= 4 ? rng.nextInt(2) : 0); rar = 3;
                } else if (z < 0.45) {
                    mat = 1; qtd = (1 + rng.nextInt(3)) * (raridade + 1); rar = Math.min(4, 1 + raridade / 2);
                } else {
                    mat = rng.nextBoolean() ? 0 : 3; qtd = (3 + rng.nextInt(8)) * (raridade + 1); rar = Math.min(4, raridade / 2);
                }
                // Keeps the stack at 64 at most; with the default multipliers the largest amount
                // is 10 × 5 = 50.
                qtd = Math.min(64, qtd);
                pr.raridade = rar;
                pr.entrega = Materiais.item(mat, qtd);
                pr.mostra = pr.entrega.copy();
                pr.nome = qtd + "x " + pr.entrega.getHoverName().getString();
            }
            case "coins" -> {
                long[] faixa = cfg.coins[raridade];
                // Uniform value from min to max, inclusive. For the common row {200, 1000}, v =
                // 200 + nextLong(801); Math.max(1, …) keeps the bound positive if max is below
                // min.
                long v = faixa[0] + rng.nextLong(Math.max(1, faixa[1] - faixa[0] + 1));
                // Rounds down to a multiple of ten, with 10 as the floor: 857 becomes 850.
                v = Math.max(10, (v / 10) * 10);   // arredonda para dezenas
                pr.valor = v;
                // The card rarity comes from the amount, not the box: 850 gives 0, 8000 gives 3
                // and 20000 gives 4.
                pr.raridade = v >= 20000 ? 4 : v >= 8000 ? 3 : v >= 3000 ? 2 : v >= 1000 ? 1 : 0;
                pr.nome = ElisionMenu.money(v) + " Coins";
                pr.mostra = icone(Items.GOLD_INGOT, pr.nome, 0xFFC83D);
            }
            case "cash" -> {
                // Cash REAL da API do DarkEconomy. A faixa da raridade é
                // editável; raridades com máximo 0 não dão Cash.
                long[] faixa = cfg.cash[raridade];
                if (faixa[1] <= 0) return null;
                long v = faixa[0] + rng.nextLong(Math.max(1, faixa[1] - faixa[0] + 1));
                pr.valor = v;
                // Cash cards are always rarity 2 or higher: 30 gives 2, 60 gives 3, and 150 or
                // more gives 4.
                pr.raridade = v >= 150 ? 4 : v >= 60 ? 3 : 2;
                pr.nome = ElisionMenu.money(v) + " Cash";
                pr.mostra = icone(Items.DIAMOND, pr.nome, 0x6FD3FF);
            }
            case "pet" -> {
                // Um pet de espécie sorteada; o tier vem do sorteio da pesca,
                // com +1 a partir da caixa Lendária.
                if (raridade < 1) return null;
                // The tier comes from the fishing rarity roll, plus 1 for boxes of rarity 3 and
                // up, with 4 as the cap; for example, a roll of 4 from a rarity 4 box stays 4.
                int tier = Math.min(4, PescaServer.raridade(p.getRandom())
                        + (raridade >= 3 ? 1 : 0));
                ItemStack pet = Pets.criar(rng.nextInt(Pets.NOMES.length), tier, p.getRandom());
                pr.raridade = tier;
                pr.entrega = pet;
                pr.mostra = pet.copy();
                pr.nome = "Pet " + pet.getHoverName().getString();
            }
            case "rank" -> {
                List<String> opts = raridade < cfg.ranks.size()
                        ? cfg.ranks.get(raridade) : List.of();
                if (opts.isEmpty()) return null;
                double[] pesos = new double[opts.size()];
                for (int i = 0; i < opts.size(); i++)
                    pesos[i] = Double.parseDouble(opts.get(i).split(":")[2]);
                String[] o = opts.get(pesar(pesos)).split(":");
                pr.rank = o[0];
                pr.dias = Integer.parseInt(o[1]);
                // Ranks starting with mvp get card rarity 4 and the rest get 3, so every rank
                // prize is announced in chat.
                pr.raridade = pr.rank.startsWith("mvp") ? 4 : 3;
                pr.nome = nomeRank(pr.rank) + " por " + pr.dias + " dias";
                pr.mostra = icone(Items.NAME_TAG, pr.nome, pr.rank.startsWith("mvp") ? 0xFFC83D : 0x5FD07A);
            }
            default -> { return null; }
        }
        return pr;
    }
    static String nomeRank(String rank) {
        // Any code not listed, including a mistyped one from the config, is shown as "VIP".
        return switch (rank) { case "vipplus" -> "VIP+"; case "mvp" -> "MVP"; case "mvpplus" -> "MVP+"; default -> "VIP"; };
    }
    /**
     * A display-only stack that gives coins, cash and rank cards an icon and a colored name; it is
     * never delivered.
     */
    private static ItemStack icone(Item base, String nome, int cor) {
        ItemStack i = new ItemStack(base);
        i.set(DataComponents.CUSTOM_NAME, net.minecraft.network.chat.Component.literal(nome)
                .withStyle(s -> s.withItalic(false).withColor(cor)));
        return i;
    }
    /**
     * Concede o prêmio NA HORA do sorteio. true só se a entrega real
     * funcionou.
     */
    private static boolean entregar(ServerPlayer p, Premio pr, Runnable devolverCaixa) {
        switch (pr.tipo) {
            case "coins" -> {
                // Deposits valor × 100 under the reason "caixa"; the boolean it returns is what
                // acao uses to decide whether to return the box.
                return BancadaServer.Eco.depositar(p.getUUID(),
                        p.getGameProfile().getName(), pr.valor * 100L, "caixa");
            }
            case "cash" -> {
                try {
                    // Reaches the economy API by reflection. An empty Optional leaves a null
                    // receiver, which makes the later invoke throw; that lands in the catch and
                    // gives false.
                    Object eco = Class.forName("br.com.gabirubs.darkeconomy.api.DarkEconomyAPI")
                            .getMethod("economy").invoke(null);
                    eco = ((java.util.Optional<?>) eco).orElse(null);
                    Object res = Class.forName("br.com.gabirubs.darkeconomy.api.EconomyProvider")
                            .getMethod("depositCash", UUID.class, String.class, long.class)
                            .invoke(eco, p.getUUID(), p.getGameProfile().getName(),
                                    pr.valor * 100);
                    // The API result is read through its success() method, and the outcome is also
                    // recorded in the audit log.
                    boolean ok = (boolean) res.getClass().getMethod("success").invoke(res);
                    auditoria("CASH jogador=" + p.getGameProfile().getName()
                            + " valor=" + pr.valor + " ok=" + ok);
                    return ok;
                } catch (Throwable e) {
                    LOG.error("LanromexUI: falha ao dar Cash de caixa", e);
                    return false;
                }
            }
            case "rank" -> {
                String nick = p.getGameProfile().getName();
                // Builds a temporary-parent permission command, e.g. "lp user Nick parent addtemp
                // vip 7d accumulate" for a 7-day VIP prize.
                String cmd = "lp user " + nick + " parent addtemp " + pr.rank
                        + " " + pr.dias + "d accumulate";
                try {
                    // Runs the command as the server with its output suppressed; a result of 0 or
                    // less counts as a failed delivery.
                    if (p.server.getCommands().getDispatcher().execute(cmd,
                            p.server.createCommandSourceStack().withSuppressedOutput()) <= 0) return false;
                    auditoria("RANK jogador=" + nick + " rank=" + pr.rank
                            + " dias=" + pr.dias + " cmd=" + cmd);
                    p.sendSystemMessage(net.minecraft.network.chat.Component.literal(
                            "§a✔ " + pr.nome + " ativado!"));
                    return true;
                } catch (Throwable e) {
                    LOG.error("LanromexUI: falha ao dar rank de caixa ({})", cmd, e);
                    return false;
                }
            }
            default -> {
                // Equipment, material and pet prizes carry their stack in entrega; an empty stack
                // is treated as a failed delivery.
                if (pr.entrega.isEmpty()) return false;
                InvServer.receber(p, pr.entrega);
                return true;
            }
        }
    }
    /**
     * Manda o painel de animação: uma tira de 46 cartas com o prêmio real
     * na posição "vence". Sem o canal da UI, só avisa no chat.
     */
    private static void mostrar(ServerPlayer p, int raridade, Premio pr) {
        if (!p.connection.hasChannel(UiNetwork.OpenMenu.TYPE)) {
            p.sendSystemMessage(net.minecraft.network.chat.Component
                    .literal("§6✦ Caixa " + NOMES[raridade] + ": §f" + pr.nome));
            return;
        }
        MenuData data = new MenuData();
        data.layout = "caixa";
        data.key = "caixa";
        data.name = "Caixa BlockCaos " + NOMES[raridade];
        data.accent = COR[raridade];
        JsonObject painel = new JsonObject();
        painel.addProperty("raridade", raridade);
        JsonArray cartas = new JsonArray();
        // Index of the winning card; it is sent as "vence", and every other card is filler.
        final int VENCE = 38;
        // Passado este número de equipamentos gerados para a tira, as cartas
        // de equipamento reaproveitam os já gerados em vez de gerar novos.
        final int LIMITE_TIENDA_CAIXA = 6;
        // Filler cards use the same category weights as the real draw, so the reel shows the odds
        // of this box rarity.
        double[] pesos = new double[TIPOS.length];
        for (int i = 0; i < TIPOS.length; i++) {
            double[] t = cfg.pesos.get(TIPOS[i]);
            pesos[i] = t != null && t.length > raridade ? t[raridade] : 0;
        }
        java.util.List<Premio> equipNovos = new java.util.ArrayList<>();
        for (int i = 0; i < 46; i++) {
            Premio carta;
            if (i == VENCE) {
                carta = pr;
            } else {
                carta = null;
                // Each filler card gets up to four draws and then falls back to a material, so
                // every card has a name, a rarity and an icon.
                for (int tentativa = 0; tentativa < 4 && carta == null; tentativa++) {
                    String tipo = TIPOS[pesar(pesos)];
                    // Once more than six equipment cards have been generated, further equipment
                    // draws reuse one of them at random, so at most seven are ever generated per
                    // panel.
                    if (tipo.equals("equipamento") && equipNovos.size() > LIMITE_TIENDA_CAIXA) {
                        carta = equipNovos.get(ThreadLocalRandom.current()
                                .nextInt(equipNovos.size()));
                    } else {
                        carta = gerar(p, tipo, raridade);
                    }
                }
                if (carta == null) carta = gerar(p, "material", raridade);
                // The list compares by identity, so a reused card is not added again, and the
                // winning card at VENCE never enters the list.
                if (carta.tipo.equals("equipamento") && !equipNovos.contains(carta))
                    equipNovos.add(carta);
            }
            JsonObject c = new JsonObject();
            c.addProperty("nome", carta.nome);
            c.addProperty("rar", carta.raridade);
            c.add("item", MenuData.encode(p.registryAccess(), carta.mostra));
            cartas.add(c);
        }
        painel.add("cartas", cartas);
        painel.addProperty("vence", VENCE);
        // Counted after the opened box was shrunk, so this is the number left after this opening;
        // only the main inventory list is scanned.
        int resta = 0;   // caixas restantes da MESMA raridade na bolsa
        for (ItemStack it : p.getInventory().items)
            if (raridade(it) == raridade) resta += it.getCount();
        painel.addProperty("resta", resta);
        data.painel = painel;
        // The whole MenuData, with the painel JSON inside, is serialized with the shared Gson and
        // sent to this player only.
        PacketDistributor.sendToPlayer(p, new UiNetwork.OpenMenu(MenuData.GSON.toJson(data)));
        p.serverLevel().playSound(null, p.blockPosition(), SoundEvents.CHEST_OPEN,
                SoundSource.PLAYERS, 1f, 1.2f);
    }
    /** Registro das aberturas de caixa em config/rizomaui/caixas-auditoria.log. */
    static synchronized void auditoria(String linha) {
        try {
            Path f = FMLPaths.CONFIGDIR.get().resolve("rizomaui/caixas-auditoria.log");
            Files.createDirectories(f.getParent());
            Files.writeString(f, java.time.LocalDateTime.now().withNano(0) + " "
                            + linha + System.lineSeparator(), StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (Exception e) {
            LOG.warn("LanromexUI: não gravei a auditoria das caixas: {}", linha);
        }
    }
}
