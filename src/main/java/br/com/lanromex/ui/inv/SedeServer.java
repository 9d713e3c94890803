/*
 * Tracks a per-player thirst value on the server between 0 and MAX and keeps it in three places: a
 * float cache keyed by UUID, the player's persistent tag, and the last whole number sent to the
 * client. The tick handler drains it once a second in the configured dimensions and hurts the
 * player at zero. Finished items, beberDireto and respawn raise it, and all of them go through
 * definir, which clamps, stores both copies and then calls enviar. Until onStarted loads
 * sede.json, the field defaults apply and the drinks map is empty. onEncher separately turns an
 * empty bottle into a clean or dirty water bottle, depending on the biome.
 */
package br.com.lanromex.ui.inv;

import br.com.lanromex.ui.UiNetwork;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.slf4j.Logger;

/**
 * Sede do lado servidor: vai de 20 a 0, perde 1 ponto a cada segundosPorPonto segundos (mais
 * rápido correndo) e, em 0, causa dano periódico. Ao renascer a sede volta cheia.
 *
 * <p>O valor mora na tag persistente do jogador e o cliente recebe um pacote só quando o número
 * inteiro muda. As bebidas vêm de um mapa item→pontos lido de config/rizomaui/sede.json.</p>
 */
public final class SedeServer {
    private static final Logger LOG = LogUtils.getLogger();

    /**
     * Key in the player's persistent data. valor reads it and definir writes it, so the value
     * survives logout.
     */
    private static final String TAG = "lanromex_sede";
    /**
     * Upper bound of the range, and also the starting value for a player with no stored tag and
     * after a normal respawn.
     */
    public static final int MAX = 20;

    /**
     * Master switch, checked through contaAqui, onBeber and beberDireto. A config read failure
     * sets it to false.
     */
    private static boolean ativo = true;
    /**
     * Full "namespace:path" dimension ids compared with the player's current level. A "dimensoes"
     * array in the json replaces the whole set.
     */
    private static final Set<String> DIMENSOES = new HashSet<>(Set.of("minecraft:openworld"));
    /** Valores configuráveis em sede.json. */
    private static double segundosPorPonto = 45.0;
    /**
     * Floored to 1 when loaded, so sprinting never drains slower than walking.
     */
    private static double multCorrida = 2.0;
    /**
     * Floored to 1 when loaded, which also keeps the modulo in onTick from dividing by zero.
     */
    private static int danoACadaSegundos = 4;
    /**
     * Zero or below turns off the damage at empty thirst, because onTick checks dano > 0.
     */
    private static float dano = 1.0f;
    private static int aguaGarrafa = 6;
    private static int pocoes = 3;

    /** Mapa de bebidas configurável (item -> pontos). */
    private static final Map<String, Integer> BEBIDAS = new HashMap<>();

    /** Pontos padrão dos itens do LanromexMC; as entradas de "bebidas" no json os sobrescrevem. */
    private static final Map<String, Integer> PADRAO_RIZOMAMC = new HashMap<>();
    static {
        // Each row holds its points first and item names after it. Every name gets the namespace
        // prefix; for example, the row {"4", "dirty_water_bottle"} adds one entry worth 4. A name
        // listed in two rows would take the later row's points.
        for (String[] g : new String[][]{
            {"8", "water_bottle", "bottle_of_water", "milk_gallon"},
            {"4", "dirty_water_bottle"},
            {"5", "cola", "pepsi", "guarana_soda", "fanta_grape_soda", "fanta_orange_soda", "energy_drink",
                "monster", "apple_juice_box", "orange_juice_box", "berry_juice_box", "grape_juice_box",
                "apple_juice", "orange_juice", "pineapple_juice", "peach_juice", "peach_juice_bottle",
                "pineapple_juice_bottle", "milk", "milk_box", "canned_fruit_beverage", "canned_fruit_beverage_open"},
            {"3", "coffee", "beer", "duff_beer", "canned_evaporated_milk", "canned_evaporated_milk_open"},
            {"2", "wine", "canned_vegetable_soup", "canned_vegetable_soup_open", "canned_mushroom_soup", "canned_mushroom_soup_open"},
            {"1", "whiskey", "vodka", "orange", "peach", "pear", "mango", "pineapple", "starfruit", "banana",
                "canned_peaches", "canned_peaches_open", "canned_pineapple", "canned_pineapple_open", "canned_fruit_cocktail", "canned_fruit_cocktail_open"}
        }) for (int i = 1; i < g.length; i++) PADRAO_RIZOMAMC.put("rizomamc:" + g[i], Integer.parseInt(g[0]));
    }

    /**
     * Fractional values let the small per-second drain build up between whole points. valor fills
     * it lazily and onLogout removes the entry.
     */
    private static final Map<UUID, Float> SEDE = new HashMap<>();
    /**
     * Last integer sent to each player, so enviar can skip packets when nothing visible changed.
     */
    private static final Map<UUID, Integer> ENVIADO = new HashMap<>();
    /**
     * Item ids that onEncher accepts as empty bottles. Any other held item is left to normal
     * handling.
     */
    private static final Set<String> VAZIAS = new HashSet<>(Set.of("rizomamc:water_bottle_empty", "rizomamc:empty_glass_bottle"));
    /** Biomas cujo nome contém um destes trechos dão água "suja/de pântano". */
    private static final List<String> BIOMAS_SUJOS = new ArrayList<>(List.of("swamp", "mangrove"));
    /** Antispam do gole direto: hora do último gole de cada jogador. */
    private static final Map<UUID, Long> ULTIMO_GOLE = new HashMap<>();
    /** Pontos recuperados ao beber direto da fonte. */
    private static int aguaDireta = 3;

    private SedeServer() {
    }

    /**
     * Every handler listens to server or player game events, so the bus passed in has to be the
     * one that fires them.
     */
    public static void register(IEventBus bus) {
        bus.addListener(SedeServer::onStarted);
        bus.addListener(SedeServer::onLogin);
        bus.addListener(SedeServer::onLogout);
        bus.addListener(SedeServer::onRespawn);
        bus.addListener(SedeServer::onDimensao);
        bus.addListener(SedeServer::onTick);
        bus.addListener(SedeServer::onBeber);
        bus.addListener(SedeServer::onEncher);
    }

    // ---- config ----

    private static void onStarted(ServerStartedEvent evento) {
        Path arquivo = FMLPaths.CONFIGDIR.get().resolve("rizomaui/sede.json");
        try {
            // A default file is written only on first run. It has no aguaDireta or biomasAguaSuja
            // keys, so those keep their field values unless added by hand.
            if (!Files.exists(arquivo)) {
                Files.createDirectories(arquivo.getParent());
                Files.writeString(arquivo, """
                        {
                          "_comentario": "Sede do Open World. Vai de 20 a 0. segundosPorPonto: tempo para perder 1 ponto (45 = 15 min de cheia a vazia). Correndo gasta multCorrida vezes mais. Em 0 toma 'dano' a cada 'danoACadaSegundos'. bebidas: id do item = pontos recuperados.",
                          "ativo": true,
                          "dimensoes": ["minecraft:openworld"],
                          "segundosPorPonto": 45,
                          "multCorrida": 2.0,
                          "danoACadaSegundos": 4,
                          "dano": 1.0,
                          "aguaGarrafa": 6,
                          "pocoes": 3,
                          "bebidas": {
                            "minecraft:milk_bucket": 6,
                            "minecraft:honey_bottle": 4,
                            "minecraft:melon_slice": 2,
                            "minecraft:mushroom_stew": 3,
                            "minecraft:beetroot_soup": 3,
                            "minecraft:rabbit_stew": 3,
                            "minecraft:suspicious_stew": 3,
                            "minecraft:apple": 1,
                            "minecraft:sweet_berries": 1,
                            "minecraft:glow_berries": 1
                          }
                        }
                        """, StandardCharsets.UTF_8);
            }
            // A parse error or a wrong value type throws into the catch. Any fields already
            // assigned earlier in this block keep their new values.
            JsonObject json = JsonParser.parseString(Files.readString(arquivo, StandardCharsets.UTF_8)).getAsJsonObject();
            // A missing "ativo" key counts as on.
            ativo = !json.has("ativo") || json.get("ativo").getAsBoolean();
            if (json.has("dimensoes")) {
                DIMENSOES.clear();
                json.getAsJsonArray("dimensoes").forEach(e -> DIMENSOES.add(e.getAsString()));
            }
            // The floor of 1 keeps the division in onTick finite and caps the walking drain at one
            // point per second.
            if (json.has("segundosPorPonto")) segundosPorPonto = Math.max(1, json.get("segundosPorPonto").getAsDouble());
            if (json.has("multCorrida")) multCorrida = Math.max(1, json.get("multCorrida").getAsDouble());
            if (json.has("danoACadaSegundos")) danoACadaSegundos = Math.max(1, json.get("danoACadaSegundos").getAsInt());
            // dano, aguaGarrafa and pocoes are taken as given, with no range check.
            if (json.has("dano")) dano = json.get("dano").getAsFloat();
            if (json.has("aguaGarrafa")) aguaGarrafa = json.get("aguaGarrafa").getAsInt();
            if (json.has("pocoes")) pocoes = json.get("pocoes").getAsInt();
            if (json.has("aguaDireta")) aguaDireta = Math.max(0, json.get("aguaDireta").getAsInt());
            if (json.has("biomasAguaSuja")) {
                BIOMAS_SUJOS.clear();
                json.getAsJsonArray("biomasAguaSuja").forEach(e -> BIOMAS_SUJOS.add(e.getAsString()));
            }
            // The map is rebuilt on every load: built-in defaults first, then json entries
            // override matching ids. The json can't remove a default, but it can set one to 0,
            // which makes pontos give nothing for it.
            BEBIDAS.clear();
            BEBIDAS.putAll(PADRAO_RIZOMAMC);
            if (json.has("bebidas")) json.getAsJsonObject("bebidas").entrySet()
                    .forEach(e -> BEBIDAS.put(e.getKey(), e.getValue().getAsInt()));
        } catch (Exception e) {
            LOG.warn("LanromexUI: não foi possível ler {}; sede desligada", arquivo, e);
            // Disabling stops draining, damage and drinking gains. enviar will then send -1 to the
            // client.
            ativo = false;
        }
        LOG.info("LanromexUI: sede {} (dimensões {})", ativo ? "LIGADA" : "desligada", DIMENSOES);
    }

    // ---- o valor ----

    private static float valor(ServerPlayer jogador) {
        // The tag is read only on the first call after login, clamped to [0, MAX]. A player
        // without the tag starts full, and later reads use the cache.
        return SEDE.computeIfAbsent(jogador.getUUID(), id -> {
            CompoundTag tag = jogador.getPersistentData();
            return tag.contains(TAG) ? Math.max(0, Math.min(MAX, tag.getFloat(TAG))) : (float) MAX;
        });
    }

    private static void definir(ServerPlayer jogador, float valor) {
        // Clamps the value, so overfilling is harmless: 18.5 plus a 6-point bottle gives 24.5,
        // stored as 20.
        float cheio = Math.max(0, Math.min(MAX, valor));
        SEDE.put(jogador.getUUID(), cheio);
        // Writing the tag on every change means no separate save step is needed.
        jogador.getPersistentData().putFloat(TAG, cheio);
        // A non-forced send, so a packet goes out only when the rounded-up integer changes.
        enviar(jogador, false);
    }

    private static boolean contaAqui(ServerPlayer jogador) {
        return ativo && DIMENSOES.contains(jogador.level().dimension().location().toString());
    }

    /** Envia a sede arredondada para cima (-1 fora das dimensões com sede) quando muda, ou sempre se forçado. */
    private static void enviar(ServerPlayer jogador, boolean forcar) {
        // Rounding up makes only exactly 0.0 show as 0. For example, 19.01 shows 20. The client
        // therefore sees 0 exactly when onTick starts dealing damage.
        int mostra = contaAqui(jogador) ? (int) Math.ceil(valor(jogador)) : -1;
        Integer ultimo = ENVIADO.get(jogador.getUUID());
        // Forced sends skip this comparison. They are used on login, on respawn and on dimension
        // change, where the client's copy may be out of date.
        if (!forcar && ultimo != null && ultimo == mostra) return;
        ENVIADO.put(jogador.getUUID(), mostra);
        PacketDistributor.sendToPlayer(jogador, new UiNetwork.InvSede(mostra));
    }

    // ---- eventos ----

    private static void onLogin(PlayerEvent.PlayerLoggedInEvent evento) {
        if (evento.getEntity() instanceof ServerPlayer jogador) enviar(jogador, true);
    }

    private static void onLogout(PlayerEvent.PlayerLoggedOutEvent evento) {
        // Drops both caches, so the next login rereads the tag and resends the value.
        SEDE.remove(evento.getEntity().getUUID());
        ENVIADO.remove(evento.getEntity().getUUID());
    }

    /** Ao renascer a sede volta cheia; ao sair do End o valor é mantido e só reenviado. */
    private static void onRespawn(PlayerEvent.PlayerRespawnEvent evento) {
        // A normal death refills thirst. Leaving the End keeps the value and only resends it.
        if (evento.getEntity() instanceof ServerPlayer jogador && !evento.isEndConquered()) {
            definir(jogador, MAX);
        } else if (evento.getEntity() instanceof ServerPlayer jogador) {
            enviar(jogador, true);
        }
    }

    private static void onDimensao(PlayerEvent.PlayerChangedDimensionEvent evento) {
        // A forced send is needed here, since changing dimension can switch the display between
        // the real value and -1.
        if (evento.getEntity() instanceof ServerPlayer jogador) enviar(jogador, true);
    }

    private static void onTick(PlayerTickEvent.Post evento) {
        // Runs once every 20 ticks per player, which is once a second at the normal tick rate.
        if (!(evento.getEntity() instanceof ServerPlayer jogador) || jogador.tickCount % 20 != 0) return;
        // Outside counted dimensions, in creative or spectator mode, or while dead, nothing
        // drains, but enviar still runs. This way a switch to -1, or back, still reaches the
        // client.
        if (!contaAqui(jogador) || jogador.isCreative() || jogador.isSpectator() || !jogador.isAlive()) {
            enviar(jogador, false);
            return;
        }
        float valor = valor(jogador);
        if (valor > 0) {
            double gasto = jogador.isSprinting() ? multCorrida : 1;
            // Each second drains gasto/segundosPorPonto. With the defaults, walking uses 1/45 per
            // point, so 20 points take 900 seconds (15 minutes). Sprinting at 2.0 takes 450
            // seconds.
            definir(jogador, (float) (valor - gasto / segundosPorPonto));
        } else {
            // At zero definir is never called, so this send is what keeps the client in step.
            enviar(jogador, false);
            // Zerada: dano a cada danoACadaSegundos.
            if ((jogador.tickCount / 20) % danoACadaSegundos == 0 && dano > 0) {
                jogador.hurt(jogador.damageSources().dryOut(), dano);
            }
        }
    }

    private static void onBeber(LivingEntityUseItemEvent.Finish evento) {
        // Checks only ativo, not the dimension, so drinking raises the value anywhere. In other
        // dimensions the client still shows -1.
        if (!(evento.getEntity() instanceof ServerPlayer jogador) || !ativo) return;
        int pontos = pontos(evento.getItem());
        // Items that give zero or negative points leave the value alone.
        if (pontos > 0) definir(jogador, valor(jogador) + pontos);
    }

    /** A garrafa vazia se enche mirando a água. Água de pântano ou manguezal enche a garrafa
     *  suja; as demais, a limpa. */
    private static void onEncher(PlayerInteractEvent.RightClickItem evento) {
        if (!(evento.getEntity() instanceof ServerPlayer jogador)) return;
        ItemStack vazia = evento.getItemStack();
        if (vazia.isEmpty() || !VAZIAS.contains(BuiltInRegistries.ITEM.getKey(vazia.getItem()).toString())) return;
        Level level = jogador.level();
        Vec3 olho = jogador.getEyePosition();
        // The ray runs from the eyes along the look direction, as far as the player's block
        // interaction range.
        Vec3 alvo = olho.add(jogador.getLookAngle().scale(jogador.blockInteractionRange()));
        // SOURCE_ONLY: só blocos-fonte de água enchem a garrafa.
        BlockHitResult raio = level.clip(new ClipContext(olho, alvo, ClipContext.Block.OUTLINE, ClipContext.Fluid.SOURCE_ONLY, jogador));
        // On a miss the event is left alone, so the held item's normal use still happens.
        if (raio.getType() != HitResult.Type.BLOCK) return;
        var pos = raio.getBlockPos();
        // Checks the chunk is loaded before reading the fluid state, and requires the fluid to be
        // in the water tag.
        if (!level.hasChunkAt(pos) || !level.getFluidState(pos).is(FluidTags.WATER)) return;
        // Matches only the biome path, without its namespace, by substring. For example,
        // "mangrove_swamp" matches both default fragments.
        String bioma = level.getBiome(pos).unwrapKey().map(k -> k.location().getPath()).orElse("");
        boolean suja = BIOMAS_SUJOS.stream().anyMatch(bioma::contains);
        Item cheia = BuiltInRegistries.ITEM.get(ResourceLocation.parse(suja ? "rizomamc:dirty_water_bottle" : "rizomamc:water_bottle"));
        // A missing registry entry resolves to air. Returning here, before cancelling, means
        // nothing is consumed.
        if (cheia == Items.AIR) return;
        // Cancelling stops the held item's own right-click behaviour from also running.
        evento.setCanceled(true);
        evento.setCancellationResult(InteractionResult.SUCCESS);
        // In creative mode the empty bottle is kept.
        if (!jogador.getAbilities().instabuild) vazia.shrink(1);
        ItemStack entregue = new ItemStack(cheia);
        // If the inventory is full, the filled bottle is dropped at the player instead.
        if (!jogador.getInventory().add(entregue)) jogador.drop(entregue, false);
        // Syncs the changed inventory slots to the client.
        jogador.containerMenu.broadcastChanges();
        level.playSound(null, jogador.getX(), jogador.getY(), jogador.getZ(),
                net.minecraft.sounds.SoundEvents.BOTTLE_FILL, net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.0f);
        jogador.displayClientMessage(Component.literal(suja
                ? "§6⚠ §fÁgua de pântano: a garrafa saiu §6suja§f."
                : "§a✔ §fGarrafa cheia de água."), true);
    }

    /** Bebe direto da fonte de água mirada, com a mão principal vazia. */
    public static void beberDireto(ServerPlayer jogador) {
        // Works only with an empty main hand, and does nothing while thirst is off.
        if (!ativo || !jogador.getMainHandItem().isEmpty()) return;
        // Antispam: no máximo 1 gole a cada 900ms.
        long agora = System.currentTimeMillis();
        // With no earlier sip the stored time defaults to 0, so the first sip always passes the
        // check.
        if (agora - ULTIMO_GOLE.getOrDefault(jogador.getUUID(), 0L) < 900) return;
        Level level = jogador.level();
        Vec3 olho = jogador.getEyePosition();
        BlockHitResult raio = level.clip(new ClipContext(olho,
                olho.add(jogador.getLookAngle().scale(jogador.blockInteractionRange())),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.SOURCE_ONLY, jogador));
        if (raio.getType() != HitResult.Type.BLOCK) return;
        var pos = raio.getBlockPos();
        if (!level.hasChunkAt(pos) || !level.getFluidState(pos).is(FluidTags.WATER)) return;
        // The timestamp is set only after a valid water hit, so missed aims don't start the
        // cooldown.
        ULTIMO_GOLE.put(jogador.getUUID(), agora);
        String bioma = level.getBiome(pos).unwrapKey().map(k -> k.location().getPath()).orElse("");
        boolean suja = BIOMAS_SUJOS.stream().anyMatch(bioma::contains);
        // Água de pântano hidrata um ponto a menos (mínimo 1).
        definir(jogador, valor(jogador) + (suja ? Math.max(1, aguaDireta - 1) : aguaDireta));
        level.playSound(null, jogador.getX(), jogador.getY(), jogador.getZ(),
                net.minecraft.sounds.SoundEvents.GENERIC_DRINK, SoundSource.PLAYERS, 0.8f, 1.0f);
        if (suja) {
            // Náusea passageira (120 ticks = 6s).
            jogador.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 120, 0));
            jogador.displayClientMessage(Component.literal("§6⚠ §fÁgua de pântano: você ficou enjoado."), true);
        }
    }

    /** Pontos da bebida: mapa de bebidas primeiro; senão poções bebíveis — água dá aguaGarrafa, as demais pocoes. */
    private static int pontos(ItemStack bebida) {
        // The drinks map is checked first, so an entry there overrides the potion rule even for
        // potion items.
        if (bebida.isEmpty()) return 0;
        String id = BuiltInRegistries.ITEM.getKey(bebida.getItem()).toString();
        Integer configurado = BEBIDAS.get(id);
        if (configurado != null) return configurado;
        PotionContents pocao = bebida.get(DataComponents.POTION_CONTENTS);
        // The fallback applies only to ids ending in "potion" that carry potion contents and
        // aren't splash or lingering, for example minecraft:potion. Water gives aguaGarrafa (6 by
        // default) and any other potion gives pocoes (3).
        if (pocao != null && id.endsWith("potion") && !id.contains("splash") && !id.contains("lingering")) {
            return pocao.is(Potions.WATER) ? aguaGarrafa : pocoes;
        }
        return 0;
    }
}
