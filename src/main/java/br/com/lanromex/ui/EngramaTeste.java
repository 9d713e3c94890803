/*
 * Makes engram items that carry their tier and hands them out in three ways: an operator command
 * that drops them in front of the caller, a give subcommand added to existing command roots, and
 * drops from mobs killed by players. register sets up the command listeners, two drop listeners on
 * LivingDropsEvent, and a config read when the server starts. raridade reads the tier back from an
 * item, either from its stored data or from the TyraMenu token table. Two independent drop paths
 * run: onDrops uses the command-set chanceMobs and the PESOS weights, and onZumbi uses the config
 * flags and CHANCES. Both spawn items through soltar, which builds each one with criar.
 */
package br.com.lanromex.ui;

import br.com.lanromex.ui.companheiro.Registro;
import br.com.lanromex.ui.inv.InvServer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.logging.LogUtils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

/**
 * Engramas de teste: /engramateste solta engramas na frente do jogador,
 * /engrama give entrega engramas no inventário, e monstros abatidos por
 * jogadores podem soltá-los conforme a config.
 */
final class EngramaTeste {
    /** Chaves amigáveis (menu /engramateste). */
    private static final String[] IDS = {"comum", "incomum", "raro", "lendario", "exotico"};
    /**
     * Indexed by tier 0..4, parallel to IDS, CORES, PESOS, LORE and CHANCES.
     */
    private static final String[] NOMES = {"Comum", "Incomum", "Raro", "Lendário", "Exótico"};
    /**
     * RGB colours used for the item name and the drop message.
     */
    private static final int[] CORES = {0xC9D3DD, 0x4ADE80, 0x4FA3FF, 0xB46CFF, 0xFFC83D};
    /** Pesos do sorteio por mob (soma 100 → 50/28/15/6/1). */
    private static final int[] PESOS = {50, 28, 15, 6, 1};
    /** % de cada mob soltar engrama de teste (0 = desligado). */
    private static int chanceMobs = 0;
    /**
     * First lore line per tier, chosen in criar.
     */
    private static final String[] LORE = {
            "Fragmento de dados comum, ainda morno.",
            "Dados incomuns presos numa matriz danificada.",
            "Núcleo criptografado com assinaturas militares antigas.",
            "Tecnologia lendária de uma era esquecida.",
            "Energia instável de origem desconhecida."
    };

    /** Raridade pelos tokens da tabela de tiers; -1 se o item não está em nenhum. */
    static int raridadeAntiga(ItemStack stack) {
        // An empty stack has no tier.
        if (stack.isEmpty()) return -1;
        // Registry key as "namespace:path", the form the tier token lists are compared against.
        // The first tier whose list holds it wins.
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        for (int tier = 0; tier < TyraMenu.TIERS.size(); tier++) {
            if (TyraMenu.TIERS.get(tier).tokens().contains(id)) return tier;
        }
        return -1;
    }

    /** Raridade de qualquer engrama: o item de engrama guarda seu tier nos dados
     *  (2 se faltar); fora disso cai na tabela antiga. */
    static int raridade(ItemStack stack) {
        // Only the engram item stores its tier; every other item goes to the token table.
        if (!stack.isEmpty() && stack.is(Registro.ENGRAMA.get())) {
            CustomData dados = stack.get(DataComponents.CUSTOM_DATA);
            // With no custom data at all the tier is 2. Data without the key reads as 0, because
            // getInt returns 0 for an absent key.
            int tier = dados == null ? 2 : dados.copyTag().getInt("LanromexEngrama");
            // Example: a stored 7 becomes 4 and a stored -1 becomes 0, so the result can safely
            // index the tier arrays.
            return Math.max(0, Math.min(4, tier)); // limita ao intervalo 0..4
        }
        return raridadeAntiga(stack);
    }

    private EngramaTeste() {
    }

    static void register() {
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent ev) -> {
            // Needs permission level 2; with no arguments the command drops one rare engram.
            ev.getDispatcher().register(Commands.literal("engramateste")
                    .requires(src -> src.hasPermission(2))
                    .executes(ctx -> dar(ctx.getSource(), "raro", 1))
                    // % de chance de cada mob soltar engrama de teste (0 desliga)
                    .then(Commands.literal("mobs").then(Commands.argument("chance", IntegerArgumentType.integer(0, 100))
                            .executes(ctx -> {
                                // Kept only in memory, not in the config file.
                                chanceMobs = IntegerArgumentType.getInteger(ctx, "chance");
                                // A final copy of the value for the message lambda.
                                final int c = chanceMobs;
                                ctx.getSource().sendSuccess(() -> Component.literal(c == 0
                                        ? "§e✔ Engramas de teste dos monstros desligados."
                                        : "§a✔ Monstros abatidos soltam engrama de teste com "
                                                + c + "% de chance."), true);
                                // Command result 1 marks success.
                                return 1;
                            })))
                    .then(Commands.argument("raridade", StringArgumentType.word())
                            .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(
                                    List.of(IDS), builder))
                            .executes(ctx -> dar(ctx.getSource(),
                                    StringArgumentType.getString(ctx, "raridade"), 1))
                            .then(Commands.argument("qtd", IntegerArgumentType.integer(1, 16))
                                    .executes(ctx -> dar(ctx.getSource(),
                                            StringArgumentType.getString(ctx, "raridade"),
                                            IntegerArgumentType.getInteger(ctx, "qtd"))))));
        });
        // Acrescenta `give <jogador> <raridade> [quantidade]` a /rizomaengram e
        // /engrama, só quando esses comandos já foram registrados.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST,
                (RegisterCommandsEvent ev) -> {
            // Runs at LOWEST priority so the other listeners have already created these roots.
            // Registering an existing literal adds the give branch to that node.
            for (String nome : new String[]{"rizomaengram", "engrama"}) {
                // A root that was never registered gets no give branch.
                if (ev.getDispatcher().getRoot().getChild(nome) != null) {
                    ev.getDispatcher().register(Commands.literal(nome)
                            .then(Commands.literal("give")
                                    .requires(src -> src.hasPermission(2))
                                    .then(Commands.argument("jogador", EntityArgument.player())
                                            .then(Commands.argument("raridade", StringArgumentType.word())
                                                    .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(
                                                            List.of("common", "uncommon", "rare",
                                                                    "legendary", "exotic"), builder))
                                                    .executes(ctx -> darNovo(ctx.getSource(),
                                                            EntityArgument.getPlayer(ctx, "jogador"),
                                                            StringArgumentType.getString(ctx, "raridade"), 1))
                                                    .then(Commands.argument("quantidade",
                                                            IntegerArgumentType.integer(1, 64))
                                                            .executes(ctx -> darNovo(ctx.getSource(),
                                                                    EntityArgument.getPlayer(ctx, "jogador"),
                                                                    StringArgumentType.getString(ctx, "raridade"),
                                                                    IntegerArgumentType.getInteger(ctx, "quantidade"))))))));
                }
            }
        });
        // Drop de teste: monstros abatidos por jogador soltam engrama com a chance
        // de chanceMobs. Os drops normais se mantêm.
        NeoForge.EVENT_BUS.addListener(EngramaTeste::onDrops);
        // Both handlers listen for the same event, so one kill can yield a test drop and a zombie
        // drop.
        NeoForge.EVENT_BUS.addListener(EngramaTeste::onZumbi);
        // Config de drop de zumbis (vanilla): chances por raridade, ativo,
        // e "todosMonstros" (true = vale pra qualquer inimigo abatido).
        NeoForge.EVENT_BUS.addListener((ServerStartedEvent e) -> lerConfig());
    }

    /** Entrega {@code quantidade} engramas pelo nome da raridade. */
    private static int darNovo(CommandSourceStack src, ServerPlayer alvo, String raridade,
            int quantidade) {
        // Takes the English and Portuguese names, with or without accents, and lowercases them
        // under Locale.ROOT so the result does not depend on the server locale.
        int tier = switch (raridade.toLowerCase(Locale.ROOT)) {
            case "common", "comum" -> 0;
            case "uncommon", "incomum" -> 1;
            case "rare", "raro" -> 2;
            case "legendary", "lendario", "lendário" -> 3;
            case "exotic", "exotico", "exótico" -> 4;
            // -1 marks an unknown name and stops the command before any item is made.
            default -> -1;
        };
        if (tier < 0) {
            src.sendFailure(Component.literal("Raridade inválida. Use: common, uncommon, rare, legendary ou exotic."));
            return 0;
        }
        // One stack of the whole quantity (1..64) is built and passed to InvServer.receber.
        InvServer.receber(alvo, criar(tier, quantidade));
        src.sendSuccess(() -> Component.literal("§a✔ " + quantidade + "× Engrama "
                + NOMES[tier] + " entregue para " + alvo.getGameProfile().getName() + "."), true);
        // The command result is the quantity given, while failure returns 0.
        return quantidade;
    }

    /** Cria um item-engrama já batizado, com tier e lore. */
    static ItemStack criar(int tier, int qtd) {
        // qtd becomes the stack count; soltar always passes 1.
        ItemStack stack = new ItemStack(Registro.ENGRAMA.get(), qtd);
        // O tier fica gravado no item; raridade() o lê daqui
        CompoundTag tag = new CompoundTag();
        // raridade reads this key back.
        tag.putInt("LanromexEngrama", tier);
        // The tag is set on the item as custom data.
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        // Italic is switched off so the custom name is not shown slanted, and the name takes the
        // tier colour.
        stack.set(DataComponents.CUSTOM_NAME, Component.literal("Engrama " + NOMES[tier])
                .withStyle(Style.EMPTY.withItalic(false).withColor(CORES[tier])));
        // Shared grey style for the first two lore lines.
        Style cinza = Style.EMPTY.withItalic(false).withColor(0xA0A8B0);
        // Lore order: tier flavour text, a blank spacer, the reward line in the tier colour, then
        // where to take the item.
        stack.set(DataComponents.LORE, new ItemLore(List.of(
                Component.literal(LORE[tier]).withStyle(cinza),
                Component.literal(" ").withStyle(cinza),
                Component.literal("Recompensa: 1 equipamento " + NOMES[tier].toLowerCase())
                        .withStyle(Style.EMPTY.withItalic(false).withColor(CORES[tier])),
                Component.literal("Leve para a Tyra Cryptar decodificar no abrigo.")
                        .withStyle(Style.EMPTY.withItalic(false).withColor(0x6B7684)))));
        return stack;
    }

    /** Espalha {@code qtd} engramas em {@code pos}, com som conforme a raridade. */
    static void soltar(ServerLevel level, Vec3 pos, int tier, int qtd) {
        // The level's random source drives the scatter of each drop.
        RandomSource rnd = level.getRandom();
                for (int i = 0; i < qtd; i++) {
                    // Each engram is its own entity of count 1, spawned 0.4 above pos.
                    ItemEntity drop = new ItemEntity(level, pos.x, pos.y + 0.4,
                            pos.z, criar(tier, 1));
                    // Horizontal speed lies within ±0.09 on each axis, and the upward speed is
                    // 0.32 to 0.40.
                    drop.setDeltaMovement((rnd.nextDouble() - 0.5) * 0.18,
                            0.32 + rnd.nextDouble() * 0.08,
                            (rnd.nextDouble() - 0.5) * 0.18);
                    // 15 ticks before the item can be picked up.
                    drop.setPickUpDelay(15);
                    // Extends the time before the item entity despawns.
                    drop.setExtendedLifetime();
                    level.addFreshEntity(drop);
                }
                // Pitch rises with tier: tier 0 gives 0.9 and tier 4 gives 1.38. A null player
                // lets every nearby player hear it.
                level.playSound(null, pos.x, pos.y, pos.z,
                        SoundEvents.AMETHYST_CLUSTER_BREAK, SoundSource.PLAYERS, 1.0F, 0.9F + tier * 0.12F);
                // Only legendary (3) and exotic (4) add the second sound, at pitch 1.3 or 1.6.
                if (tier >= 3) {
                    level.playSound(null, pos.x, pos.y, pos.z,
                            SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS,
                            0.8F, tier == 4 ? 1.6F : 1.3F);
                }
    }

    /**
     * Accepts only the unaccented Portuguese ids, ignoring case. The quantity is capped at 16 by
     * the command argument.
     */
    private static int dar(CommandSourceStack src, String raridade, int qtd) {
        int tier = -1;
        // There is no break, but the ids are distinct, so at most one index matches.
        for (int i = 0; i < IDS.length; i++) if (IDS[i].equalsIgnoreCase(raridade)) tier = i;
        if (tier < 0) {
            src.sendFailure(Component.literal(
                    "Raridade inválida. Use: comum, incomum, raro, lendario ou exotico."));
            return 0;
        }
        // null when the command comes from the console or a command block.
        ServerPlayer jogador = src.getPlayer();
        if (jogador == null) {
            src.sendFailure(Component.literal("Use dentro do jogo."));
            return 0;
        }
        // Solta 2 blocos à frente do jogador, na horizontal
        Vec3 look = jogador.getLookAngle().multiply(1, 0, 1).normalize().scale(2.0);
                // Looking straight up or down leaves a zero horizontal vector, which normalize
                // keeps at zero, so the items drop at the player's feet.
                Vec3 spawn = jogador.position().add(look);
                soltar(jogador.serverLevel(), spawn, tier, qtd);
                final int t = tier;
        src.sendSuccess(() -> Component.literal("§a✔ Engrama "
                + NOMES[t] + " (teste) solto na sua frente."), false);
        // Returns 1 no matter how many engrams were dropped.
        return 1;
    }

    /**
     * Runs only when the test chance is on, the victim is an Enemy, and the direct source entity
     * is a server player.
     */
    private static void onDrops(LivingDropsEvent e) {
        if (chanceMobs <= 0
                || !(e.getEntity().level() instanceof ServerLevel level)
                || !(e.getEntity() instanceof Enemy)
                || !(e.getSource().getEntity() instanceof ServerPlayer)) {
            return;
        }
        RandomSource rnd = level.getRandom();
        // nextInt(100) gives 0..99, so a chance of 100 always drops and a chance of 1 drops one
        // time in a hundred.
        if (rnd.nextInt(100) >= chanceMobs) return;
        // soma is 100 with the current weights.
        int soma = 0;
        for (int p : PESOS) soma += p;
        int sorteio = rnd.nextInt(soma);
        // Weighted pick: for example, a roll of 85 becomes 35 after tier 0's 50 and 7 after tier
        // 1's 28. 7 is below 15, so tier 2 is chosen.
        int tier = 0;
        while (sorteio >= PESOS[tier]) sorteio -= PESOS[tier++];
        // One engram drops at the victim's position.
        soltar(level, e.getEntity().position(), tier, 1);
    }

    // ---- Drop de zumbis vanilla (config/rizomaui/engramas.json) ----
    private static boolean zumbisAtivo = true;
    /**
     * When true, any Enemy counts as well as zombies.
     */
    private static boolean todosMonstros = false;
    /**
     * Per-tier probability from 0 to 1; lerConfig overwrites these values in place.
     */
    private static final double[] CHANCES = {0.0125, 0.0100, 0.0085, 0.0025, 0.0005}; // comum→exótico

    /**
     * Writes a default file on first run and then reads it. Keys missing from the file keep the
     * current values.
     */
    private static void lerConfig() {
        Path file = FMLPaths.CONFIGDIR.get()
                .resolve("rizomaui/engramas.json");
        try {
            if (!Files.exists(file)) {
                Files.createDirectories(file.getParent());
                Files.writeString(file, """
                        {
                          "_comentario": "Engramas que os zumbis soltam (o engrama 3D). chances: 0 a 1 por zumbi abatido por jogador; sorteia do exótico para o comum e sai no máximo 1. todosMonstros: true vale para qualquer monstro.",
                          "ativo": true,
                          "todosMonstros": false,
                          "chances": {"comum": 0.0125, "incomum": 0.01, "raro": 0.0085, "lendario": 0.0025, "exotico": 0.0005}
                        }
                        """, StandardCharsets.UTF_8);
            }
            // A file that is not a JSON object throws. The exception is caught, and the fields
            // already set remain in effect.
            JsonObject o = JsonParser
                    .parseString(Files.readString(file, StandardCharsets.UTF_8))
                    .getAsJsonObject();
            // A missing "ativo" key means enabled.
            zumbisAtivo = !o.has("ativo") || o.get("ativo").getAsBoolean();
            todosMonstros = o.has("todosMonstros") && o.get("todosMonstros").getAsBoolean();
            if (o.has("chances")) {
                JsonObject c = o.getAsJsonObject("chances");
                for (int i = 0; i < IDS.length; i++) {
                    // The chance keys are the Portuguese IDS. If one value fails to parse, the
                    // tiers read before it keep their new values.
                    if (c.has(IDS[i])) CHANCES[i] = c.get(IDS[i]).getAsDouble();
                }
            }
        } catch (Exception ex) {
            // The failure is only logged, and the drop settings keep their previous values.
            LogUtils.getLogger().warn("LanromexUI: não foi possível ler {}", file, ex);
        }
    }

    /**
     * This path runs even while chanceMobs is 0; it depends only on the config flag.
     */
    private static void onZumbi(LivingDropsEvent e) {
        if (!zumbisAtivo || !(e.getEntity().level() instanceof ServerLevel level)) return;
        if (!(e.getSource().getEntity() instanceof ServerPlayer jogador)) return;
        if (!(e.getEntity() instanceof Zombie)
                && !(todosMonstros && e.getEntity() instanceof Enemy)) return;
        RandomSource rnd = level.getRandom();
        // Each tier gets its own roll, from exotic down, and the first success ends the loop. A
        // common engram drops only after all four rarer rolls have failed.
        for (int tier = CHANCES.length - 1; tier >= 0; tier--) { // exótico primeiro, no máximo um
            if (rnd.nextDouble() >= CHANCES[tier]) continue;
            // The tier that is dropped and announced is the one RanksServer.sorte returns. It must
            // lie within 0..4 because it indexes NOMES and CORES.
            int enviado = RanksServer.sorte(jogador, tier);
            soltar(level, e.getEntity().position(), enviado, 1);
            // The true argument shows the message above the hotbar, and tiers 3 and up appear in
            // bold.
            jogador.displayClientMessage(Component.literal(
                    "✦ Engrama " + NOMES[enviado] + " caiu!")
                    .withStyle(Style.EMPTY.withColor(CORES[enviado]).withBold(enviado >= 3)), true);
            return;
        }
    }
}
