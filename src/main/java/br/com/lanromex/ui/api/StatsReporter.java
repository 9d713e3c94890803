/*
 * Collects gameplay events (player deaths, player kills, zombie kills, and per-minute playtime and
 * position) as JSON objects in a bounded concurrent queue. It sends them in batches of at most 400
 * to an HTTP endpoint on a background thread. The server tick decides when to send: every 100
 * ticks if anything is queued, every 400 ticks as a heartbeat even when the queue is empty, or on
 * the next tick after a logout sets flushNow. The volatile sending flag keeps at most one request
 * in flight. The response can update the shared PATENTES rank map and schedule promotion effects
 * back on the server thread; a TAB placeholder registered by reflection reads that same map.
 */
package br.com.lanromex.ui.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class StatsReporter {

    /**
     * Written by the event handlers and the tick, drained by the tick, and refilled by the sender
     * thread when a batch fails. report caps it at 5000 entries, while the per-minute entries in
     * tick are added without that check.
     */
    private static final ConcurrentLinkedQueue<JsonObject> QUEUE = new ConcurrentLinkedQueue<>();
    private static MinecraftServer server;
    /**
     * Incremented once per server tick; every schedule in tick (registration retry, per-minute
     * entries, send window, heartbeat) is derived from it with modulo.
     */
    private static int ticks;
    /**
     * Volatile because the tick thread sets it and the sender thread clears it in its finally
     * block.
     */
    private static volatile boolean sending;

    private StatsReporter() {
    }

    public static void report(String nome, String tipo, String extra, boolean mvp) {
        report(nome, tipo, extra, mvp, null);
    }

    /**
     * Optional keys are omitted rather than sent as null or false, so a plain death carries only
     * nome and tipo. The event is silently dropped once 5000 or more entries are queued.
     */
    public static void report(String nome, String tipo, String extra, boolean mvp, String weapon) {
        JsonObject evento = new JsonObject();
        if (weapon != null) {
            evento.addProperty("arma", weapon);
        }
        evento.addProperty("nome", nome);
        evento.addProperty("tipo", tipo);
        if (extra != null) {
            evento.addProperty("extra", extra);
        }
        if (mvp) {
            evento.addProperty("mvp", true);
        }
        if (QUEUE.size() < 5000) {
            QUEUE.add(evento);
        }
    }

    // ---- capturas de evento
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity vitima = event.getEntity();
        if (vitima.level().isClientSide) {
            return;
        }
        // Only the source's causing entity is checked, so deaths caused by anything other than a
        // ServerPlayer have no killer.
        ServerPlayer killer = event.getSource().getEntity() instanceof ServerPlayer p ? p : null;

        // A player death is always reported as "morte". An "abate" for the killer is added only
        // when the killer is a different player, so a self-inflicted death produces just the
        // "morte".
        if (vitima instanceof ServerPlayer player) {
            report(player.getGameProfile().getName(), "morte",
                    killer != null ? killer.getGameProfile().getName() : null, false);
            if (killer != null && killer != player) {
                report(killer.getGameProfile().getName(), "abate", player.getGameProfile().getName(), false,
                        armaNaMao(killer));
            }
        } else if (killer != null && isZombie(vitima)) {
            report(killer.getGameProfile().getName(), "zumbi", null, false);
        }
    }

    // id da arma na mão via API do TACZ
    private static String armaNaMao(ServerPlayer player) {
        // Catching Throwable also covers the TACZ classes being absent, in which case the kill is
        // reported without a weapon.
        try {
            var stack = player.getMainHandItem();
            var igun = com.tacz.guns.api.item.IGun.getIGunOrNull(stack);
            return igun == null ? null : igun.getGunId(stack).toString();
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Besides the Zombie class, any entity whose registry path contains one of these substrings
     * counts; for example, a path like "infected_runner" matches on "infected".
     */
    private static boolean isZombie(LivingEntity mob) {
        if (mob instanceof net.minecraft.world.entity.monster.Zombie) {
            return true;
        }
        String id = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE
                .getKey(mob.getType()).getPath();
        return id.contains("zombie") || id.contains("zumbi") || id.contains("walker") || id.contains("infected");
    }

    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only sets the flag; the send itself still goes through tick's checks on the next server
        // tick.
        flushNow = true; // força um envio assim que possível
    }

    // ---- envio em lote, fora do tick do servidor
    private static volatile boolean flushNow;

    public static void tick(ServerTickEvent.Post event) {
        server = event.getServer();
        ticks++;
        // Retries at ticks 20, 120, 220… until registrarTab succeeds and sets tabRegistrado.
        if (!tabRegistrado && ticks % 100 == 20) {
            registrarTab();
        }
        // 1200 ticks is 60 s at 20 ticks per second, which is why each online player is credited
        // with qtd 60.
        if (ticks % 1200 == 0) { // a cada minuto: tempo jogado + última posição
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                String nome = p.getGameProfile().getName();
                JsonObject tempo = new JsonObject();
                tempo.addProperty("nome", nome);
                tempo.addProperty("tipo", "tempo");
                tempo.addProperty("qtd", 60);
                QUEUE.add(tempo);

                JsonObject pos = new JsonObject();
                pos.addProperty("nome", nome);
                pos.addProperty("tipo", "posicao");
                // %.0f rounds each coordinate, giving for example "minecraft:overworld 12 64 -30".
                pos.addProperty("extra", String.format("%s %.0f %.0f %.0f",
                        p.level().dimension().location(), p.getX(), p.getY(), p.getZ()));
                QUEUE.add(pos);
            }
        }
        // The per-minute entries above are queued even while a request is in flight; only starting
        // another send is skipped.
        if (sending) {
            return;
        }
        // flushNow is read once so the same value drives both checks below and is then cleared.
        boolean agora = flushNow;
        // Example: at tick 200 with an empty queue the second check returns, at tick 400 an empty
        // batch goes out as a heartbeat, and at tick 300 with queued events they are sent.
        if (!agora && ticks % 100 != 0) {
            return;
        }
        if (!agora && QUEUE.isEmpty() && ticks % 400 != 0) {
            return; // nada pra enviar; a cada 20 s manda heartbeat
        }
        // Cleared before the config check, so a logout-triggered flush is consumed even when
        // sending is not configured; queued events then stay for a later window.
        flushNow = false;
        var cfg = ApiConfig.get(server);
        if (cfg.urlAutoridade == null || cfg.urlAutoridade.isEmpty() || cfg.segredo.isEmpty()) {
            return;
        }

        List<JsonObject> enviados = new ArrayList<>();
        JsonObject ev;
        // Caps the batch at 400; anything beyond that waits in the queue for the next send.
        while (enviados.size() < 400 && (ev = QUEUE.poll()) != null) {
            enviados.add(ev);
        }
        var eventos = new JsonArray();
        enviados.forEach(eventos::add);
        var online = new JsonArray();
        var skins = new JsonObject(); // nick -> {id, slim}
        // The online list and skins are built here on the tick thread, before the background
        // thread starts.
        server.getPlayerList().getPlayers().forEach(p -> {
            online.add(p.getGameProfile().getName());
            JsonObject skin = skin(p.getGameProfile());
            if (skin != null) {
                skins.add(p.getGameProfile().getName(), skin);
            }
        });

        // Set before the thread starts so the next tick cannot begin a second send; the finally
        // block resets it on every exit path of the thread.
        sending = true;
        MinecraftServer srv = server;
        new Thread(() -> {
            try {
                JsonObject resp = AdminCommands.post(cfg.urlAutoridade + "/s/eventos",
                        java.util.Map.of("segredo", cfg.segredo, "servidor", cfg.servidor,
                                "eventos", eventos.toString(), "online", online.toString(),
                                "skins", skins.toString()));
                // On failure, the batch is appended to the end of the queue, behind anything
                // queued meanwhile, and is discarded if 4000 or more entries are already waiting.
                if (resp == null || !resp.has("ok")) {
                    if (QUEUE.size() < 4000) {
                        QUEUE.addAll(enviados); // recoloca o lote na fila
                    }
                    return;
                }
                if (resp.has("patentes") && resp.get("patentes").isJsonObject()) {
                    resp.getAsJsonObject("patentes").entrySet().forEach(
                            en -> PATENTES.put(en.getKey().toLowerCase(java.util.Locale.ROOT), en.getValue().getAsInt()));
                }
                if (resp.has("subiu")) {
                    resp.getAsJsonArray("subiu").forEach(el -> {
                        var o = el.getAsJsonObject();
                        final String nome = o.get("nome").getAsString();
                        final int patente = o.get("patente").getAsInt();
                        // promote sends packets and plays sounds, so it is handed to the server
                        // thread instead of running on this sender thread.
                        srv.execute(() -> promote(srv, nome, patente)); // efeito no tick do servidor
                    });
                }
            } finally {
                sending = false;
            }
        }, "LanromexStats").start();
    }

    // skin do perfil a partir da textura codificada em base64 (sem chamada API)
    private static JsonObject skin(com.mojang.authlib.GameProfile perfil) {
        // Uses the first textures property that has a SKIN entry. The id is the last path segment
        // of the skin URL, and slim is true only when metadata.model equals "slim". Any decoding
        // or parsing error yields null, and the player is left out of skins.
        try {
            for (com.mojang.authlib.properties.Property prop : perfil.getProperties().get("textures")) {
                String json = new String(java.util.Base64.getDecoder().decode(prop.value()),
                        java.nio.charset.StandardCharsets.UTF_8);
                JsonObject tex = com.google.gson.JsonParser.parseString(json).getAsJsonObject()
                        .getAsJsonObject("textures");
                if (tex != null && tex.has("SKIN")) {
                    JsonObject skin = tex.getAsJsonObject("SKIN");
                    String url = skin.get("url").getAsString();
                    JsonObject out = new JsonObject();
                    out.addProperty("id", url.substring(url.lastIndexOf('/') + 1));
                    out.addProperty("slim", skin.has("metadata")
                            && "slim".equals(skin.getAsJsonObject("metadata").get("model").getAsString()));
                    return out;
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    // ---- patentes + tabela via placeholder TAB
    public static final Map<String, Integer> PATENTES = new ConcurrentHashMap<>();
    private static boolean tabRegistrado;

    public static String patente(String nome) {
        Integer p = PATENTES.get(nome.toLowerCase(java.util.Locale.ROOT));
        // "-" stands for a player whose rank has not been received yet.
        return p == null ? "-" : String.valueOf(p);
    }

    // registra %rz-patente% no TAB via reflexão (só quando o TAB está carregado)
    public static void registrarTab() {
        // When TAB is not loaded, tabRegistrado stays false, so tick keeps calling this every 100
        // ticks.
        if (tabRegistrado || !net.neoforged.fml.ModList.get().isLoaded("tab")) {
            return;
        }
        try {
            Class<?> tab = Class.forName("me.neznamy.tab.api.TabAPI");
            Object api = tab.getMethod("getInstance").invoke(null);
            Object manager = tab.getMethod("getPlaceholderManager").invoke(api);
            java.lang.reflect.Method getName = Class.forName("me.neznamy.tab.api.TabPlayer").getMethod("getName");
            // Bridges TAB's player object to patente through the reflected getName; any reflection
            // failure shows "-".
            java.util.function.Function<Object, String> valor = jogador -> {
                try {
                    return patente(String.valueOf(getName.invoke(jogador)));
                } catch (Exception ignore) {
                    return "-";
                }
            };
            Class<?> pm = Class.forName("me.neznamy.tab.api.placeholder.PlaceholderManager");
            pm.getMethod("registerPlayerPlaceholder", String.class, int.class, java.util.function.Function.class)
                    .invoke(manager, "%rz-patente%", 1000, valor);
            // Set only after the registration call returns, so any failure above leaves it false
            // and the call is retried.
            tabRegistrado = true;
        } catch (Throwable ignore) {
        }
    }

    private static void promote(MinecraftServer srv, String nome, int patente) {
        // The rank is stored even when the player is offline, so the TAB placeholder shows it on
        // their next login.
        PATENTES.put(nome.toLowerCase(java.util.Locale.ROOT), patente);
        ServerPlayer p = srv.getPlayerList().getPlayerByName(nome);
        if (p == null) {
            return;
        }
        // Fade-in, stay and fade-out durations in ticks for the title shown below.
        p.connection.send(new net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket(10, 60, 20));
        p.connection.send(new net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket(
                Component.literal("§6§lPATENTE " + patente)));
        p.connection.send(new net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket(
                Component.literal("§fVocê subiu de patente!")));
        p.level().playSound(null, p.blockPosition(),
                net.minecraft.sounds.SoundEvents.PLAYER_LEVELUP,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 0.8F);
        p.sendSystemMessage(Component.literal(
                "§6✦ §fVocê alcançou a §6patente " + patente + "§f! §7Coins de recompensa enviados para sua conta."));
    }
}
