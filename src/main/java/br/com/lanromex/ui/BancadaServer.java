/*
 * Runs the server side of a bench menu with three modes: forge, market and bounty hunter. Each
 * player's choices live in an Estado held in a map keyed by UUID. abrir creates that state. Every
 * client click reaches acao as a key plus two integers; acao changes the state, may run the chosen
 * operation, and always resends the whole panel through enviar. Forge work reads and writes custom
 * NBT under LanromexForja and LanromexArmadura. Money goes through Eco in cents and bounties
 * through reflection on the bounty engine, and each charge, refund or result is appended to an
 * audit log file.
 */
package br.com.lanromex.ui;

import br.com.lanromex.ui.inv.ArmaduraServer;
import br.com.lanromex.ui.inv.BauServer;
import br.com.lanromex.ui.inv.BlindagemServer;
import br.com.lanromex.ui.inv.InvCats;
import br.com.lanromex.ui.inv.InvServer;
import br.com.lanromex.ui.inv.Materiais;
import br.com.lanromex.ui.inv.Pets;
import br.com.lanromex.ui.inv.QualidadeServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.network.PacketDistributor;

import org.slf4j.Logger;

/**
 * Tres bancadas distintas (forja, mercado, cacador), navegacao por abas.
 *
 * As descricoes sao objetivas: dizem o que o item VIRA.
 */
public final class BancadaServer {

    private static final Logger LOG = LogUtils.getLogger();

    private BancadaServer() {
    }

    /**
     * Per-player bench state that lasts between clicks. menu picks the panel, tab is the tab index
     * clamped to 0..3 by acao, and loc is the chosen inventory location, with -1 meaning nothing
     * is chosen.
     */
    static final class Estado {
        String menu = "forja";
        int tab = 0;
        /**
         * Uses the same location codes that locValido accepts and InvServer reads: 0..81 reserve,
         * 100..108 equipped, 204..235 backpack.
         */
        int loc = -1;
        int modo = 1;
        /**
         * Bounty amount in whole currency units. Before checking the balance or charging, it is
         * multiplied by 100 to get cents.
         */
        int valor = 1;
        int qtd = 1;
        /**
         * alvo is the bounty-mode search filter typed by the player, while item holds the chosen
         * target's name.
         */
        String alvo = "";
        String item = "";
        /**
         * One-shot message. enviar copies it into the panel and then clears it, so it shows on
         * exactly one refresh.
         */
        String nota = "";
        boolean notaOk = false;
        /** Paga a caçada em Cash em vez de Coins. */
        boolean cash = false;
    }

    /**
     * Plain HashMap keyed by player UUID. abrir replaces the entry, and acao ignores players with
     * no entry.
     */
    private static final Map<UUID, Estado> EST = new HashMap<>();

    /**
     * Opens a fresh bench for the player, dropping any earlier tab, selection or amount because a
     * new Estado replaces the old one.
     */
    public static void abrir(ServerPlayer player, String tipo) {
        Estado estado = new Estado();
        // tess abre o mercado, elision abre o cacador; o resto cai na forja.
        estado.menu = switch (tipo) {
            case "tess", "mercado" -> "mercado";
            case "elision", "cacador" -> "cacador";
            default -> "forja";
        };
        // Forge and market start with the held hotbar item preselected, if there is one.
        if (estado.menu.equals("forja") || estado.menu.equals("mercado")) {
            int inv = player.getInventory().selected;
            if (!player.getInventory().items.get(inv).isEmpty()) {
                // Hotbar slots 0..3 become 100..103, and later slots become 200+slot. For example,
                // selected slot 6 gives 206, which origem reports as "veio do slot 7", and slot 4
                // gives 204, the lowest backpack code locValido allows.
                estado.loc = inv < 4 ? (100 + inv) : (200 + inv);
            }
        }
        if (estado.menu.equals("cacador")) {
            // The bounty panel starts at 0 so that motivoCacada refuses to create anything until
            // the player picks an amount.
            estado.valor = 0;
        }
        EST.put(player.getUUID(), estado);
        enviar(player, estado);
    }

    /**
     * Builds the complete menu description and sends it to the client as one JSON packet. It runs
     * after every action, so the client always redraws from server state.
     */
    static void enviar(ServerPlayer player, Estado estado) {
        MenuData data = new MenuData();
        data.layout = "bancada_" + estado.menu;
        data.key = "bancada:" + estado.menu;
        data.tab = estado.tab;

        // Balances come back in cents, with index 0 for Coins and 1 for Cash, and are shown in
        // whole units. If the balance lookup gives null, no currency stats are shown.
        long[] bal = TyraMenu.balances(player);
        if (bal != null) {
            data.stats.add(new MenuData.Stat(ElisionMenu.money(bal[0] / 100) + " Coins", 0xFFC83D));
            data.stats.add(new MenuData.Stat(ElisionMenu.money(bal[1] / 100) + " Cash", 0x6FD3FF));
        }

        JsonObject p = new JsonObject();
        p.addProperty("loc", estado.loc);
        p.addProperty("nota", estado.nota);
        p.addProperty("notaOk", estado.notaOk);
        // Cleared right after copying, so a later refresh with no new note sends an empty message.
        estado.nota = "";

        // Each mode fills the same panel object with its own fields. The note fields added above
        // come first and are shared by all modes.
        switch (estado.menu) {
            case "mercado" -> Mercado.painel(player, estado, data, p);
            case "cacador" -> cacador(player, estado, data, p);
            default -> forja(player, estado, data, p);
        }

        // lista de itens do jogador (a fonte de escolha)
        if (!estado.menu.equals("cacador")) {
            // The forge list holds only upgradable items and pets, the market gets every item, and
            // the bounty panel gets no item list.
            p.add("meus", meus(player, estado.menu.equals("forja")));
        }

        data.painel = p;
        PacketDistributor.sendToPlayer(player, new UiNetwork.OpenMenu(MenuData.GSON.toJson(data)));
    }

    /**
     * Handles one click. b picks the kind of action: 100 changes tab, 200 selects an item
     * location, 300 runs the current operation, and 400 or more are mode-specific extras. a
     * carries the value.
     */
    public static void acao(ServerPlayer player, String key, int a, int b) {
        Estado estado = EST.get(player.getUUID());
        // A click whose key names a different bench than the one open is ignored, for example a
        // late click from a previously opened menu.
        if (estado == null || !key.equals("bancada:" + estado.menu)) {
            return;
        }

        if (b == 100) {
            // Clamped into 0..3, so a=7 lands on tab 3 and a=-1 on tab 0.
            estado.tab = Math.max(0, Math.min(3, a));
            if (estado.menu.equals("mercado")) {
                estado.modo = estado.tab == 0 ? estado.modo : estado.modo;
            }
        } else if (b == 200) {
            // Invalid codes are silently dropped, and the old selection stays.
            if (locValido(a)) {
                estado.loc = a;
            }
        } else if (b == 300) {
            // Any error while running an operation is logged and turned into a failure note
            // instead of propagating. The panel is still resent below.
            try {
                switch (estado.menu) {
                    case "mercado" -> Mercado.executar(player, estado);
                    case "cacador" -> executarCacada(player, estado);
                    default -> executarForja(player, estado);
                }
            } catch (Throwable e) {
                LOG.error("LanromexUI: falha na bancada {}", estado.menu, e);
                nota(estado, false, "Não foi possível concluir agora. Nada foi cobrado.");
            }
        } else if (b >= 400) {
            if (estado.menu.equals("mercado")) {
                Mercado.extra(player, estado, a, b);
            } else if (estado.menu.equals("cacador")) {
                if (b == 400) {
                    // 400 reads the text the player typed and uses it as the name filter for the
                    // online-player list.
                    estado.alvo = MenuService.texto(player).trim();
                } else if (b == 401) {
                    // 401 sets an exact amount clamped to 100..10,000,000, so typing 50 gives 100.
                    estado.valor = Math.max(100, Math.min(10_000_000, a));
                } else if (b == 405) {
                    // 405 adds a signed step and clamps the result to 0..10,000,000. For example,
                    // 0 plus -500 stays 0.
                    estado.valor = Math.max(0, Math.min(10_000_000, estado.valor + a));
                } else if (b == 406) {
                    estado.valor = 0;
                } else if (b == 407) {
                    // 407 switches between Cash (a == 1) and Coins and resets the amount to 0, so
                    // an amount picked for one currency is not carried into the other.
                    estado.cash = a == 1;
                    estado.valor = 0;
                } else if (b == 402) {
                    // 402 reads the typed text as the chosen target name, which executarCacada
                    // looks up among online players.
                    estado.item = MenuService.texto(player).trim();
                }
            }
        }
        // Resends even when nothing changed, so the client stays in step with the server.
        enviar(player, estado);
    }

    static void nota(Estado estado, boolean ok, String msg) {
        estado.nota = msg;
        estado.notaOk = ok;
    }

    /**
     * Packs strings into a JSON array. The forge uses it for rows of label, current value and
     * value after the operation.
     */
    static JsonArray linha(String... valores) {
        JsonArray a = new JsonArray();
        for (String v : valores) {
            a.add(v);
        }
        return a;
    }

    // ------------------------------------------------------------------
    // FORJA
    // ------------------------------------------------------------------

    public static int nivel(ItemStack stack) {
        // Returns 0 for an empty stack, for missing custom data and for a missing tag, since
        // CompoundTag getters fall back to empty or zero values.
        if (stack == null || stack.isEmpty()) {
            return 0;
        }
        CustomData nbt = stack.get(DataComponents.CUSTOM_DATA);
        if (nbt == null) {
            return 0;
        }
        return nbt.copyTag().getCompound("LanromexForja").getInt("nivel");
    }

    static void setNivel(ItemStack stack, int nivel) {
        // getCompound gives a detached new tag when the key is missing, so the put is needed to
        // attach it. update writes the changed copy back into the stack.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, nbt -> {
            CompoundTag sub = nbt.getCompound("LanromexForja");
            sub.putInt("nivel", nivel);
            nbt.put("LanromexForja", sub);
        });
    }

    // Chance de sucesso (%) ao subir a partir de cada nivel (0..4).
    private static final int[] CHANCE = {100, 90, 75, 60, 45};
    /**
     * Always returns five entries. A shorter stored array is padded with zeros and a longer one is
     * cut, so stored [2,1] gives [2,1,0,0,0].
     */
    public static int[] pontosForja(ItemStack stack) {
        CustomData nbt = stack == null || stack.isEmpty() ? null : stack.get(DataComponents.CUSTOM_DATA);
        int[] a = nbt == null ? new int[0] : nbt.copyTag().getCompound("LanromexForja").getIntArray("pts");
        int[] r = new int[5];
        for (int i = 0; i < Math.min(5, a.length); i++) {
            r[i] = a[i];
        }
        return r;
    }

    /**
     * Total weight the forge has removed from this piece, or 0 when none is recorded.
     */
    public static float pesoForja(ItemStack stack) {
        CustomData nbt = stack == null || stack.isEmpty() ? null : stack.get(DataComponents.CUSTOM_DATA);
        return nbt == null ? 0f : nbt.copyTag().getCompound("LanromexForja").getFloat("peso");
    }

    // Reaplica os pontos e o peso da forja sobre os atributos da armadura.
    public static void reaplicarForja(ItemStack stack) {
        CustomData nbt = stack.get(DataComponents.CUSTOM_DATA);
        // Pieces without LanromexArmadura data are left untouched.
        if (nbt == null || !nbt.contains("LanromexArmadura")) {
            return;
        }
        // Adds the recorded forge points back onto each armor attribute and removes the recorded
        // weight, working on a copy of the tag that is written back at the end.
        int[] pts = pontosForja(stack);
        float p = pesoForja(stack);
        CompoundTag tag = nbt.copyTag();
        CompoundTag a = tag.getCompound("LanromexArmadura");
        String[] nomes = ArmaduraServer.ATRIBUTOS;
        for (int i = 0; i < 5; i++) {
            if (pts[i] > 0) {
                // Each attribute is capped at 100. For example, 98 plus 4 points becomes 100.
                a.putInt(nomes[i], Math.min(100, a.getInt(nomes[i]) + pts[i]));
            }
        }
        if (p > 0f) {
            // Rounds to one decimal and never goes below 0.1. For example, 1.0 minus 0.4 gives
            // 0.6, while 0.2 minus 0.4 gives 0.1.
            a.putFloat("peso", Math.max(0.1f, Math.round((a.getFloat("peso") - p) * 10f) / 10f));
        }
        tag.put("LanromexArmadura", a);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * Display names indexed in the same order as ArmaduraServer.ATRIBUTOS.
     */
    private static final String[] ATR_NOME = {"Resistência", "Recuperação", "Mobilidade", "Força", "Precisão"};

    // Melhorar aplica linhas de personalizacao na propria peca. Cada sucesso:
    //   - 20% : +2 num atributo que ela ainda nao possui (abre uma linha),
    //   - 10% : se pesa mais de 0,3 kg, tira 0,2 kg e da +1 atributo,
    //   - resto: +1 em dois sorteios entre os atributos que ela JA possui.
    // O atributo e guardado DIRETO em LanromexArmadura, assim soma ao
    // proprio atributo da peca. Nunca passa de 100.
    static String bonusArmadura(ItemStack stack, RandomSource rnd) {
        // Returns an empty string and changes nothing for stacks that have no armor data.
        CustomData nbt = stack.get(DataComponents.CUSTOM_DATA);
        if (nbt == null || !nbt.contains("LanromexArmadura")) {
            return "";
        }
        CompoundTag tag = nbt.copyTag();
        CompoundTag arm = tag.getCompound("LanromexArmadura");
        String[] ATR = ArmaduraServer.ATRIBUTOS;
        // Running forge point totals per attribute, updated together with the armor values and
        // written back below.
        int[] pts = pontosForja(stack);          // indice 0..4 em ATR
        List<Integer> comAttr = new ArrayList<>();
        List<Integer> semAttr = new ArrayList<>();
        // An attribute counts as present when its value is above 0. This split decides where the
        // new points can go.
        for (int i = 0; i < 5; i++) {
            if (arm.getInt(ATR[i]) > 0) comAttr.add(i); else semAttr.add(i);
        }

        // r ranges 0..99. Below 20 it opens a new line if any attribute is missing, at 90 or above
        // it cuts weight if the piece weighs over 0.3, and otherwise it makes two +1 draws. For
        // example, r=15 on a piece with all five attributes falls through to the two draws.
        int r = rnd.nextInt(100);
        int[] add = new int[5];
        float dPeso = 0f;
        if (r < 20 && !semAttr.isEmpty()) {
            // NOVA LINHA: +2 num atributo que a peca ainda nao possui.
            int i = semAttr.get(rnd.nextInt(semAttr.size()));
            add[i] += 2;
        } else if (r >= 90 && arm.getFloat("peso") > 0.3f) {
            // Tira 0,2 kg de peso e +1 atributo.
            int i = comAttr.isEmpty() ? semAttr.get(rnd.nextInt(semAttr.size())) : comAttr.get(rnd.nextInt(comAttr.size()));
            add[i] += 1;
            dPeso = 0.2f;
        } else {
            // +1 em dois sorteios entre os atributos que ela JA possui (se
            // a peca nao tem nenhum, entre todos).
            List<Integer> base = comAttr.isEmpty() ? semAttr : comAttr;
            for (int k = 0; k < 2; k++) {
                // The two draws are independent, so both can hit the same attribute and give it
                // +2.
                add[base.get(rnd.nextInt(base.size()))] += 1;
            }
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            if (add[i] == 0) continue;
            // The attribute is capped at 100. The summary text lists each attribute that received
            // points, for example "+2 Precisão".
            arm.putInt(ATR[i], Math.min(100, arm.getInt(ATR[i]) + add[i]));
            pts[i] += add[i];
            if (sb.length() > 0) sb.append(", ");
            sb.append("+").append(add[i]).append(" ").append(ATR_NOME[i]);
        }
        if (dPeso > 0f) {
            // No 0.1 floor is needed here because this branch requires more than 0.3. For example,
            // 0.4 becomes 0.2.
            arm.putFloat("peso", Math.round((arm.getFloat("peso") - dPeso) * 10f) / 10f);
            // The weight branch always adds an attribute first, so the comma follows that entry,
            // as in "+1 Força, −0,2 kg".
            sb.append(", −0,2 kg");
        }
        tag.put("LanromexArmadura", arm);

        // Atualiza tambem o registro da forja (pontos e peso retirado).
        CompoundTag reg = tag.getCompound("LanromexForja");
        reg.putIntArray("pts", pts);
        // The stack is not rewritten until the next line, so pesoForja still reads the earlier
        // total and dPeso is added to it.
        reg.putFloat("peso", pesoForja(stack) + dPeso);
        tag.put("LanromexForja", reg);
        // A single write stores both the armor changes and the forge record.
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return sb.toString();
    }

    // Sorteia um equipamento da raridade dada, via motor do loot (por reflexao).
    static ItemStack equipamentoAleatorio(ServerPlayer player, int raridade) {
        try {
            // Prepares and, if empty, loads the loot engine's tables through reflective calls,
            // reading the engine's static LOOT_TABLES map to decide whether to load.
            TyraMenu.call("initPaths", player.server);
            Class<?> engine = Class.forName("br.com.lanromex.loot.LanromexLootServer");
            Field f = engine.getDeclaredField("LOOT_TABLES");
            f.setAccessible(true);
            Map<?, ?> tabelas = (Map<?, ?>) f.get(null);
            if (tabelas.isEmpty()) {
                TyraMenu.call("loadAll");
            }
            Object engrama = null;
            // Tries up to 40 times to resolve equipment for the rarity name at this index of
            // TyraMenu.RARIDADES. Callers clamp the index to 0..4.
            for (int t = 0; t < 40 && engrama == null; t++) {
                engrama = TyraMenu.call("resolveEngramEquipment", TyraMenu.RARIDADES[raridade]);
            }
            if (engrama == null) {
                return ItemStack.EMPTY;
            }
            Object entregue = TyraMenu.call("createItem", engrama);
            // Any result that is not an ItemStack, and any error caught below, gives EMPTY. The
            // pet dismantle path treats EMPTY as "could not draw" and keeps the pet.
            return entregue instanceof ItemStack novo ? novo : ItemStack.EMPTY;
        } catch (Throwable e) {
            return ItemStack.EMPTY;
        }
    }

    /**
     * Rarity labels indexed 0..4, the same range Materiais.raridade is clamped into by callers.
     */
    private static final String[] RAR_NOME = {"Comum", "Incomum", "Raro", "Lendário", "Exótico"};

    /** Custo de subir para o nivel dado: brutonite, neuronio e coins. Igual para qualquer item. */
    private static int[] custoNivel(int nivel) {
        // Costs for reaching a given level, with coins in whole units. Level 1 costs 10 / 0 / 500,
        // level 3 costs 30 / 2 / 1500, and level 5 costs 50 / 6 / 2500.
        int brutonite = 10 * nivel;
        int neuronio = nivel >= 3 ? (nivel - 2) * 2 : 0;
        int coins = 500 * nivel;
        return new int[]{brutonite, neuronio, coins};
    }

    /** Custo de reparar: agulhas pelo quanto está gasto. ÚNICO por estado de dano. */
    private static int[] custoReparo(ItemStack stack) {
        // Fraction of durability used, or 0 for items with no maximum damage.
        float gasto = stack.getMaxDamage() > 0
                ? (float) stack.getDamageValue() / stack.getMaxDamage() : 0f;
        // Ceiling of 12 times the worn fraction, with a minimum of 2. 50% worn gives 6, 5% gives
        // 2, and fully worn gives 12. The second entry is 0 and the third is 200 coins.
        int agulhas = Math.max(2, (int) Math.ceil(gasto * 12f));
        return new int[]{agulhas, 0, 200};
    }

    // ------------------------------------------------------------------
    // MENUS DE ESCOLHA
    // ------------------------------------------------------------------

    private static void forja(ServerPlayer player, Estado estado, MenuData data, JsonObject painel) {
        // Sets the NPC header. The tab order here matches the tab numbers handled by the switch
        // below and in executarForja.
        data.npcEntityId = NpcLookup.entityId(player, "Eido");
        data.tag = "ARMEIRO";
        data.name = "EIDO";
        data.subtitle = "Bancada de forja • Abrigo";
        data.quote = "\"Traz a arma, eu cuido do resto. Material bom faz arma boa.\"";
        data.accent = 0xFFB020;
        data.tabs = List.of("DESMONTAR", "MELHORAR", "REPARAR", "EXÓTICO");

        // With no selection (loc -1) the panel shows an empty item, and each tab asks the player
        // to choose one.
        ItemStack item = estado.loc >= 0 ? InvServer.get(player, estado.loc) : ItemStack.EMPTY;
        painel.add("item", MenuData.encode(player.registryAccess(), item));
        // Clamped at 0 so the RAR_NOME lookup never uses a negative index.
        int rarItem = Math.max(0, Materiais.raridade(item));
        int nivel = nivel(item);
        // This flag picks material 3 instead of 0 for level and repair costs, material 4 instead
        // of 2 for the Exótico tab, and the armor-style rows.
        boolean eArma = Materiais.armadura(item);
        painel.addProperty("nivel", nivel);
        painel.addProperty("raridade", rarItem);
        painel.addProperty("raridadeNome", RAR_NOME[rarItem]);
        painel.addProperty("origem", estado.loc < 0 ? "" : origem(estado.loc));
        JsonArray custos = new JsonArray();
        JsonArray linhas = new JsonArray();
        String aviso = "";
        String aba = "";
        String botao = "";
        String depois = "";
        // -1 means no roll applies, so the "falha" text stays empty.
        int chance = -1;
        int nivelDepois = nivel;
        boolean ok = false;
        long coins = 0;

        // Each tab sets its description and button text, then either a warning explaining why it
        // cannot run or ok with costs and preview rows.
        switch (estado.tab) {
            case 0 -> {
                aba = "Quebra a arma ou a peça e devolve material. Quanto mais rara, mais material.";
                botao = "SEGURE PARA DESMONTAR";
                if (item.isEmpty()) {
                    aviso = "Escolha uma arma, armadura ou pet no seu inventário.";
                    break;
                }
                // PET: desmontar vira um item aleatorio da MESMA raridade do pet.
                if (Pets.eh(item)) {
                    ok = true;
                    int rarPet = Math.max(0, Math.min(4, Pets.raridade(item)));
                    linhas.add(linha("Você recebe", "1 equipamento " + RAR_NOME[rarPet].toLowerCase(), ""));
                    depois = "Equipamento";
                    aba = "Quebra o pet e devolve 1 equipamento aleatório da mesma raridade dele.";
                    break;
                }
                if (!Materiais.desmontavel(item)) {
                    aviso = "Esse item não pode ser desmontado.";
                    break;
                }
                ok = true;
                linhas.add(linha("Você recebe", Materiais.rende(item), ""));
                depois = "Material";
            }
            case 1 -> {
                aba = "Sobe o nível de +1 a +5. Arma: +3% de dano por nível. Armadura: +6,6% de blindagem, −1% de dano recebido e +2 pontos aleatórios por nível (até +10), às vezes numa linha nova ou tirando peso.";
                botao = "SEGURE PARA FORJAR";
                if (item.isEmpty()) {
                    aviso = "Escolha uma arma ou armadura no seu inventário.";
                    break;
                }
                if (!Materiais.desmontavel(item)) {
                    aviso = "Só armas e armaduras sobem de nível.";
                    break;
                }
                if (nivel >= 5) {
                    aviso = "Esse item já está no nível máximo (+5).";
                    break;
                }
                // Costs and chance are taken for the next level. An item at +2 needs
                // custoNivel(3), which is 30 material, 2 of material 1 and 1500 coins, at
                // CHANCE[2] = 75%.
                int[] c = custoNivel(nivel + 1);
                chance = CHANCE[nivel];
                nivelDepois = nivel + 1;
                custos.add(custo(player, eArma ? 3 : 0, c[0]));
                if (c[1] > 0) {
                    custos.add(custo(player, 1, c[1]));
                }
                coins = c[2];
                // Armor shows 1% per level and other items 3% per level. A +2 weapon previews
                // "+6%" then "+9%", and a +2 armor piece previews "+2%" then "+3%".
                linhas.add(linha(eArma ? "Proteção extra" : "Dano extra",
                        "+" + (eArma ? nivel : nivel * 3) + "%",
                        "+" + (eArma ? nivel + 1 : (nivel + 1) * 3) + "%"));
                if (eArma) {
                    // Armadura: a blindagem cresce e a peça ganha linhas de atributo.
                    int base = BlindagemServer.pecaBase(item);
                    float mult = 0.066f;
                    // Rounded base times (1 + 0.066 × level). A base of 100 at level 2 shows 113
                    // and then 120 for level 3.
                    linhas.add(linha("Blindagem", String.valueOf(Math.round(base * (1 + mult * nivel))),
                            String.valueOf(Math.round(base * (1 + mult * (nivel + 1))))));
                    int soma = 0;
                    int[] p = pontosForja(item);
                    for (int v : p) {
                        soma += v;
                    }
                    // Shows the current point total plus the 2 points a success is expected to
                    // add. The actual roll in bonusArmadura may differ.
                    linhas.add(linha("Pontos de atributo", "+" + soma, "+" + (soma + 2) + " (aleatório)"));
                }
                // Readiness is based on the counts captured in custos when the panel was built and
                // on the current Coins balance.
                ok = temTudo(player, custos, coins);
                if (!ok) {
                    aviso = falta(custos, coins, player);
                }
            }
            case 2 -> {
                aba = "Recupera toda a durabilidade. Armadura quebrada volta a dar blindagem.";
                botao = "SEGURE PARA REPARAR";
                if (item.isEmpty()) {
                    aviso = "Escolha um item gasto no seu inventário.";
                    break;
                }
                // Only damageable items that have taken some damage can be repaired.
                if (!item.isDamageableItem() || item.getDamageValue() <= 0) {
                    aviso = "Esse item não precisa de reparo.";
                    break;
                }
                int[] c = custoReparo(item);
                custos.add(custo(player, eArma ? 3 : 0, c[0]));
                coins = c[2];
                // Holds remaining durability, shown out of the maximum. For example, 40 / 100
                // previews 100 / 100.
                int pct = item.getMaxDamage() - item.getDamageValue();
                linhas.add(linha("Durabilidade", pct + " / " + item.getMaxDamage(),
                        item.getMaxDamage() + " / " + item.getMaxDamage()));
                ok = temTudo(player, custos, coins);
                if (!ok) {
                    aviso = falta(custos, coins, player);
                }
            }
            default -> {
                aba = "Transforma um item Lendário em Exótico, com atributos novos de exótico.";
                botao = "SEGURE PARA TORNAR EXÓTICO";
                if (item.isEmpty()) {
                    aviso = "Escolha um item Lendário no seu inventário.";
                    break;
                }
                if (!Materiais.desmontavel(item)) {
                    aviso = "Só armas e armaduras viram exóticas.";
                    break;
                }
                // Only rarity 3 qualifies. Rarity 4 gets its own message and lower rarities the
                // general one.
                if (rarItem != 3) {
                    aviso = rarItem == 4 ? "Esse item já é Exótico."
                            : "Só itens Lendários podem virar Exóticos.";
                    break;
                }
                // Needs 2 of material 4 for armor (2 otherwise) plus 50 of material 1, with 5000
                // coins shown.
                custos.add(custo(player, eArma ? 4 : 2, 2));
                custos.add(custo(player, 1, 50));
                coins = 5000;
                depois = "Exótico";
                linhas.add(linha("Raridade", "Lendário", "Exótico"));
                ok = temTudo(player, custos, coins);
                if (!ok) {
                    aviso = falta(custos, coins, player);
                }
            }
        }

        painel.addProperty("info", aba);
        painel.addProperty("botao", botao);
        painel.addProperty("aviso", aviso);
        painel.addProperty("ok", ok);
        painel.addProperty("chance", chance);
        painel.addProperty("depois", depois);
        painel.addProperty("depoisNivel", nivelDepois);
        // Failure text appears only for chances below 100. A +2 item at 75% shows "...continua
        // +2", while level 0 has 100% and shows none.
        painel.addProperty("falha", chance >= 0 && chance < 100 ? "Perde o material, o item continua +" + nivel : "");
        painel.addProperty("coins", coins);
        painel.add("custos", custos);
        painel.add("linhas", linhas);
        data.hints = List.of("[Clique] Escolher item", "[Segure] Confirmar", "[ESC] Voltar");
    }

    // ------------------------------------------------------------------

    /** Locais de item validos no inventario do jogador. */
    static boolean locValido(int a) {
        // Valid codes are 0..81 except 72, then 100..108, then 204..235. 72 and 200..203 are
        // rejected, so hotbar slots 0..3 are reachable only as 100..103.
        if (a >= 0 && a < 82 && a != 72) {
            return true;
        }
        if (a >= 100 && a <= 108) {
            return true;
        }
        return a >= 204 && a < 236;
    }

    /** Itens do jogador, para a lista de escolha. */
    static JsonArray meus(ServerPlayer player, boolean soMelhoraveis) {
        // Lists equipped slots first, then reserve, then backpack, skipping empty stacks and using
        // the same codes locValido accepts.
        JsonArray lista = new JsonArray();
        List<Integer> locais = new ArrayList<>();
        for (int i = 100; i <= 108; i++) {
            locais.add(i);
        }
        for (int i = 0; i < 82; i++) {
            if (i != 72) {
                locais.add(i);
            }
        }
        for (int i = 204; i < 236; i++) {
            locais.add(i);
        }
        for (int loc : locais) {
            ItemStack s = InvServer.get(player, loc);
            if (s.isEmpty()) {
                continue;
            }
            // In forge mode only dismantlable items and pets are listed.
            if (soMelhoraveis && !(Materiais.desmontavel(s) || Pets.eh(s))) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("loc", loc);
            // 100..199 is labelled equipped, below 100 reserve, and the rest backpack.
            o.addProperty("onde", loc >= 100 && loc < 200 ? "Equipado"
                    : loc < 100 ? "Reserva" : "Mochila");
            o.add("item", MenuData.encode(player.registryAccess(), s));
            lista.add(o);
        }
        return lista;
    }

    static String origem(int loc) {
        // 102 gives "slot 3", 105 gives the armor text, and 206 gives "slot 7". Other codes below
        // 100 are reserve, and the remaining ones backpack.
        if (loc >= 100 && loc < 104) {
            return "veio do slot " + (loc - 99);
        }
        if (loc >= 104 && loc < 108) {
            return "veio da armadura";
        }
        if (loc >= 204 && loc < 209) {
            return "veio do slot " + (loc - 199);
        }
        return loc >= 0 && loc < 100 ? "veio da reserva" : "veio da mochila";
    }

    // ------------------------------------------------------------------
    // CUSTO E ACOES
    // ------------------------------------------------------------------

    private static JsonArray custo(ServerPlayer player, int mat, int qtd) {
        // Cost row laid out as [name, amount owned, amount needed, material index]. temTudo and
        // falta read positions 1 and 2.
        JsonArray a = new JsonArray();
        a.add(Materiais.NOMES[mat]);
        a.add(Materiais.contar(player, mat));
        a.add(qtd);
        a.add(mat);
        return a;
    }

    private static boolean temTudo(ServerPlayer player, JsonArray custos, long coins) {
        for (var e : custos) {
            // Every material row must have owned amount at least equal to the needed amount.
            if (e.getAsJsonArray().get(1).getAsInt() < e.getAsJsonArray().get(2).getAsInt()) {
                return false;
            }
        }
        long[] bal = TyraMenu.balances(player);
        // Coins are compared in cents, so 1500 coins needs a balance of 150000. With no balance
        // available, any positive price fails.
        return coins <= 0 || (bal != null && bal[0] >= coins * 100);
    }

    private static String falta(JsonArray custos, long coins, ServerPlayer player) {
        // Reports only the first material that is short. If no material is short, it assumes coins
        // are what is missing.
        for (var e : custos) {
            JsonArray c = e.getAsJsonArray();
            int f = c.get(2).getAsInt() - c.get(1).getAsInt();
            if (f > 0) {
                return "✖ Falta " + f + " " + c.get(0).getAsString()
                        + ". Ache no loot, desmonte itens ou compre no Mercado.";
            }
        }
        return "✖ Coins insuficientes: precisa de " + ElisionMenu.money(coins) + " Coins.";
    }

    private static void executarForja(ServerPlayer player, Estado estado) {
        // Runs only where BauServer.podeAbrir allows. Every later check is repeated here rather
        // than trusting the panel's ok flag.
        if (!BauServer.podeAbrir(player)) {
            nota(estado, false, "A forja só funciona no abrigo.");
            return;
        }
        // Reads the item again at execution time, so whatever is at the location now is what gets
        // processed.
        ItemStack item = estado.loc >= 0 ? InvServer.get(player, estado.loc) : ItemStack.EMPTY;
        if (item.isEmpty()) {
            nota(estado, false, "Escolha um item primeiro.");
            return;
        }
        String nome = item.getHoverName().getString().replace('_', ' ');
        boolean eArma = Materiais.armadura(item);
        int nivel = nivel(item);
        int rarItem = Math.max(0, Materiais.raridade(item));

        switch (estado.tab) {
            case 0 -> {
                // PET: vira 1 equipamento aleatorio da mesma raridade.
                if (Pets.eh(item)) {
                    int rarPet = Math.max(0, Math.min(4, Pets.raridade(item)));
                    // The replacement equipment is drawn before the pet is removed, so a failed
                    // draw leaves the pet in place.
                    ItemStack novo = equipamentoAleatorio(player, rarPet);
                    if (novo.isEmpty()) {
                        nota(estado, false, "Não consegui sortear o equipamento agora. O pet continua com você.");
                        return;
                    }
                    // Clears the pet's slot, then hands over a copy of the new equipment.
                    InvServer.set(player, estado.loc, ItemStack.EMPTY);
                    InvServer.receber(player, novo.copy());
                    player.level().playSound(null, player.blockPosition(),
                            SoundEvents.SMITHING_TABLE_USE,
                            SoundSource.PLAYERS, 1f, 0.8f);
                    auditoria("PET->EQUIPAMENTO jogador=" + player.getGameProfile().getName()
                            + " pet=" + nome + " raridade=" + rarPet
                            + " recebeu=" + novo.getHoverName().getString());
                    // Resets the selection so later clicks cannot point at the now-empty slot.
                    estado.loc = -1;
                    nota(estado, true, "✔ " + nome + " virou " + novo.getHoverName().getString() + ".");
                    return;
                }
                if (!Materiais.desmontavel(item)) {
                    // Items that cannot be dismantled return without a note. The panel already
                    // showed the reason.
                    return;
                }
                // A copy taken before clearing the slot is what BlindagemServer dismantles.
                ItemStack antes = item.copy();
                InvServer.set(player, estado.loc, ItemStack.EMPTY);
                BlindagemServer.desmontarPublico(player, antes);
                auditoria("DESMONTAR jogador=" + player.getGameProfile().getName()
                        + " item=" + nome + " raridade=" + rarItem);
                estado.loc = -1;
                nota(estado, true, "✔ " + nome + " desmontado.");
            }
            case 1 -> {
                if (!Materiais.desmontavel(item) || nivel >= 5) {
                    return;
                }
                int[] c = custoNivel(nivel + 1);
                int matNivel = eArma ? 3 : 0;
                // Both counts are checked. c[1] is 0 below level 3, so that part always passes
                // there.
                if (Materiais.contar(player, matNivel) < c[0] || Materiais.contar(player, 1) < c[1]) {
                    nota(estado, false, "Material insuficiente.");
                    return;
                }
                // Coins are charged first, in cents. If spending the materials then fails, the
                // same amount is deposited back.
                if (!Eco.sacar(player, (long) c[2] * 100, "forja nivel " + (nivel + 1))) {
                    nota(estado, false, "Coins insuficientes.");
                    return;
                }
                if (!Materiais.gastar(player, matNivel, c[0]) || !Materiais.gastar(player, 1, c[1])) {
                    Eco.depositar(player.getUUID(), player.getGameProfile().getName(),
                            (long) c[2] * 100, "devolucao forja");
                    nota(estado, false, "Material insuficiente. Os Coins foram devolvidos.");
                    return;
                }
                // Rolls 0..99 against the chance for the current level. At +3 the chance is 60, so
                // rolls 0..59 succeed.
                boolean sucesso = player.getRandom().nextInt(100) < CHANCE[nivel];
                if (sucesso) {
                    // The level is written into this stack in place, so bonusArmadura sees the new
                    // level before the stack is stored back at its location.
                    setNivel(item, nivel + 1);
                    // Armadura pega linhas de personalizacao na propria peca.
                    String linhas = eArma ? bonusArmadura(item, player.getRandom()) : "";
                    InvServer.set(player, estado.loc, item);
                    player.level().playSound(null, player.blockPosition(),
                            SoundEvents.SMITHING_TABLE_USE,
                            SoundSource.PLAYERS, 1f, 1f);
                    nota(estado, true, "✔ " + nome + " subiu para +" + (nivel + 1) + "!"
                            + (linhas.isEmpty() ? "" : " Ganhou " + linhas + "."));
                } else {
                    // Falha: perde o material, o nivel CONTINUA.
                    player.level().playSound(null, player.blockPosition(),
                            SoundEvents.ANVIL_BREAK,
                            SoundSource.PLAYERS, 0.7f, 1f);
                    nota(estado, false, "✖ A forja falhou. O material foi gasto e o item continua +"
                            + nivel + ".");
                }
                // Logged for both outcomes, with the coin cost in whole units.
                auditoria("MELHORAR jogador=" + player.getGameProfile().getName()
                        + " item=" + nome + " de=+" + nivel + " sucesso=" + sucesso
                        + " coins=" + c[2]);
            }
            case 2 -> {
                if (!item.isDamageableItem() || item.getDamageValue() <= 0) {
                    return;
                }
                // Same order as leveling: check material, charge coins, spend material, and refund
                // coins if spending fails.
                int[] c = custoReparo(item);
                int matRep = eArma ? 3 : 0;
                if (Materiais.contar(player, matRep) < c[0]) {
                    nota(estado, false, "Material insuficiente.");
                    return;
                }
                if (!Eco.sacar(player, (long) c[2] * 100, "reparo")) {
                    nota(estado, false, "Coins insuficientes.");
                    return;
                }
                if (!Materiais.gastar(player, matRep, c[0])) {
                    Eco.depositar(player.getUUID(), player.getGameProfile().getName(),
                            (long) c[2] * 100, "devolucao reparo");
                    nota(estado, false, "Material insuficiente. Os Coins foram devolvidos.");
                    return;
                }
                // Restores full durability on this stack, then writes it back at its location.
                item.setDamageValue(0);
                InvServer.set(player, estado.loc, item);
                player.level().playSound(null, player.blockPosition(),
                        SoundEvents.ANVIL_USE,
                        SoundSource.PLAYERS, 0.7f, 1.2f);
                auditoria("REPARAR jogador=" + player.getGameProfile().getName()
                        + " item=" + nome + " coins=" + c[2]);
                nota(estado, true, "✔ " + nome + " reparado.");
            }
            default -> {
                if (!Materiais.desmontavel(item) || rarItem != 3) {
                    return;
                }
                int matEx = eArma ? 4 : 2;
                if (Materiais.contar(player, matEx) < 2 || Materiais.contar(player, 1) < 50) {
                    nota(estado, false, "Material insuficiente.");
                    return;
                }
                // Charges 500000 cents.
                if (!Eco.sacar(player, 500_000, "exotico")) {
                    nota(estado, false, "Coins insuficientes.");
                    return;
                }
                // Requalifies a copy, so the original stays in its slot if requalification fails.
                // In that case the coins are refunded.
                ItemStack novo = item.copy();
                if (!QualidadeServer.requalificar(novo, "exotic", ArmaduraServer.nivelBlindagem(player))) {
                    Eco.depositar(player.getUUID(), player.getGameProfile().getName(),
                            500_000, "devolucao exotico");
                    nota(estado, false, "Não foi possível transformar esse item agora. Os Coins foram devolvidos.");
                    return;
                }
                // Materials are spent only after requalification succeeded. A shortfall here also
                // refunds the coins.
                if (!Materiais.gastar(player, matEx, 2) || !Materiais.gastar(player, 1, 50)) {
                    Eco.depositar(player.getUUID(), player.getGameProfile().getName(),
                            500_000, "devolucao exotico");
                    nota(estado, false, "Material insuficiente. Os Coins foram devolvidos.");
                    return;
                }
                // The forge level is carried onto the new copy when above 0.
                if (nivel > 0) {
                    setNivel(novo, nivel);
                }
                InvServer.set(player, estado.loc, novo);
                player.level().playSound(null, player.blockPosition(),
                        SoundEvents.UI_TOAST_CHALLENGE_COMPLETE,
                        SoundSource.PLAYERS, 0.8f, 1f);
                auditoria("EXOTICO jogador=" + player.getGameProfile().getName()
                        + " item=" + nome + " coins=5000");
                nota(estado, true, "✔ " + nome + " agora é Exótico!");
            }
        }
    }

    // ------------------------------------------------------------------
    // CACADA - a ELISION B-44
    //
    // Le e cria as cacadas do lanromex-bounties por reflexao.
    // ------------------------------------------------------------------

    // A instancia do sistema de cacadas, por reflexao.
    private static Object bounties() throws Exception {
        // Reads the bounty engine's static INSTANCE field. Errors propagate to the caller, which
        // decides how to report them.
        Class<?> cls = Class.forName("br.com.lanromex.bounties.LanromexBounties");
        Field field = cls.getDeclaredField("INSTANCE");
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * Painel da caçada: jogadores online (filtrados pela busca), o valor
     * escolhido e o mural das caçadas ativas.
     */
    private static void cacador(ServerPlayer player, Estado estado, MenuData data, JsonObject painel) {
        // Fills the bounty panel. Active bounties are read by reflection into maps keyed by target
        // name, and the maps are then joined with the online player list.
        data.npcEntityId = NpcLookup.entityId(player, "warthund");
        data.tag = "CONTRATANTE DE CAÇADAS";
        data.name = "ELISION B-44";
        data.subtitle = "Contratante de caçadas • Abrigo";
        data.quote = "\"Todo mundo tem um preço. Eu só anoto quem paga.\"";
        data.accent = 0xE5484D;
        data.tabs = List.of("CRIAR CAÇADA", "MURAL", "MINHAS CAÇADAS");

        JsonArray alvos = new JsonArray();
        // Filtering is case-insensitive, and an empty filter lists everyone.
        String filtro = estado.alvo.toLowerCase(Locale.ROOT);
        Map<String, Long> premios = new HashMap<>();
        Map<String, Long> premiosCash = new HashMap<>();
        Map<String, String> donos = new HashMap<>();
        Map<String, long[]> criadas = new HashMap<>();
        long duracao = 0;
        try {
            Object motor = bounties();
            Object estadoCaca = campo(motor.getClass(), "state").get(motor);
            Object cfg = campo(motor.getClass(), "config").get(motor);
            // The configured duration in seconds is turned into milliseconds. 86400 seconds gives
            // 86,400,000 ms, shown below as 24 hours.
            duracao = ((Number) campo(cfg.getClass(), "durationSeconds").get(cfg)).longValue() * 1000L;
            for (Object caca : ((Map<?, ?>) campo(estadoCaca.getClass(), "bounties").get(estadoCaca)).values()) {
                // Only bounties whose status reads "ACTIVE" are collected.
                if (!"ACTIVE".equals(String.valueOf(campo(caca.getClass(), "status").get(caca)))) {
                    continue;
                }
                String nome = String.valueOf(campo(caca.getClass(), "targetName").get(caca));
                premios.put(nome, ((Number) campo(caca.getClass(), "coins").get(caca)).longValue());
                premiosCash.put(nome, ((Number) campo(caca.getClass(), "cash").get(caca)).longValue());
                donos.put(nome, String.valueOf(campo(caca.getClass(), "creator").get(caca)));
                criadas.put(nome, new long[]{((Number) campo(caca.getClass(), "created").get(caca)).longValue()});
            }
        } catch (Throwable e) {
            // If the engine cannot be read, the maps stay empty, the player list still shows, and
            // a warning is added.
            painel.addProperty("aviso", "Caçadas indisponíveis agora.");
        }
        for (ServerPlayer p : player.server.getPlayerList().getPlayers()) {
            String nome = p.getGameProfile().getName();
            // Name match is a case-insensitive substring test, so "ana" matches "Mariana".
            if (!filtro.isEmpty() && !nome.toLowerCase(Locale.ROOT).contains(filtro)) {
                continue;
            }
            JsonObject linha = new JsonObject();
            linha.addProperty("nome", nome);
            linha.addProperty("uuid", p.getUUID().toString());
            linha.addProperty("eu", p == player);
            // The overworld is labelled as the shelter and every other dimension as the open
            // world.
            linha.addProperty("onde", p.level().dimension().location().getPath().equals("overworld")
                    ? "Abrigo" : "Mundo aberto");
            linha.addProperty("recompensa", premios.getOrDefault(nome, 0L));
            alvos.add(linha);
            // The list stops at 8 players.
            if (alvos.size() >= 8) {
                break;
            }
        }
        painel.add("jogadores", alvos);
        painel.addProperty("busca", estado.alvo);
        painel.addProperty("valor", estado.valor);
        String selecionado = estado.item;
        painel.addProperty("selecionado", selecionado);
        // jaTem gives the chosen target's existing reward in the currency currently selected. Both
        // currencies are also sent separately.
        painel.addProperty("jaTem", (estado.cash ? premiosCash : premios).getOrDefault(selecionado, 0L));
        painel.addProperty("jaTemCoins", premios.getOrDefault(selecionado, 0L));
        painel.addProperty("jaTemCash", premiosCash.getOrDefault(selecionado, 0L));
        painel.addProperty("cash", estado.cash);
        painel.addProperty("duracao", duracao / 3_600_000L);
        JsonArray mural = new JsonArray();
        long dur = duracao;
        // The wall is sorted by Coins reward, highest first.
        premios.entrySet().stream()
                .sorted((a, b) -> Long.compare(b.getValue(), a.getValue()))
                .forEach(e -> {
                    JsonObject m = new JsonObject();
                    m.addProperty("nome", e.getKey());
                    m.addProperty("coins", e.getValue());
                    m.addProperty("cash", premiosCash.getOrDefault(e.getKey(), 0L));
                    // Marks bounties whose creator field matches this player's UUID as a string.
                    m.addProperty("minha", donos.getOrDefault(e.getKey(), "").equals(player.getUUID().toString()));
                    long[] h = criadas.get(e.getKey());
                    // Time left is creation time plus duration minus now.
                    m.addProperty("expira", h == null ? "" : ElisionMenu.duration(h[0] + dur - System.currentTimeMillis()));
                    mural.add(m);
                });
        painel.add("mural", mural);
        data.hints = List.of("[Clique] Escolher alvo", "[Segure] Pagar e criar", "[ESC] Voltar");
    }

    /**
     * Cria uma caçada no alvo escolhido, ou aumenta a que ele ja tem.
     * Se foi cobrado ou nao e decidido comparando o saldo antes e depois.
     */
    private static void executarCacada(ServerPlayer player, Estado estado) throws Exception {
        // The target is found by exact name among online players. Offline targets and the player
        // themselves are refused before the engine is touched.
        String alvo = estado.item;
        if (alvo.isEmpty()) {
            nota(estado, false, "Escolha um jogador primeiro.");
            return;
        }
        ServerPlayer encostado = player.server.getPlayerList().getPlayerByName(alvo);
        if (encostado == null) {
            nota(estado, false, "Esse jogador não está online.");
            return;
        }
        if (encostado == player) {
            nota(estado, false, "Você não pode colocar caçada em si mesmo.");
            return;
        }
        Object motor = bounties();
        // hasBounty is invoked as a static method, so a null receiver is passed.
        boolean jaCacado = (boolean) metodo(motor.getClass(), "hasBounty", UUID.class).invoke(null, encostado.getUUID());
        // O motivo da recusa vai para o jogador, na nota da bancada.
        String recusa = motivoCacada(motor, player, jaCacado, estado.valor, estado.cash);
        if (recusa != null) {
            nota(estado, false, recusa);
            return;
        }
        Method contribuir = metodo(motor.getClass(), "contribute",
                ServerPlayer.class, UUID.class, String.class, boolean.class, boolean.class, long.class);
        // Balances are read before and after contributing. The engine call itself gives no result
        // that is used here.
        long[] antes = TyraMenu.balances(player);
        contribuir.invoke(motor, player, encostado.getUUID(), encostado.getGameProfile().getName(),
                !jaCacado, estado.cash, (long) estado.valor);
        player.closeContainer();
        long[] depois = TyraMenu.balances(player);
        // Foi pago se o saldo da moeda escolhida (0 = Coins, 1 = Cash) caiu.
        boolean mudou = antes != null && depois != null
                && depois[estado.cash ? 1 : 0] < antes[estado.cash ? 1 : 0];
        auditoria("CACADA jogador=" + player.getGameProfile().getName()
                + " alvo=" + alvo + " coins=" + estado.valor + " pago=" + mudou);
        nota(estado, mudou,
                mudou
                        ? "✔ " + (jaCacado ? "Recompensa de " + alvo + " aumentada em " : "Caçada em " + alvo + " criada com ")
                        + ElisionMenu.money(estado.valor) + (estado.cash ? " Cash." : " Coins.")
                        : (jaCacado ? "A recompensa não foi aumentada." : "A caçada não foi criada.")
                        + " Nada foi cobrado.");
    }

    /**
     * A recusa, em frase: valor, saldo, cooldown e limite de caçadas ativas.
     * Devolve null quando a caçada pode seguir.
     */
    private static String motivoCacada(Object motor, ServerPlayer player, boolean jaCacado, long valor, boolean cash) {
        // Checks run in order: amount, balance, then (for new bounties only) cooldown and active
        // limit.
        if (valor <= 0) {
            return "Escolha um valor: clique nos botões de + ou digite outro.";
        }
        long[] bal = TyraMenu.balances(player);
        String moeda = cash ? "Cash" : "Coins";
        // valor is in whole units while the balance is in cents, so 1000 needs 100000. An unknown
        // balance skips this check.
        if (bal != null && bal[cash ? 1 : 0] < valor * 100L) {
            return moeda + " insuficiente: você tem " + ElisionMenu.money(bal[cash ? 1 : 0] / 100L)
                    + " e a recompensa é de " + ElisionMenu.money(valor) + " " + moeda + ".";
        }
        if (jaCacado) {
            // Aumentar uma caçada existente nao passa por cooldown nem limite.
            return null;
        }
        try {
            Object estado = campo(motor.getClass(), "state").get(motor);
            @SuppressWarnings("unchecked")
            Map<String, Long> esperas = (Map<String, Long>) campo(estado.getClass(), "cooldowns").get(estado);
            // The cooldown map stores an end timestamp per player UUID string, and a missing entry
            // counts as no wait.
            long falta = esperas.getOrDefault(player.getUUID().toString(), 0L) - System.currentTimeMillis();
            if (falta > 0) {
                // Rounds up to whole seconds. 61,500 ms gives 62 seconds, shown as "1:02".
                long s = (falta + 999L) / 1000L;
                return "Você criou uma caçada há pouco. Aguarde "
                        + String.format(Locale.ROOT, "%d:%02d", s / 60, s % 60)
                        + " para criar outra. Aumentar uma que já existe pode a qualquer hora.";
            }
            var cfg = campo(motor.getClass(), "config").get(motor);
            int max = campo(cfg.getClass(), "maximumActiveBounties").getInt(cfg);
            // Counts the engine's current active bounties against the configured maximum.
            if (metodo(motor.getClass(), "active").invoke(motor) instanceof Collection<?> ativas
                    && ativas.size() >= max) {
                return "Já existem " + max + " caçadas ativas (o limite). Espere uma terminar ou aumente uma do mural.";
            }
        } catch (Throwable ignorar) {
            // Falha ao ler por reflexao nao barra a caçada.
        }
        return null;
    }

    /**
     * getDeclaredField searches only the given class, not its superclasses, and opens private
     * fields for reading.
     */
    static Field campo(Class<?> cls, String nome) throws NoSuchFieldException {
        Field field = cls.getDeclaredField(nome);
        field.setAccessible(true);
        return field;
    }

    /**
     * Looks up only methods declared on that exact class with those parameter types, and makes
     * them callable even if private.
     */
    private static Method metodo(Class<?> cls, String nome, Class<?>... tipos) throws NoSuchMethodException {
        Method m = cls.getDeclaredMethod(nome, tipos);
        m.setAccessible(true);
        return m;
    }

    static void selecionarAlvo(Estado estado, String valor) {
        // Sets the target name that executarCacada will look up.
        estado.item = valor;
    }

    // ------------------------------------------------------------------
    // ECONOMIA E AUDITORIA
    // ------------------------------------------------------------------

    static final class Eco {
        /**
         * Finds the economy API by class name and unwraps its Optional provider, throwing when
         * none is registered so callers fall into their error branch.
         */
        private static Object api() throws Exception {
            Class<?> api = Class.forName("br.com.gabirubs.darkeconomy.api.DarkEconomyAPI");
            Object opt = api.getMethod("economy").invoke(null);
            Object provider = ((Optional<?>) opt).orElse(null);
            if (provider == null) {
                throw new IllegalStateException("economia indisponível");
            }
            return provider;
        }

        /**
         * The provider interface, used to look up getBalance, withdraw and deposit by name.
         */
        private static Class<?> prov() throws Exception {
            return Class.forName("br.com.gabirubs.darkeconomy.api.EconomyProvider");
        }

        static boolean sacar(ServerPlayer player, long centavos, String motivo) {
            // Amounts are in cents. Zero or negative amounts succeed without contacting the
            // economy.
            if (centavos <= 0) {
                return true;
            }
            try {
                Object provider = api();
                // Checks the balance first, so a short balance returns false before any withdrawal
                // is attempted.
                long saldo = (long) prov().getMethod("getBalance", UUID.class).invoke(provider, player.getUUID());
                if (saldo < centavos) {
                    return false;
                }
                Object resposta = prov().getMethod("withdraw", UUID.class, String.class, long.class)
                        .invoke(provider, player.getUUID(), player.getGameProfile().getName(), centavos);
                // Success is read from the response object's success() method.
                boolean ok = (boolean) resposta.getClass().getMethod("success").invoke(resposta);
                if (ok) {
                    // Only successful withdrawals are audited.
                    auditoria("SAQUE jogador=" + player.getGameProfile().getName()
                            + " centavos=" + centavos + " motivo=" + motivo);
                }
                return ok;
            } catch (Throwable e) {
                LOG.error("LanromexUI: falha ao cobrar {} ({})", player.getGameProfile().getName(), motivo, e);
                return false;
            }
        }

        static boolean depositar(UUID uuid, String nome, long centavos, String motivo) {
            if (centavos <= 0) {
                return true;
            }
            try {
                Object resposta = prov().getMethod("deposit", UUID.class, String.class, long.class)
                        .invoke(api(), uuid, nome, centavos);
                boolean ok = (boolean) resposta.getClass().getMethod("success").invoke(resposta);
                // Deposits are audited whether or not they succeed.
                auditoria("DEPOSITO jogador=" + nome + " centavos=" + centavos
                        + " motivo=" + motivo + " ok=" + ok);
                return ok;
            } catch (Throwable e) {
                // A failed deposit is both logged as an error and written to the audit file.
                LOG.error("LanromexUI: FALHA AO DEPOSITAR {} centavos para {} ({})", centavos, nome, motivo, e);
                auditoria("DEPOSITO FALHOU jogador=" + nome + " centavos=" + centavos + " motivo=" + motivo);
                return false;
            }
        }
    }

    /**
     * Synchronized so that lines written through this method do not interleave. Each call appends
     * one timestamped line under the config folder, creating the folder if needed.
     */
    static synchronized void auditoria(String linha) {
        try {
            Path arquivo = FMLPaths.CONFIGDIR.get().resolve("rizomaui").resolve("bancada-auditoria.log");
            Files.createDirectories(arquivo.getParent());
            Files.writeString(arquivo,
                    LocalDateTime.now() + " " + linha + System.lineSeparator(),
                    StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE,
                    StandardOpenOption.APPEND);
        } catch (Exception e) {
            // Write errors only produce a warning and never interrupt the operation being audited.
            LOG.warn("LanromexUI: não consegui gravar a auditoria: {}", e.toString());
        }
    }

    private static Component unused() {
        // Returns an empty text component.
        return Component.empty();
    }

    private static List<String> vazio() {
        return new ArrayList<>();
    }

    // ------------------------------------------------------------------
    // AUXILIARES DE ITEM
    // ------------------------------------------------------------------

    static String nomeDe(ItemStack stack) {
        // Display name with underscores turned into spaces, matching how executarForja builds item
        // names.
        return stack.getHoverName().getString().replace('_', ' ');
    }

    static int cat(ItemStack stack) {
        // Passes the category lookup through to InvCats.
        return InvCats.cat(stack);
    }
}
