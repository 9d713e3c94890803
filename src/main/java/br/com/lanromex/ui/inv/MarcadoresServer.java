/*
 * Builds the map markers for each player and sells paid landing points (pousos) that steer the
 * player's next exploration landing. Landing points live in a JSON file in the config folder and
 * are kept in memory in pousos. Discovered extraction points are stored per world in one file per
 * player and cached in DESCOBERTOS. The extraction and NPC catalogs are re-read from their files
 * on every call. A per-second tick discovers nearby extraction points, and enviar packs the
 * current view into one JSON packet for the client. Buying a landing point withdraws coins first,
 * then tries to set the destination, and refunds the coins if that fails.
 */
package br.com.lanromex.ui.inv;

import br.com.lanromex.ui.ExplorarMenu;
import br.com.lanromex.ui.MenuData;
import br.com.lanromex.ui.MenuService;
import br.com.lanromex.ui.UiNetwork;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.slf4j.Logger;

/**
 * Marcadores do mapa: pontos de extração descobertos pelo jogador, npcs do abrigo e pontos de pouso
 * pagos criados pela equipe.
 */
public final class MarcadoresServer {

    private static final Logger LOG = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    /**
     * Compared against the location of the player's current dimension. The same
     * "minecraft:openworld" string is hard-coded in the extraction filter, so both must change
     * together.
     */
    private static final ResourceLocation MUNDO_ABERTO =
            ResourceLocation.fromNamespaceAndPath("minecraft", "openworld");

    /** Distância máxima, em blocos, para descobrir um ponto de extração. */
    private static final int RAIO_DESCOBERTA = 60;

    /** Ponto de pouso criado pela equipe, salvo em pousos.json. */
    static final class Pouso {
        String id = "";
        String nome = "";
        int x;
        int y;
        int z;
        /**
         * Gson builds Pouso through its no-argument constructor, so an entry with no "raio" key
         * keeps this default of 30 blocks.
         */
        int raio = 30;
        /**
         * Price in whole Coins. The economy calls receive this times 100, so 15000 becomes
         * 1,500,000.
         */
        long preco = 15000;
    }

    /**
     * Not final, because carregarPousos replaces the whole list. The command keeps ids unique, but
     * a hand-edited file can repeat an id; lookups by id then take the first match in list order.
     */
    private static List<Pouso> pousos = new ArrayList<>();
    /**
     * Lazily filled from disk by descobertos and dropped on logout. It is a plain HashMap, so it
     * must only be touched on the server thread.
     */
    private static final Map<UUID, Set<String>> DESCOBERTOS = new HashMap<>();

    private MarcadoresServer() {}

    public static void register(final IEventBus bus) {
        bus.addListener(MarcadoresServer::onTick);
        bus.addListener(MarcadoresServer::onComandos);

        // Loading after the server has started means the config directory exists and commands see
        // a filled list.
        bus.addListener((final ServerStartedEvent event) -> carregarPousos());
        bus.addListener((final PlayerEvent.PlayerChangedDimensionEvent event) -> {
            // Sending is queued with execute instead of done inside the event, so the packet is
            // built on the server thread after the dimension change has been applied.
            if (event.getEntity() instanceof ServerPlayer player) player.server.execute(() -> enviar(player));
        });
        bus.addListener((final PlayerEvent.PlayerRespawnEvent event) -> {
            if (event.getEntity() instanceof ServerPlayer player) player.server.execute(() -> enviar(player));
        });
        bus.addListener((final PlayerEvent.PlayerLoggedOutEvent event) -> {
            // Removing the cache forces the next session to reload from disk. It also clears the
            // teleport cooldown.
            DESCOBERTOS.remove(event.getEntity().getUUID());
            ULTIMO_TP.remove(event.getEntity().getUUID());
        });
    }

    // ---- pontos de pouso

    private static Path arqPousos() {
        // Shared by the whole server, unlike the discovery files, which sit inside each world
        // folder.
        return FMLPaths.CONFIGDIR.get().resolve("rizomaui/pousos.json");
    }

    /**
     * Reads the whole array and replaces the in-memory list. If any step throws, the error is
     * logged and the previous list stays in place.
     */
    private static void carregarPousos() {
        try {
            final Path arquivo = arqPousos();
            // A missing file is created as an empty JSON array, so staff have a file to edit.
            if (!Files.exists(arquivo)) {
                pousos = new ArrayList<>();
                salvarPousos();
                return;
            }
            final Pouso[] lidos = GSON.fromJson(Files.readString(arquivo, StandardCharsets.UTF_8),
                    Pouso[].class);
            // Gson returns null for an empty file. That case becomes an empty list, so pousos is
            // never null after a successful read.
            pousos = lidos == null ? new ArrayList<>() : new ArrayList<>(List.of(lidos));
            LOG.info("LanromexUI: {} pontos de pouso carregados", pousos.size());
        } catch (final Exception e) {
            LOG.error("LanromexUI: não consegui ler {}", arqPousos(), e);
        }
    }

    private static void salvarPousos() {
        try {
            final Path arquivo = arqPousos();
            Files.createDirectories(arquivo.getParent());
            // Writing to a sibling temp file and then moving it over the target means a crash
            // mid-write leaves the old file whole. If the file system cannot move atomically, the
            // exception is only logged.
            final Path temporario = arquivo.resolveSibling("pousos.json.tmp");
            Files.writeString(temporario, GSON.toJson(pousos), StandardCharsets.UTF_8);
            Files.move(temporario, arquivo, StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
        } catch (final Exception e) {
            LOG.error("LanromexUI: falha ao salvar os pontos de pouso", e);
        }
    }

    // ---- descobertas: salvas por mundo, uma lista por jogador

    private static Path arqDescobertos(final MinecraftServer server, final UUID uuid) {
        // Keyed by player UUID under the world root, so each world keeps its own discoveries.
        return server.getWorldPath(LevelResource.ROOT).resolve("rizomaui/descobertas/" + uuid + ".json");
    }

    private static Set<String> descobertos(final ServerPlayer player) {
        // Runs the loader only on the first access for a UUID. If the file is unreadable, the
        // empty set is still cached and returned, so the player appears to have discovered
        // nothing.
        return DESCOBERTOS.computeIfAbsent(player.getUUID(), u -> {
            final Set<String> ids = new HashSet<>();
            try {
                final Path arquivo = arqDescobertos(player.server, u);
                if (Files.exists(arquivo)) {
                    for (final JsonElement e : JsonParser.parseString(
                            Files.readString(arquivo, StandardCharsets.UTF_8)).getAsJsonArray()) {
                        ids.add(e.getAsString());
                    }
                }
            } catch (final Exception e) {
                LOG.warn("LanromexUI: não consegui ler as descobertas de {}", u);
            }
            return ids;
        });
    }

    /**
     * Rewrites the player's full set on each call, using the same temp-file-then-atomic-move
     * pattern as the landing points.
     */
    private static void salvarDescobertos(final ServerPlayer player) {
        try {
            final Path arquivo = arqDescobertos(player.server, player.getUUID());
            Files.createDirectories(arquivo.getParent());
            final JsonArray dados = new JsonArray();
            // Goes through descobertos, so saving a player with no cached set first loads it from
            // disk.
            for (final String id : descobertos(player)) dados.add(id);
            final Path temporario = arquivo.resolveSibling(player.getUUID() + ".json.tmp");
            Files.writeString(temporario, dados.toString(), StandardCharsets.UTF_8);
            Files.move(temporario, arquivo, StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
        } catch (final Exception e) {
            LOG.error("LanromexUI: falha ao salvar as descobertas de {}", player.getGameProfile().getName(), e);
        }
    }

    private record Extracao(String id, String nome, int x, int y, int z) {}

    /** Lê os pontos de extração do mundo aberto direto do arquivo de configuração. */
    private static List<Extracao> extracoes() {
        // Returns an empty list when the file is missing or is not an object. A bad entry throws
        // inside the loop, which ends parsing, but the points already added are still returned.
        final List<Extracao> saida = new ArrayList<>();
        try {
            final JsonObject raiz = JsonParser.parseString(Files.readString(
                    FMLPaths.CONFIGDIR.get().resolve("rizomarules-extraction.json"),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            if (!raiz.has("points")) return saida;
            for (final JsonElement el : raiz.getAsJsonArray("points")) {
                final JsonObject ponto = el.getAsJsonObject();
                // An entry with no "enabled" key counts as enabled. Only an explicit false skips
                // it.
                if (ponto.has("enabled") && !ponto.get("enabled").getAsBoolean()) continue;
                // An entry with no dimension gets an empty string, so it fails the open-world
                // filter below.
                final String dimensao = ponto.has("dimension") ? ponto.get("dimension").getAsString() : "";
                if (!"minecraft:openworld".equals(dimensao)) continue;
                // Points with no x or z are skipped quietly rather than aborting the loop.
                if (!ponto.has("x") || !ponto.has("z")) continue;
                // The id falls back to the name. If both are absent, get returns null and the call
                // throws, which stops the loop.
                final String id = ponto.has("id") ? ponto.get("id").getAsString()
                        : ponto.get("name").getAsString();
                // Hyphens become spaces for display only; for example "vale-norte" is shown as
                // "vale norte". The id keeps its hyphens.
                final String nome = (ponto.has("name") ? ponto.get("name").getAsString() : id)
                        .replace('-', ' ');
                saida.add(new Extracao(id, nome, ponto.get("x").getAsInt(),
                        ponto.has("y") ? ponto.get("y").getAsInt() : 64,
                        ponto.get("z").getAsInt()));
            }
        } catch (final Exception ignored) {
            // Sem catálogo legível, nenhuma extração aparece no mapa.
        }
        return saida;
    }

    private record Npc(String id, String nome, String icone, double x, double y, double z) {}

    /**
     * O primeiro comando do npc define o ícone (bau/cacador/nave/kits/engrama); npcs sem ícone conhecido
     * ficam de fora. Os códigos de cor do nome são removidos.
     */
    private static List<Npc> npcs(final MinecraftServer server) {
        // Reads the NPC list from the world's config folder on every call. As with extracoes, a
        // failing entry stops the loop and earlier NPCs are kept.
        final List<Npc> saida = new ArrayList<>();
        try {
            final JsonArray lista = JsonParser.parseString(Files.readString(
                    server.getWorldPath(LevelResource.ROOT).resolve("config/darknpcs/npcs.json"),
                    StandardCharsets.UTF_8)).getAsJsonArray();
            for (final JsonElement el : lista) {
                final JsonObject npc = el.getAsJsonObject();
                // A missing, non-array or empty "commands" becomes an empty string. No substring
                // matches that, so the NPC is skipped.
                final String primeiro = npc.has("commands") && npc.get("commands").isJsonArray()
                        && !npc.getAsJsonArray("commands").isEmpty()
                        ? npc.getAsJsonArray("commands").get(0).getAsString() : "";
                final String icone;
                // The checks run in this order, and the first match decides the icon; a command
                // containing both "explorar" and "abrir saint" gets "nave".
                if (primeiro.contains("abrir kadi")) icone = "bau";
                else if (primeiro.contains("abrir elision")) icone = "cacador";
                else if (primeiro.contains("explorar")) icone = "nave";
                else if (primeiro.contains("abrir saint")) icone = "kits";
                else if (primeiro.contains("abrir tyra")) icone = "engrama";
                else continue;
                // The name comes from displayName, then name, then id. The id itself is required
                // further down.
                final String bruto = npc.has("displayName") ? npc.get("displayName").getAsString()
                        : npc.has("name") ? npc.get("name").getAsString() : npc.get("id").getAsString();
                // Strips hex colors first, then single codes. For example "&#FF00AA§lTyra" becomes
                // "Tyra". Only the letters and digits in the class count as codes.
                final String nome = bruto.replaceAll("&#[0-9A-Fa-f]{6}", "")
                        .replaceAll("[&§][0-9a-fk-orA-FK-OR]", "").trim();
                // id, x, y and z are required. A missing one throws and ends the loop.
                saida.add(new Npc(npc.get("id").getAsString(), nome, icone,
                        npc.get("x").getAsDouble(), npc.get("y").getAsDouble(), npc.get("z").getAsDouble()));
            }
        } catch (final Exception ignored) {
            // Nada legível: o mapa simplesmente não mostra os npcs desta vez.
        }
        return saida;
    }

    // ---- o que o jogador enxerga

    /** Marcas para o mapa do Andarilho: extrações descobertas e pontos de pouso. */
    public static List<MenuData.Mark> marcasAndarilho(final ServerPlayer player) {
        // Builds MenuData.Mark objects for the menu, not the JSON packet. Extractions are filtered
        // by this player's discoveries, and landing points are added for everyone.
        final List<MenuData.Mark> marcas = new ArrayList<>();
        final Set<String> conhecidos = descobertos(player);
        // Any discovered id found in this set is shown with a warning prefix, " • EM EXTRAÇÃO" and
        // a separate color.
        final Set<String> ativos = CaosServer.pontosAtivos();
        for (final Extracao extracao : extracoes()) {
            if (!conhecidos.contains(extracao.id())) continue;
            final MenuData.Mark marca = new MenuData.Mark();
            marca.name = ativos.contains(extracao.id())
                    ? "⚠ " + extracao.nome() + " • EM EXTRAÇÃO" : extracao.nome();
            if (ativos.contains(extracao.id())) marca.color = 0xFF4D4D;
            marca.x = extracao.x();
            marca.z = extracao.z();
            marcas.add(marca);
        }
        // Landing points are listed regardless of the player's dimension. They are tagged "pouso"
        // so they can be told apart from extractions.
        for (final Pouso pouso : pousos) {
            final MenuData.Mark marca = new MenuData.Mark();
            marca.name = pouso.nome;
            marca.x = pouso.x;
            marca.z = pouso.z;
            marca.color = 0xFFC83D;
            marca.tipo = "pouso";
            marcas.add(marca);
        }
        return marcas;
    }

    /** Catálogo de pousos para a página do menu: id, nome, raio e preço. */
    public static List<Object[]> pousosMenu() {
        // Each row is {id, nome, raio, preco} in that order, so readers must index it by position.
        final List<Object[]> saida = new ArrayList<>();
        for (final Pouso pouso : pousos) {
            saida.add(new Object[]{pouso.id, pouso.nome, pouso.raio, pouso.preco});
        }
        return saida;
    }

    /** Contagem de extrações descobertas e total. */
    public static int[] contagem(final ServerPlayer player) {
        // Returns {found, total}. Ids discovered for points later removed from the catalog are not
        // counted. For example, 5 catalog points with 2 known gives {2, 5}.
        final Set<String> conhecidos = descobertos(player);
        int found = 0;
        int allPoints = 0;
        for (final Extracao extracao : extracoes()) {
            allPoints++;
            if (conhecidos.contains(extracao.id())) found++;
        }
        return new int[]{found, allPoints};
    }

    public static void enviar(final ServerPlayer player) {
        // Does nothing when the UI is inactive or the client has not registered the markers
        // channel, so clients without it get no packet.
        if (!InvServer.ativo || !player.connection.hasChannel(UiNetwork.Marcadores.TYPE)) return;
        final JsonObject pacote = new JsonObject();
        final JsonArray saida = new JsonArray();

        // At most one of these is true, because they compare the same dimension. The "mapa" key is
        // therefore either "openworld", "abrigo" or left out.
        final boolean mundoAberto = player.level().dimension().location().equals(MUNDO_ABERTO);
        final boolean overworld = player.level().dimension() == Level.OVERWORLD;

        // descoberta progressiva só nasce no mundo aberto.
        if (mundoAberto) {
            pacote.addProperty("mapa", "openworld");
            final Set<String> conhecidos = descobertos(player);
            final Set<String> ativos = CaosServer.pontosAtivos();
            for (final Extracao extracao : extracoes()) {
                if (!conhecidos.contains(extracao.id())) continue;
                final boolean ativa = ativos.contains(extracao.id());
                // Extraction ids are prefixed with "ext:", like "npc:" and "pouso:" below, so
                // marker ids from different sources cannot clash on the client.
                saida.add(marca("ext:" + extracao.id(),
                        ativa ? "⚠ " + extracao.nome() + " • EM EXTRAÇÃO" : extracao.nome(),
                        "extracao", extracao.x(), extracao.y(), extracao.z(),
                        ativa ? 0xFF4D4D : 0xC59BFF));
            }
        }

        // npcs: só no abrigo (overworld).
        if (overworld) {
            pacote.addProperty("mapa", "abrigo");
            for (final Npc npc : npcs(player.server)) {
                saida.add(marca("npc:" + npc.id(), npc.nome(), npc.icone(),
                        (int) npc.x(), (int) npc.y(), (int) npc.z(), 0x6FD3FF));
            }
        }
        // This local shadows the static field of the same name, which is why the loop below names
        // MarcadoresServer.pousos explicitly.
        final JsonArray pousos = new JsonArray();
        for (final Pouso pouso : MarcadoresServer.pousos) {
            final JsonObject po = new JsonObject();
            po.addProperty("id", pouso.id);
            po.addProperty("nome", pouso.nome);
            po.addProperty("x", pouso.x);
            po.addProperty("z", pouso.z);
            po.addProperty("raio", pouso.raio);
            po.addProperty("preco", pouso.preco);
            pousos.add(po);
            // The landing catalog is sent in every dimension, but landing markers are drawn only
            // in the open world.
            if (mundoAberto) {
                saida.add(marca("pouso:" + pouso.id, pouso.nome, "pouso",
                        pouso.x, pouso.y, pouso.z, 0xFFC83D));
            }
        }

        // Lista da página do mapa: só extrações descobertas.
        final JsonArray extracoesFrente = new JsonArray();
        {
            // Unlike the marker list, this list is built in every dimension, so the map page can
            // show discovered extractions while the player is in the shelter.
            final Set<String> conhecidosFrente = descobertos(player);
            final Set<String> ativosFrente = CaosServer.pontosAtivos();
            for (final Extracao extracao : extracoes()) {
                if (!conhecidosFrente.contains(extracao.id())) continue;
                final JsonObject ef = new JsonObject();
                final boolean ativa = ativosFrente.contains(extracao.id());
                ef.addProperty("nome",
                        ativa ? "⚠ " + extracao.nome() + " • EM EXTRAÇÃO" : extracao.nome());
                ef.addProperty("ativa", ativa);
                ef.addProperty("x", extracao.x());
                ef.addProperty("z", extracao.z());
                extracoesFrente.add(ef);
            }
        }

        pacote.add("marcas", saida);
        pacote.add("pousos", pousos);
        pacote.add("extracoes", extracoesFrente);
        // The total counts every enabled open-world point in the catalog, discovered or not.
        pacote.addProperty("totalExtracoes", extracoes().size());
        PacketDistributor.sendToPlayer(player,
                new UiNetwork.Marcadores(pacote.toString()));
    }

    /**
     * Builds one marker object with the keys the client reads: id, nome, icone, x, y, z and cor.
     */
    private static JsonObject marca(final String id, final String nome, final String icone,
                                    final int x, final int y, final int z, final int cor) {
        final JsonObject m = new JsonObject();
        m.addProperty("id", id);
        m.addProperty("nome", nome);
        m.addProperty("icone", icone);
        m.addProperty("x", x);
        m.addProperty("y", y);
        m.addProperty("z", z);
        m.addProperty("cor", cor);
        return m;
    }

    // ---- descoberta por proximidade: uma vez por segundo, exige linha de visão além de 15 blocos

    private static void onTick(final ServerTickEvent.Post event) {
        if (!InvServer.ativo) return;
        // Runs on one tick out of every 20, the one whose count modulo 20 is 13.
        if (event.getServer().getTickCount() % 20 != 13) return;

        // The catalog is read at most once per run, and only if at least one player is in the open
        // world.
        List<Extracao> extracoes = null;
        for (final ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            // Spectators never discover points.
            if (!player.level().dimension().location().equals(MUNDO_ABERTO) || player.isSpectator()) continue;
            if (extracoes == null) extracoes = extracoes();
            final Set<String> conhecidos = descobertos(player);
            for (final Extracao extracao : extracoes) {
                if (conhecidos.contains(extracao.id())) continue;
                // Aims at the block's center, 1.5 above the stored y, so the sight ray does not
                // end inside the ground block.
                final Vec3 ponto = new Vec3(extracao.x() + 0.5, extracao.y() + 1.5, extracao.z() + 0.5);
                // The squared distance is compared with 60 times 60, which is 3600. A player 59
                // blocks away passes, one 61 blocks away is skipped.
                if (player.distanceToSqr(ponto) > RAIO_DESCOBERTA * (double) RAIO_DESCOBERTA) continue;
                // Within 15 blocks no ray is cast. Between 15 and 60 blocks the ray from the eyes
                // must hit no collider; fluids are ignored.
                final boolean visivel = player.distanceToSqr(ponto) < 15.0 * 15.0
                        || player.level().clip(new ClipContext(player.getEyePosition(), ponto,
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)).getType()
                        == HitResult.Type.MISS;
                if (!visivel) continue;

                // The id is added to the cached set, which is also the set the loop reads, so the
                // same point cannot fire twice in one pass.
                conhecidos.add(extracao.id());
                salvarDescobertos(player);
                // Sets fade-in, stay and fade-out in ticks before the title and subtitle are sent,
                // so the title uses this timing.
                player.connection.send(new ClientboundSetTitlesAnimationPacket(5, 50, 15));
                player.connection.send(new ClientboundSetSubtitleTextPacket(
                        Component.literal("§d" + extracao.nome())));
                player.connection.send(new ClientboundSetTitleTextPacket(
                        Component.literal("§fPONTO DE EXTRAÇÃO DESCOBERTO")));
                player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP,
                        SoundSource.PLAYERS, 0.7F, 1.4F);
                // Sends a full refresh at once, so the new marker appears without waiting for
                // another event. Several discoveries in one pass send several packets.
                enviar(player);
            }
        }
    }

    // ---- ações do mapa

    public static void acao(final ServerPlayer player, final String acao) {
        // Actions from dead players or with the UI inactive are ignored. Unknown prefixes do
        // nothing.
        if (!InvServer.ativo || !player.isAlive()) return;
        if (acao.startsWith("mapa:tp:")) {
            // Teleporting to an NPC works only from the overworld, which is where npcs() markers
            // are shown.
            if (player.level().dimension() != Level.OVERWORLD) return;
            final long agora = System.currentTimeMillis();
            // A cooldown of 5000 ms per player. Someone with no recorded time counts from 0, so
            // the first teleport is never blocked.
            if (agora - ULTIMO_TP.getOrDefault(player.getUUID(), 0L) < 5000) return;
            final String id = acao.substring("mapa:tp:".length());
            for (final Npc npc : npcs(player.server)) {
                if (!npc.id().equals(id)) continue;
                // The time is recorded only after a matching NPC is found, so an unknown id does
                // not start the cooldown.
                ULTIMO_TP.put(player.getUUID(), agora);
                // Um pouco à frente do npc, virado para ele.
                player.teleportTo(player.serverLevel(), npc.x() + 0.5, npc.y(), npc.z() + 2.5, 180, 0);
                player.level().playSound(null, player.blockPosition(), SoundEvents.ENDERMAN_TELEPORT,
                        SoundSource.PLAYERS, 0.5F, 1.4F);
                return;
            }
        } else if (acao.startsWith("mapa:pouso:")) {
            comprarPouso(player, acao.substring("mapa:pouso:".length()));
        }
    }

    /**
     * Last teleport time in epoch milliseconds per UUID. It is declared here but is only read from
     * methods at runtime, so its place in the class does not matter.
     */
    private static final Map<UUID, Long> ULTIMO_TP = new HashMap<>();

    // ---- pontos de pouso pagos

    private static void auditoria(final String mensagem) {
        // Appends one line per event to a log in the config folder. Write errors are swallowed so
        // that charging or refunding never depends on it.
        try {
            final Path log = FMLPaths.CONFIGDIR.get().resolve("rizomaui/pouso-auditoria.log");
            Files.createDirectories(log.getParent());
            // Seconds precision, using the server's local time.
            Files.writeString(log, LocalDateTime.now().withNano(0) + " " + mensagem
                            + System.lineSeparator(), StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (final Exception ignored) {
            // a auditoria não tira dinheiro nem embarque de ninguém
        }
    }

    /** A API da economia, acessada por reflexão. */
    private static Object economia() throws Exception {
        // Looked up by class name each call, so the economy library is needed only when a landing
        // is bought. A missing class throws and is caught by the caller.
        final Class<?> api = Class.forName("br.com.gabirubs.darkeconomy.api.DarkEconomyAPI");
        final Object opcional = api.getMethod("economy").invoke(null);
        final Object armazenado = ((Optional<?>) opcional).orElse(null);
        // An empty Optional becomes an exception, so callers treat "no economy" the same as any
        // other failure.
        if (armazenado == null) throw new IllegalStateException("economia indisponível");
        return armazenado;
    }

    private static void comprarPouso(final ServerPlayer player, final String id) {
        // Checked before any money moves, so buying from another dimension costs nothing.
        if (player.level().dimension() != Level.OVERWORLD) {
            InvServer.aviso(player, "⚠ Os pontos de pouso só valem saindo do abrigo.");
            return;
        }
        // An unknown id returns quietly with no message and no charge.
        final Pouso pouso = pousos.stream().filter(p -> p.id.equals(id)).findFirst().orElse(null);
        if (pouso == null) return;
        // The economy amount is the price times 100. The command caps the price at 10,000,000,
        // which gives 1,000,000,000, well inside a long.
        final long centavos = pouso.preco * 100;
        final Object api;
        final Class<?> provider;
        // 1) cobrança antes de mover qualquer sistema de exploração.
        try {
            api = economia();
            provider = Class.forName("br.com.gabirubs.darkeconomy.api.EconomyProvider");
            // The balance is compared in the same units as centavos.
            final long saldo = (long) provider.getMethod("getBalance", UUID.class)
                    .invoke(api, player.getUUID());
            if (saldo < centavos) {
                InvServer.aviso(player, "⚠ Coins insuficientes: o pouso em " + pouso.nome + " custa "
                        + String.format(Locale.forLanguageTag("pt-BR"), "%,d", pouso.preco) + " Coins.");
                return;
            }
            // The withdraw result is an object whose success() method is called through
            // reflection. Only a true result lets the purchase continue.
            final Object resultado = provider.getMethod("withdraw", UUID.class, String.class, long.class)
                    .invoke(api, player.getUUID(), player.getGameProfile().getName(), centavos);
            final boolean ok = (boolean) resultado.getClass().getMethod("success").invoke(resultado);
            if (!ok) {
                InvServer.aviso(player, "⚠ Não consegui confirmar o pagamento. Nada foi cobrado.");
                return;
            }
        } catch (final Throwable e) {
            LOG.error("LanromexUI: falha ao cobrar o pouso", e);
            InvServer.aviso(player, "⚠ Pagamento indisponível agora.");
            return;
        }
        // Written only after a confirmed withdrawal, so every PAGO line matches coins that were
        // actually taken.
        auditoria("POUSO PAGO jogador=" + player.getGameProfile().getName() + " uuid="
                + player.getUUID() + " ponto=" + pouso.id + " coins=" + pouso.preco);
        // 2) embarque. Se o destino não for definido, os coins são devolvidos.
        boolean embarcou = false;
        try {
            // These calls must come before definirDestino, which needs an exploration entry for
            // the player. A throw here leaves embarcou false and leads to the refund.
            ExplorarMenu.liberar(player);
            MenuService.runAsPlayer(player, "explorar");
            embarcou = definirDestino(player, pouso);
        } catch (final Throwable e) {
            LOG.error("LanromexUI: falha ao definir o pouso", e);
        }
        // A refund happens whenever the destination was not set, whether definirDestino returned
        // false or something threw.
        if (!embarcou) {
            boolean devolveu = false;
            try {
                final Object devolvido = provider.getMethod("deposit", UUID.class, String.class, long.class)
                        .invoke(api, player.getUUID(), player.getGameProfile().getName(), centavos);
                // Logged before success() is read, so the raw result is kept even if reading
                // success() throws.
                auditoria("POUSO DEVOLVIDO jogador=" + player.getGameProfile().getName()
                        + " ponto=" + pouso.id + " coins=" + pouso.preco + " resultado=" + devolvido);
                // A deposit call that returns normally but reports failure leaves devolveu false,
                // so the player is told the coins were not returned.
                devolveu = (boolean) devolvido.getClass().getMethod("success").invoke(devolvido);
            } catch (final Throwable e) {
                LOG.error("LanromexUI: FALHA AO DEVOLVER {} Coins para {} (pouso {})",
                        pouso.preco, player.getGameProfile().getName(), pouso.id, e);
                auditoria("POUSO DEVOLUCAO FALHOU jogador=" + player.getGameProfile().getName()
                        + " ponto=" + pouso.id + " coins=" + pouso.preco);
            }
            InvServer.aviso(player, devolveu
                    ? "⚠ Não foi possível embarcar agora. Os Coins foram devolvidos."
                    : "⚠ Não foi possível embarcar agora e os Coins não foram devolvidos. Procure a equipe.");
            return;
        }
        player.displayClientMessage(Component.literal("§a✔ §fPouso pago: a nave vai te deixar perto de §e"
                + pouso.nome + "§f."), false);
    }

    /**
     * Troca o alvo da exploração pendente do jogador por um ponto aleatório dentro do raio do pouso.
     */
    private static boolean definirDestino(final ServerPlayer player, final Pouso pouso) throws Exception {
        // Returns false, with nothing changed, if the exploration system or this player's pending
        // exploration is missing.
        final Object sistema = ParaquedasServer.exploracao();
        if (sistema == null) return false;
        // Reads the pendingExplorations map by field name through reflection and looks up this
        // player's UUID.
        final Field mapField = sistema.getClass().getDeclaredField("pendingExplorations");
        mapField.setAccessible(true);
        final Object pendente = ((Map<?, ?>) mapField.get(sistema)).get(player.getUUID());
        if (pendente == null) return false;
        // Ponto uniforme dentro do círculo de raio do pouso.
        final double angle = player.getRandom().nextDouble() * Math.PI * 2;
        // The square root of a uniform value spreads points evenly over the disk. For example,
        // with raio 30, a draw of 0.25 gives distance 15, and angle 0 then gives x = pouso.x + 15
        // and z = pouso.z.
        final double distance = Math.sqrt(player.getRandom().nextDouble()) * pouso.raio;
        final int x = pouso.x + (int) Math.round(Math.cos(angle) * distance);
        final int z = pouso.z + (int) Math.round(Math.sin(angle) * distance);
        final Class<?> landingTarget = Class.forName(
                "br.com.lanromex.rules.ExplorationSystem$LandingTarget");
        final Constructor<?> construtor = landingTarget.getDeclaredConstructor(
                int.class, int.class, int.class, int.class);
        construtor.setAccessible(true);
        // Arguments are x, z, the landing point's y, and that y plus 100, in the constructor's int
        // order.
        final Object alvo = construtor.newInstance(x, z, pouso.y, pouso.y + 100);
        final Field targetField = pendente.getClass().getDeclaredField("target");
        targetField.setAccessible(true);
        // Replaces the target on the existing pending object instead of making a new one, so its
        // other fields are kept.
        targetField.set(pendente, alvo);
        // Pede o preload dos chunks do destino; se falhar, o pouso segue sem ele.
        try {
            // Preloading uses the pending entry's own preloadRadiusChunks setting. Any reflection
            // failure here is swallowed, and the method still returns true.
            final Method enfileirarPreload = sistema.getClass().getDeclaredMethod(
                    "enqueuePreloadChunks", pendente.getClass(), landingTarget, int.class);
            enfileirarPreload.setAccessible(true);
            final Field configField = pendente.getClass().getDeclaredField("config");
            configField.setAccessible(true);
            final Object config = configField.get(pendente);
            final int raioChunks = config.getClass().getDeclaredField("preloadRadiusChunks").getInt(config);
            enfileirarPreload.invoke(sistema, pendente, alvo, raioChunks);
        } catch (final Throwable e) {
            // sem o preload o pouso continua valendo
        }
        LOG.info("LanromexUI: pouso pago de {} em {} ({}, {})",
                player.getGameProfile().getName(), pouso.id, x, z);
        return true;
    }

    // ---- /pouso criar <id> <raio> <preco> <nome...> : o ponto nasce no lugar de quem executa

    private static void onComandos(final RegisterCommandsEvent event) {
        // Registers /pouso criar, remover, lista and recarregar, all needing permission level 2.
        // Brigadier rejects raio outside 5 to 200 and prices outside 0 to 10,000,000 before the
        // code runs.
        event.getDispatcher().register(Commands.literal("pouso")
                .requires(s -> s.hasPermission(2))
                .then(Commands.literal("criar")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .then(Commands.argument("raio", IntegerArgumentType.integer(5, 200))
                                        .then(Commands.argument("preco",
                                                        IntegerArgumentType.integer(0, 10_000_000))
                                                .then(Commands.argument("nome",
                                                                StringArgumentType.greedyString())
                                                        .executes(ctx -> {
                                                            // Fails with an exception when the command comes
                                                            // from a non-player source such as the console,
                                                            // because the point is placed at the executor's
                                                            // position.
                                                            final ServerPlayer arquiteto = ctx.getSource()
                                                                    .getPlayerOrException();
                                                            if (!arquiteto.level().dimension().location()
                                                                    .equals(MUNDO_ABERTO)) {
                                                                ctx.getSource().sendFailure(Component.literal(
                                                                        "Fique no mundo aberto, no lugar "
                                                                                + "do ponto de pouso."));
                                                                return 0;
                                                            }
                                                            // Ids are lowercased, so "Vale" and "vale" name the
                                                            // same point for remover and for this replace step.
                                                            final String id = StringArgumentType
                                                                    .getString(ctx, "id")
                                                                    .toLowerCase(Locale.ROOT);
                                                            // Creating an existing id replaces it. The new entry
                                                            // is added at the end of the list, so list order
                                                            // changes.
                                                            pousos.removeIf(p -> p.id.equals(id));
                                                            final Pouso pouso = new Pouso();
                                                            pouso.id = id;
                                                            pouso.nome = StringArgumentType
                                                                    .getString(ctx, "nome");
                                                            // Uses the executor's block coordinates, the integer
                                                            // block they are standing in.
                                                            pouso.x = arquiteto.getBlockX();
                                                            pouso.y = arquiteto.getBlockY();
                                                            pouso.z = arquiteto.getBlockZ();
                                                            pouso.raio = IntegerArgumentType.getInteger(
                                                                    ctx, "raio");
                                                            pouso.preco = IntegerArgumentType.getInteger(
                                                                    ctx, "preco");
                                                            pousos.add(pouso);
                                                            // Saved and then pushed to every online player, so
                                                            // open maps show the change at once.
                                                            salvarPousos();
                                                            for (final ServerPlayer p
                                                                    : arquiteto.server.getPlayerList()
                                                                    .getPlayers()) {
                                                                enviar(p);
                                                            }
                                                            ctx.getSource().sendSuccess(() -> Component
                                                                    .literal("§a✔ Ponto de pouso §f"
                                                                            + pouso.nome + " §acriado aqui "
                                                                            + "(raio " + pouso.raio
                                                                            + ", " + pouso.preco
                                                                            + " Coins)."), true);
                                                            return 1;
                                                        }))))))
                .then(Commands.literal("remover")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .executes(ctx -> {
                                    final String id = StringArgumentType.getString(ctx, "id")
                                            .toLowerCase(Locale.ROOT);
                                    // The file is saved and everyone refreshed even when nothing
                                    // was removed. The return value of 0 tells Brigadier nothing
                                    // matched.
                                    final boolean removido = pousos.removeIf(p -> p.id.equals(id));
                                    salvarPousos();
                                    for (final ServerPlayer p : ctx.getSource().getServer()
                                            .getPlayerList().getPlayers()) {
                                        enviar(p);
                                    }
                                    ctx.getSource().sendSuccess(() -> Component.literal(removido
                                            ? "§a✔ Ponto de pouso removido."
                                            : "§c✖ Não existe ponto com esse id."), true);
                                    return removido ? 1 : 0;
                                })))
                .then(Commands.literal("lista")
                        .executes(ctx -> {
                            // An empty list gets a hint line. The loop below then sends nothing.
                            if (pousos.isEmpty()) {
                                ctx.getSource().sendSuccess(() -> Component.literal(
                                        "§7Nenhum ponto de pouso. Use /pouso criar <id> <raio> "
                                                + "<preço> <nome>."), false);
                            }
                            for (final Pouso p : pousos) {
                                ctx.getSource().sendSuccess(() -> Component.literal("§e" + p.id
                                        + " §f" + p.nome + " §7(" + p.x + ", " + p.y + ", " + p.z
                                        + ") raio " + p.raio + " • " + p.preco + " Coins"), false);
                            }
                            return 1;
                        }))
                .then(Commands.literal("recarregar")
                        .executes(ctx -> {
                            // If the file cannot be read, the old list stays in memory and the
                            // reply still reports its size.
                            carregarPousos();
                            for (final ServerPlayer p : ctx.getSource().getServer()
                                    .getPlayerList().getPlayers()) {
                                enviar(p);
                            }
                            ctx.getSource().sendSuccess(() -> Component.literal(
                                    "§a✔ " + pousos.size() + " pontos de pouso carregados."), true);
                            return 1;
                        })));
    }
}
