package br.com.lanromex.ui;

import br.com.lanromex.ui.inv.InvServer;

import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

// GERA UM SET DE TESTE LENDÁRIO (forja +0..+5). Passa pelo LanromexLoot do SERVIDOR:
// o resolvedor de engramas sorteia um equipamento lendário do tipo pedido, trocamos
// item/gunId pela peça que precisamos e criamos o ItemStack pelo createItem do loot.
final class KitTeste {
    /**
     * Loot server class read by reflection; only its LOOT_TABLES field is touched here.
     */
    private static final String LOOT = "br.com.lanromex.loot.LanromexLootServer";

    /**
     * Sets are drawn separately for each piece, so one kit can mix sets, e.g.
     * rizomamc:scout_helmet with rizomamc:fbi_boots.
     */
    private static final String[] CONJUNTOS = {
            "scout", "sniper", "medical", "joker", "fbi", "atf", "dea", "irs",
            "attacker", "defender", "chemical_protective", "atf_vest", "fbi_armed",
            "dea_armed", "joker_armed", "armored_chemical"};
    private static final String[] PARTES = {"helmet","chestplate","leggings","boots"};

    // jogador da rodada
    private static ServerPlayer jogador;

    private KitTeste() {}

    /**
     * Needs permission level 2. Brigadier rejects forge values outside 0..5 before dar runs.
     */
    static void register() {
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent event) -> event.getDispatcher()
                .register(Commands.literal("kitteste").requires(s -> s.hasPermission(2))
                        // /kitteste          → sorteia tudo, sem forja
                        // /kitteste <forja>  → sorteia tudo e cria o equipamento já no
                        //                      nível de forja pedido (0..5)
                        .executes(ctx -> dar(ctx.getSource(), 0))
                        .then(Commands.argument("forja", IntegerArgumentType.integer(0, 5))
                                .executes(ctx -> dar(ctx.getSource(),
                                        IntegerArgumentType.getInteger(ctx, "forja"))))));
    }

    /**
     * Every piece is built before anything is given. Any throw aborts the whole kit and returns 0,
     * so the player never gets a partial set. Returns 1 on success.
     */
    private static int dar(CommandSourceStack source, int forja) {
        ServerPlayer sp = source.getPlayer();
        if (sp == null) { source.sendFailure(Component.literal("Use dentro do jogo.")); return 0; }

        List<ItemStack> itens = new ArrayList<>();
        List<String> nomes = new ArrayList<>();
        RandomSource rnd = sp.getRandom();
        try {
            preparar(sp); // resolvers precisam dos paths + tabelas carregadas
            for (String part : PARTES) {
                // conjunto sorteado a cada peça
                jogador = sp;
                // The player is taken from the command source, never from an argument.
                itens.add(armadura("rizomamc:" + CONJUNTOS[rnd.nextInt(CONJUNTOS.length)] + "_" + part, forja, rnd));
            }
            itens.add(arma("firearm", "tacz:scar_l", null, forja));
            itens.add(arma("firearm", "tacz:glock_17", null, forja));
            itens.add(arma("melee", null, "rizomamc:katana", forja));
        } catch (Throwable t) {
            source.sendFailure(Component.literal("✖ Não consegui criar o kit pelo LanromexLoot: " + t));
            return 0;
        }

        for (ItemStack it : itens) {
            if (it.isEmpty()) continue; // resolvedor não achou equipamento daquele slot
            nomes.add(it.getHoverName().getString());
            InvServer.receber(sp, it);
        }
        // With forge 0 the title leaves out the "+N" suffix.
        source.sendSuccess(() -> Component.literal("§6✦ Kit de teste lendário" + (forja > 0 ? " +" + forja : "") + ": §f"
                + String.join("§7, §f", nomes)), false);
        return 1;
    }

    // Inicializa os paths do loot e carrega as tabelas se ainda estiverem vazias.
    private static void preparar(ServerPlayer sp) throws Exception {
        TyraMenu.call("initPaths", sp.server);
        java.lang.reflect.Field poolField = Class.forName(LOOT).getDeclaredField("LOOT_TABLES");
        poolField.setAccessible(true);
        // initPaths runs on every call. Tables load only while LOOT_TABLES is still empty, so
        // repeated commands don't reload them.
        if (((java.util.Map<?, ?>) poolField.get(null)).isEmpty()) TyraMenu.call("loadAll");
    }

    // Peça de armadura lendária com o item pedido; sem equipamento do resolvedor,
    // cai num item cru marcado como lendário.
    private static ItemStack armadura(String defItem, int forja, RandomSource rnd) throws Exception {
        // The resolver path comes first. Only an empty result falls back to the raw registry item.
        ItemStack it = criar("armor", null, defItem);
        if (it.isEmpty()) {
            // fallback direto: o item sai marcado `legendary`
            it = new ItemStack(BuiltInRegistries.ITEM.get(
                    net.minecraft.resources.ResourceLocation.parse(defItem)));
            // Resulting tag is {LanromexQuality:{rarity:"legendary"}}, replacing any custom data
            // already on the stack.
            net.minecraft.nbt.CompoundTag c = new net.minecraft.nbt.CompoundTag();
            c.putString("rarity", "legendary");
            net.minecraft.nbt.CompoundTag q = new net.minecraft.nbt.CompoundTag();
            q.put("LanromexQuality", c);
            it.set(DataComponents.CUSTOM_DATA, CustomData.of(q));
        }
        br.com.lanromex.ui.inv.ArmaduraServer.marcar(it, 100000);
        // encadeia a forja de teste até o nível pedido
        for (int n = 1; n <= forja; n++) {
            // Armor gets one bonus roll per level. Forge 3 sets levels 1, 2 and 3, with three
            // rolls in total.
            BancadaServer.setNivel(it, n);
            BancadaServer.bonusArmadura(it, rnd);
        }
        return it;
    }

    /**
     * Weapons jump straight to the requested level with no per-level bonus. Forge 0 and empty
     * stacks are left untouched.
     */
    private static ItemStack arma(String tipo, String gunId, String defItem, int forja) throws Exception {
        ItemStack it = criar(tipo, gunId, defItem);
        if (!it.isEmpty() && forja > 0) BancadaServer.setNivel(it, forja);
        return it;
    }

    // Sorteia até 200 equipamentos lendários até achar um do tipo pedido, copia-o,
    // troca gunId/item e limpa perk/qualidade/instância antes de criar o ItemStack.
    // Devolve vazio se o resolvedor não achou equipamento desse tipo.
    private static ItemStack criar(String tipo, String gunId, String defItem) throws Exception {
        Object eq = null;
        // At most 200 draws, stopping at the first whose equipmentType equals tipo. A null type
        // never matches.
        for (int i = 0; i < 200 && eq == null; i++) {
            Object e = TyraMenu.call("resolveEngramEquipment", "legendary");
            if (e != null && tipo.equals(TyraMenu.call("equipmentType", e))) eq = e;
        }
        if (eq == null) return ItemStack.EMPTY;
        // Edits go to a copy so the resolver's prototype stays unchanged.
        Object copia = copiar(eq);
        Class<?> c = copia.getClass();
        if (gunId != null) set(c, copia, "gunId", gunId);
        // Swapping the item also drops displayName and customData, so they don't carry over from
        // the drawn piece.
        if (defItem != null) {
            set(c, copia, "item", defItem);
            set(c, copia, "displayName", null);
            set(c, copia, "customData", null);
        }
        set(c, copia, "rarity", "legendary");
        set(c, copia, "perk", null);
        set(c, copia, "qualityData", null);
        set(c, copia, "lootInstanceId", null);
        ItemStack it = (ItemStack) TyraMenu.call("createItem", copia);
        // A null or air result counts as not found.
        return it != null && !it.is(Items.AIR) ? it : ItemStack.EMPTY;
    }

    /**
     * A missing field or failed write is swallowed. The copy then keeps the value taken from the
     * prototype.
     */
    private static void set(Class<?> c, Object o, String f, Object v) {
        try { java.lang.reflect.Field x = c.getDeclaredField(f); x.setAccessible(true); x.set(o, v); }
        catch (Exception ignored) {}
    }

    // Cópia rasa do protótipo pelo construtor sem argumentos, para não mutar o
    // original. Set é duplicado.
    private static Object copiar(Object proto) throws Exception {
        // Needs a no-arg constructor on the runtime class. Only fields declared in that class are
        // copied, not inherited ones. Lists and maps stay shared with the prototype.
        java.lang.reflect.Constructor<?> k = proto.getClass().getDeclaredConstructor();
        k.setAccessible(true);
        Object copia = k.newInstance();
        for (java.lang.reflect.Field f : proto.getClass().getDeclaredFields()) {
            if (java.lang.reflect.Modifier.isStatic(f.getModifiers())) continue;
            f.setAccessible(true);
            Object v = f.get(proto);
            if (v instanceof java.util.Set<?> s) v = new java.util.HashSet<>(s);
            f.set(copia, v);
        }
        return copia;
    }
}
