/*
 * Builds the data for Tyra's engram screen and carries out the decode action attached to each
 * tile. `build` reads the per-tier engram counts from `EngramBank`, the wallet balances and any
 * reward stashed by the previous decode. It gives each tier tile a `decode` action. `decode` rolls
 * a rarity from `CHANCES` and an equipment type, then asks the loot module for an item through
 * reflective `call`s. If that reflection throws, it falls back to `legacyDecode`. The reward and
 * its colour are shared with the next `build` through two per-player maps.
 */
package br.com.lanromex.ui;

import br.com.lanromex.ui.inv.InvServer;
import br.com.lanromex.ui.inv.Pets;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Tyra Cryptar — decodes the engrams kept in the player's bank.
 *
 * Layout "engram": one tile per tier with its count (empty tiers are dimmed);
 * holding a tile decodes one engram of that tier into a random equipment.
 */
public final class TyraMenu {

    /** An engram tier: bank id, display data and the item ids of its engram. */
    record Tier(String id, String name, int color, String reward,
                String description, List<String> tokens) {}

    /**
     * List order sets the tile order and the index passed to the icon factory. In `legacyDecode`,
     * the first id in `tokens` that resolves to an item is what gets handed out.
     */
    static final List<Tier> TIERS = List.of(
            new Tier("common", "Engrama Comum", 0xC9D3DD, "1 equipamento comum",
                    "84% comum, 14% incomum e uma chance mínima de algo melhor.",
                    List.of("superbwarfare:data_chip_substrate", "kubejs:engram_common", "kubejs:engram_comum")),
            new Tier("uncommon", "Engrama Incomum", 0x5FD07A, "1 equipamento incomum",
                    "60% incomum, 25% comum, 13% raro e às vezes um lendário.",
                    List.of("superbwarfare:common_blueprint_data_chip", "kubejs:engram_uncommon", "kubejs:engram_incomum")),
            new Tier("rare", "Engrama Raro", 0x4DA3FF, "1 equipamento raro",
                    "60% raro, 25% incomum, 14% lendário e 1% exótico.",
                    List.of("superbwarfare:rare_blueprint_data_chip", "kubejs:engram_rare", "kubejs:engram_raro")),
            new Tier("legendary", "Engrama Lendário", 0xA56CFF, "1 equipamento lendário",
                    "62% lendário, 30% raro e 8% exótico. Pode ser arma, armadura ou corpo a corpo.",
                    List.of("superbwarfare:epic_blueprint_data_chip", "kubejs:engram_legendary", "kubejs:engram_lendario")),
            new Tier("exotic", "Engrama Exótico", 0xFFC83D, "1 equipamento exótico",
                    "45% exótico e 55% lendário. Origem desconhecida; até a Tyra hesita antes de abrir.",
                    List.of("superbwarfare:legendary_blueprint_data_chip", "kubejs:engram_exotic", "kubejs:engram_exotico")));

    /**
     * Rarity order used by the decode roll. Each row of CHANCES = chance per rarity
     * for an engram of that tier; columns = COMMON, UNCOMMON, RARE, LEGENDARY, EXOTIC.
     */
    static final String[] RARIDADES = {"common", "uncommon", "rare", "legendary", "exotic"};

    /** Engram tier → {common, uncommon, rare, legendary, exotic} % (sum 100). */
    static final Map<String, double[]> CHANCES = Map.of(
            "common",    new double[] {84, 14, 1.6, 0.35, 0.05},
            "uncommon",  new double[] {25, 60, 13, 1.8, 0.2},
            "rare",      new double[] { 0, 25, 60, 14, 1},
            "legendary", new double[] { 0, 0, 30, 62, 8},
            "exotic",    new double[] { 0, 0, 0, 55, 45});

    /** Rarity → name colour (same order). */
    static final int[] COR_RARIDADE = {0xC9D3DD, 0x5FD07A, 0x4DA3FF, 0xA56CFF, 0xFFC83D};

    /**
     * Weighted pick over the tier's row: for "rare" {0,25,60,14,1} the total is 100, and r=30
     * becomes 30, then 5, then -55 at index 2, so "rare" is returned. Rows need not sum to 100,
     * since r is drawn below their total. An unknown tier uses the "common" row.
     */
    static int sortearRaridade(String tierId) {
        double[] t = CHANCES.getOrDefault(tierId, CHANCES.get("common"));
        double total = 0;
        for (double v : t) total += v;
        double r = ThreadLocalRandom.current().nextDouble(total);
        for (int i = 0; i < t.length; i++) {
            r -= t[i];
            if (r < 0) return i;
        }
        // Reached only if floating-point rounding leaves r non-negative after the last column.
        return 0;
    }

    /** type odds: ~40% firearm, ~40% armor, ~15% melee, ~5% shield. */
    static String sortearTipo() {
        // r is in [0,100), so for example r=85 falls past 80 but under 95 and gives "melee".
        double r = ThreadLocalRandom.current().nextDouble(100);
        if (r < 40) return "firearm";
        if (r < 80) return "armor";
        if (r < 95) return "melee";
        return "shield";
    }

    private TyraMenu() {}

    /**
     * Fills the menu data from scratch on every call, so counts and the stashed reward reflect the
     * state at the moment of building.
     */
    static MenuService.Built build(ServerPlayer player) {
        MenuService.Built b = new MenuService.Built();
        MenuData d = b.data;
        d.layout = "engram";
        d.npcEntityId = NpcLookup.entityId(player, "tyra");
        d.tag = "CRIPTARCA";
        d.name = "TYRA CRYPTAR";
        d.subtitle = "Decodificadora de engramas";
        d.description = "Historiadora e decodificadora. Traga engramas do mundo aberto e ela revela o que eles escondem.";
        d.accent = 0xFFC83D;
        d.gridTitle = "DECODIFICAR ENGRAMAS";
        d.gridSubtitle = "Engramas que você traz do mundo aberto ficam guardados aqui.";

        // One tile per declared tier, in order; tiers you don't hold are dimmed.
        int total = 0;
        // Every tier gets a tile even at count zero. `total` adds up all tiers for the header and
        // the stats line.
        for (Tier t : TIERS) {
            int count = EngramBank.get(player, t.id());
            total += count;
            MenuData.Entry e = new MenuData.Entry();
            e.title = t.name();
            // Strips the "Engrama " prefix, so "Engrama Raro" becomes "Engrama • Raro"; every tier
            // name must start with that prefix.
            e.rarity = "Engrama • " + t.name().substring("Engrama ".length());
            e.count = count;
            e.color = t.color();
            e.dimmed = count == 0;
            e.icon = MenuData.encode(player.registryAccess(), EngramaTeste.criar(TIERS.indexOf(t), 1));
            e.detailLines.add(t.description());
            e.detailLines.add("Recompensa: " + t.reward() + ".");
            // The action captures this tier, so holding the tile decodes exactly one engram of it.
            b.add(e, List.of(p -> decode(p, t)));
        }
        long[] bal = balances(player);
        if (bal != null) {
            // Balances are divided by 100 with integer division before formatting, so 12345 is
            // shown from 123. When no wallet is reachable, both lines are left out.
            d.stats.add(new MenuData.Stat(ElisionMenu.money(bal[0] / 100) + " Coins", 0xFFC83D));
            d.stats.add(new MenuData.Stat(ElisionMenu.money(bal[1] / 100) + " Cash", 0x6FD3FF));
        }
        // Singular label only when the total is exactly 1; zero reads "0 Engramas".
        d.stats.add(new MenuData.Stat(total + (total == 1 ? " Engrama" : " Engramas"), 0xC59BFF));
        d.headerRight = String.valueOf(total);
        d.quote = QUOTES.get(ThreadLocalRandom.current().nextInt(QUOTES.size()));
        fillReward(player, d);
        d.hints = List.of("[Segure] Decodificar", "[ESC] Voltar");
        return b;
    }

    /** Your wallet (darkeconomy), reached by reflection so a missing addon no-ops. */
    public static long[] balances(ServerPlayer player) {
        try {
            Object opt = Class.forName("br.com.gabirubs.darkeconomy.api.DarkEconomyAPI").getMethod("economy").invoke(null);
            // An empty Optional means the economy API is present but has no provider, which also
            // gives null.
            Object eco = ((Optional<?>) opt).orElse(null);
            if (eco == null) return null;
            Class<?> prov = Class.forName("br.com.gabirubs.darkeconomy.api.EconomyProvider");
            long coins = (long) prov.getMethod("getBalance", UUID.class).invoke(eco, player.getUUID());
            long cash = (long) prov.getMethod("getCash", UUID.class).invoke(eco, player.getUUID());
            return new long[] {coins, cash};
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static final List<String> QUOTES = List.of(
            "\"Vamos ver o que esse engrama esconde...\"",
            "\"Cada engrama guarda a memória de quem o perdeu.\"",
            "\"Os sinais mudaram. Tem algo diferente vindo do mundo aberto.\"",
            "\"Cuidado lá fora. Um engrama no bolso vale um alvo nas costas.\"",
            "\"Já decodifiquei milhares deles, e nenhum é igual ao outro.\"",
            "\"Não balance ele assim! Os dados ainda estão instáveis.\"",
            "\"Os exóticos... esses eu ainda não consigo explicar.\"",
            "\"Traga mais. Quanto mais engramas, mais eu aprendo sobre esse lugar.\"",
            "\"Sobreviveu e voltou com algo. Isso já é uma vitória.\"",
            "\"Segure firme. A decodificação não gosta de pressa.\"",
            "\"Alguém morreu por esse engrama. Faça valer a pena.\"",
            "\"Hm... esse padrão de energia me lembra algo antigo.\"");

    /** Reward stashed by the last decode, shown once on the next build, plus its tint. */
    private static final Map<UUID, ItemStack> LAST_REWARD = new HashMap<>();
    /**
     * Both maps are keyed by player UUID and are written together by each decode.
     */
    private static final Map<UUID, Integer> LAST_COLOR = new HashMap<>();

    static void fillReward(ServerPlayer player, MenuData d) {
        // `remove` makes the reward one-shot: only the first build after a decode shows it. The
        // colour entry is cleared too, even when no reward was stashed.
        ItemStack reward = LAST_REWARD.remove(player.getUUID());
        Integer color = LAST_COLOR.remove(player.getUUID());
        if (reward == null) return;
        d.reward = MenuData.encode(player.registryAccess(), reward);
        // Falls back to the menu accent when no colour was stored.
        d.rewardColor = color == null ? d.accent : color;
    }

    /** Loot module class, reached by reflection. */
    private static final String LOOT = "br.com.lanromex.loot.LanromexLootServer";

    /**
     * Decode ONE engram of the given tier through the Loot module's pipeline;
     * falls back to {@link #legacyDecode} when the module can't be reached.
     */
    private static MenuService.Result decode(ServerPlayer player, Tier tier) {
        // Rechecked here because the count may have changed since the menu was built; nothing is
        // taken when it is zero.
        if (EngramBank.get(player, tier.id()) <= 0) {
            player.sendSystemMessage(Component.literal(
                    "§c✖ §7Você não tem um " + tier.name().toLowerCase() + " para decodificar."));
            return MenuService.Result.REFRESH;
        }
        // Refuses up front when no inventory slot is free, so an engram is never spent on a reward
        // with nowhere to go.
        if (player.getInventory().getFreeSlot() < 0) {
            player.sendSystemMessage(Component.literal(
                    "§c✖ §7Libere um espaço no inventário para receber a recompensa."));
            return MenuService.Result.REFRESH;
        }
        // 0.3%: o engrama vira um PET em vez de equipamento.
        if (player.getRandom().nextDouble() < 0.003) {
            // The bank is debited before the pet is created; if the debit fails, nothing is given.
            if (!EngramBank.add(player, tier.id(), -1)) return MenuService.Result.REFRESH;
            ItemStack pet = Pets.criar(
                    player.getRandom().nextInt(Pets.NOMES.length),
                    PescaServer.raridade(player.getRandom()),
                    player.getRandom());
            // A copy goes to the inventory while the original is kept for display on the next
            // build.
            InvServer.receber(player, pet.copy());
            LAST_REWARD.put(player.getUUID(), pet);
            LAST_COLOR.put(player.getUUID(), 0xB98CFF);
            player.server.getPlayerList().broadcastSystemMessage(
                    Component.literal("§d✦ " + player.getGameProfile().getName()
                            + " §fdecodificou um pet: §d" + pet.getHoverName().getString() + "§f!"), false);
            return MenuService.Result.REFRESH;
        }
        Object equip;
        int cor;
        ItemStack reward;
        try {
            // Load the module's loot tables if needed, then roll a rarity (adjusted
            // by rank) and a type, and pick an equipment of that rarity, preferring
            // one of the rolled type within 40 tries.
            call("initPaths", player.server);
            // Reads the module's private loot-table map reflectively; an empty map triggers a full
            // load before rolling.
            Field f = Class.forName(LOOT).getDeclaredField("LOOT_TABLES");
            f.setAccessible(true);
            if (((Map<?, ?>) f.get(null)).isEmpty()) call("loadAll");

            int idx = RanksServer.sorte(player, sortearRaridade(tier.id()));
            String wantType = sortearTipo();
            equip = null;
            // Keeps the latest non-null candidate and stops early at the first one of the wanted
            // type. After 40 misses, a candidate of another type is used. If every try returns
            // null, `equip` stays null.
            for (int i = 0; i < 40; i++) {
                Object cand = call("resolveEngramEquipment", RARIDADES[idx]);
                if (cand != null) {
                    equip = cand;
                    if (wantType.equals(call("equipmentType", cand))) break;
                }
            }
            cor = COR_RARIDADE[idx];
            reward = equip == null ? ItemStack.EMPTY : (ItemStack) call("createItem", equip);
        } catch (Throwable ignored) {
            // Any reflective failure here happens before the bank is touched, so `legacyDecode`
            // does its own debit.
            return legacyDecode(player, tier);
        }
        // An empty result, including a null `equip`, leaves the engram in the bank.
        if (reward.isEmpty()) {
            player.sendSystemMessage(Component.literal(
                    "§c✖ §7A Tyra não conseguiu decodificar esse engrama agora. Ele continua na sua conta."));
            return MenuService.Result.REFRESH;
        }
        // The debit comes only after a reward exists; a failed debit means nothing is delivered.
        if (!EngramBank.add(player, tier.id(), -1)) return MenuService.Result.REFRESH;
        // The copy is what gets recorded and shown, kept apart from the stack handed to the
        // inventory.
        ItemStack delivered = reward.copy();
        InvServer.receber(player, reward);
        // Recording and sound are best-effort: a failure here does not undo the delivered reward.
        try {
            call("recordCreatedReward", equip, delivered);
            call("playEngramSound", player, tier.id());
        } catch (Throwable ignored) {}
        LAST_REWARD.put(player.getUUID(), delivered);
        LAST_COLOR.put(player.getUUID(), cor);
        return MenuService.Result.REFRESH;
    }

    /** Fallback: take one from the bank, hand the engram item and let the engram command open it. */
    private static MenuService.Result legacyDecode(ServerPlayer player, Tier tier) {
        // Debits first, then refunds the engram if the item can't be placed, so the bank count is
        // restored on a full inventory.
        if (!EngramBank.add(player, tier.id(), -1)) return MenuService.Result.REFRESH;
        ItemStack eng = icon(tier.tokens());
        if (!player.getInventory().add(eng)) {
            EngramBank.add(player, tier.id(), 1);
            return MenuService.Result.REFRESH;
        }
        // Opening is left to the engram command, run as the player with the tier id.
        MenuService.runAsPlayer(player, "rizomaengram abrir " + tier.id());
        return MenuService.Result.REFRESH;
    }

    /** Reflective call of a Loot-module static method, matched by name and arity. */
    static Object call(String name, Object... args) throws Exception {
        // Only the name and the argument count are matched, so the first declared overload with
        // that arity wins. The method is invoked with a null receiver, which works only for static
        // methods.
        for (Method m : Class.forName(LOOT).getDeclaredMethods())
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        throw new NoSuchMethodException(name);
    }

    /** Total count of inventory items whose id is one of a tier's item ids. */
    private static int count(Inventory inv, List<String> tokens) {
        int total = 0;
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (s.isEmpty()) continue;
            ResourceLocation key = BuiltInRegistries.ITEM.getKey(s.getItem());
            // Sums stack sizes across all slots whose registry id appears in the list, so two
            // stacks of 3 count as 6.
            if (tokens.contains(key.toString())) total += s.getCount();
        }
        return total;
    }

    /** First resolvable item in a tier's id list, paper if none. */
    private static ItemStack icon(List<String> tokens) {
        // An id that fails to parse, or that maps to air, is skipped in favour of the next one.
        for (String id : tokens) {
            ResourceLocation rl = ResourceLocation.tryParse(id);
            Item item = rl == null ? Items.AIR : BuiltInRegistries.ITEM.get(rl);
            if (item != Items.AIR) return new ItemStack(item);
        }
        return new ItemStack(Items.PAPER);
    }
}
