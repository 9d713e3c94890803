/*
 * Server-side handler for a weapon-customization screen. Players marked as in a match send click
 * actions that either ask for their list of unlocked attachments or install or remove an
 * attachment on the gun in their main hand. When ApiConfig has an authority URL, unlock data comes
 * from a remote panel, fetched on a daemon thread into per-nick caches. Otherwise it comes from
 * carreira.json, reread at most every 10 seconds. Each successful change is saved by player UUID
 * and gun id to montagens.json, and aplicar later reinstalls those saved choices on the
 * inventory's guns.
 */
package br.com.lanromex.ui;

import br.com.lanromex.ui.api.AdminCommands;
import br.com.lanromex.ui.api.ApiConfig;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import com.tacz.guns.api.item.IAttachment;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.api.item.builder.AttachmentItemBuilder;
import com.tacz.guns.network.message.ServerMessageRefreshRefitScreen;
import com.tacz.guns.resource.modifier.AttachmentPropertyManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.slf4j.Logger;

public final class Carreira {

    private Carreira() {}

    private static final Logger LOG = LogUtils.getLogger();
    /**
     * Pretty printing and no HTML escaping apply to both JSON files this class writes.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    // ====================== estado ======================

    /** Jogadores em partida (só eles podem acionar cliques). */
    private static final Set<UUID> EM_PARTIDA = ConcurrentHashMap.newKeySet();

    /** jogador (uuid) -> armaId -> tipo de anexo -> attachmentId. */
    private static Map<String, Map<String, Map<String, String>>> montagens;

    /**
     * The cached carreira.json contents, paired with cfgLido, the millisecond time of the last
     * load; cfg(server) replaces both once 10 seconds have passed.
     */
    private static Cfg cfg;
    private static long cfgLido;

    /**
     * Gson fills these fields from carreira.json, and a field absent from the file keeps its
     * initializer, so an empty JSON object still gives liberarTudo=true.
     */
    static final class Cfg {
        /** true: tudo liberado de graça (quando não há API). */
        boolean liberarTudo = true;
        /** nick -> ids de acessórios liberados (quando liberarTudo=false). */
        Map<String, Set<String>> liberados = new HashMap<>();
    }

    /**
     * acao ignores every click from a player until this has been called with entrar=true. Entering
     * also starts a fetch with no follow-up.
     */
    static void partida(ServerPlayer sp, boolean entrar) {
        if (entrar) {
            EM_PARTIDA.add(sp.getUUID());
            // Pré-carrega a nuvem assim que entra na partida, para a tela
            // Carreira já abrir com os dados do jogador (sem esperar o clique).
            buscar(sp, null);
        } else
            EM_PARTIDA.remove(sp.getUUID());
    }

    // ====================== liberação (nuvem) ======================

    /** Cache nick -> acessórios liberados (vindo do painel via API). */
    private static final Map<String, Set<String>> DA_API =
            new ConcurrentHashMap<>();

    /**
     * API mode is on only when the authority URL is non-null and non-blank, and every unlock
     * decision branches on this.
     */
    private static boolean temApi(MinecraftServer server) {
        var cfg = ApiConfig.get(server);
        return cfg.urlAutoridade != null && !cfg.urlAutoridade.isBlank();
    }

    /** Busca na nuvem e, ao terminar, executa {@code depois} na thread do servidor. */
    private static void buscar(ServerPlayer sp, Runnable depois) {
        MinecraftServer server = sp.server;
        // Without an API, the callback runs at once on the calling thread instead of being queued.
        if (!temApi(server)) {
            if (depois != null) depois.run();
            return;
        }
        final String nick = sp.getGameProfile().getName();
        final var cfg = ApiConfig.get(server);
        // The HTTP call runs off the server thread and writes only to concurrent maps. The
        // callback is handed back through server.execute, so anything it touches in game state
        // runs on the server thread.
        Thread t = new Thread(() -> {
            JsonObject r = AdminCommands.post(
                    cfg.urlAutoridade + "/s/carreira", Map.of("segredo", cfg.segredo, "nome", nick));
            // A null response, or one without liberados, leaves the previous cache and its
            // timestamp as they were. The callback still runs, so the client gets the old list
            // rather than nothing.
            if (r != null && r.has("liberados")) {
                HashSet<String> lib = new HashSet<>();
                for (JsonElement e : r.getAsJsonArray("liberados")) lib.add(e.getAsString());
                // Keys are lowercased with Locale.ROOT, so lookups in liberadosDe and acao match
                // whatever case the nick has.
                DA_API.put(nick.toLowerCase(Locale.ROOT), lib);
                API_EM.put(nick.toLowerCase(Locale.ROOT), System.currentTimeMillis());
            }
            if (depois != null) server.execute(depois);
        }, "LanromexCarreira");
        // Daemon, so a request still pending does not keep the JVM alive at shutdown.
        t.setDaemon(true);
        t.start();
    }

    /** Cache de quando foi a última consulta OK (fresco o bastante → reusar). */
    private static final Map<String, Long> API_EM =
            new ConcurrentHashMap<>();

    /** Acessórios liberados do jogador — vindos do painel (nuvem) ou do carreira.json (fallback). */
    private static Set<String> liberadosDe(ServerPlayer sp) {
        // In local mode, the file's per-nick set is returned. In API mode, the cache is returned,
        // and it stays empty for a nick until a fetch for that nick succeeds.
        if (!temApi(sp.server)) {
            return cfg(sp.server).liberados.getOrDefault(
                    sp.getGameProfile().getName().toLowerCase(Locale.ROOT), new HashSet<>());
        }
        return DA_API.getOrDefault(sp.getGameProfile().getName().toLowerCase(Locale.ROOT),
                new HashSet<>());
    }

    /** Só libera tudo de graça quando NÃO tem API (modo local sem nuvem). */
    private static boolean tudo(ServerPlayer sp) {
        return !temApi(sp.server) && cfg(sp.server).liberarTudo;
    }

    private static Path dir(MinecraftServer server) {
        return server.getServerDirectory().resolve("config").resolve("rizomaui");
    }

    private static Cfg cfg(MinecraftServer server) {
        // Reuses the cached config for 10 seconds, so edits to carreira.json take effect within
        // about that long.
        if (cfg != null && System.currentTimeMillis() - cfgLido < 10000) return cfg;
        Path p = dir(server).resolve("carreira.json");
        Cfg c = null;
        try {
            if (Files.exists(p)) {
                c = GSON.fromJson(Files.readString(p, StandardCharsets.UTF_8), Cfg.class);
            } else {
                // A missing file is created with the defaults, and this read then uses the
                // defaults too.
                salvar(p, GSON.toJson(new Cfg()));
            }
        } catch (Exception e) {
            // A malformed file or an IO failure is logged, and the read falls back to a fresh Cfg,
            // which has liberarTudo=true.
            LOG.warn("LanromexUI: carreira.json inválido: {}", e.toString());
        }
        cfg = c != null ? c : new Cfg();
        // An explicit null for liberados in the JSON would leave the map null; this keeps
        // getOrDefault in liberadosDe from failing.
        if (cfg.liberados == null) cfg.liberados = new HashMap<>();
        cfgLido = System.currentTimeMillis();
        return cfg;
    }

    static boolean liberado(ServerPlayer sp, String id) {
        return tudo(sp) || liberadosDe(sp).contains(id);
    }

    // ====================== montagens persistidas ======================

    private static synchronized Map<String, Map<String, Map<String, String>>> montagens(MinecraftServer server) {
        // Loaded once per process and served from memory after that; later changes go out through
        // salvarMontagens, and the file is not read again.
        if (montagens != null) return montagens;
        Path p = dir(server).resolve("montagens.json");
        // Assigned before parsing, so on a parse error the entries read so far are kept and the
        // file is not retried.
        montagens = new HashMap<>();
        try {
            if (Files.exists(p)) {
                // The expected shape is player uuid -> gun id -> attachment type name ->
                // attachment id, with each level a JSON object.
                JsonObject root = JsonParser.parseString(Files.readString(p, StandardCharsets.UTF_8)).getAsJsonObject();
                for (var pe : root.entrySet()) {
                    Map<String, Map<String, String>> porArma = new HashMap<>();
                    for (var ae : pe.getValue().getAsJsonObject().entrySet()) {
                        Map<String, String> porTipo = new HashMap<>();
                        for (var te : ae.getValue().getAsJsonObject().entrySet())
                            porTipo.put(te.getKey(), te.getValue().getAsString());
                        porArma.put(ae.getKey(), porTipo);
                    }
                    montagens.put(pe.getKey(), porArma);
                }
            }
        } catch (Exception e) {
            LOG.warn("LanromexUI: montagens.json inválido: {}", e.toString());
        }
        return montagens;
    }

    /**
     * Writes the whole in-memory map. A failure is only logged, and the in-memory choice still
     * applies for the rest of the session.
     */
    private static synchronized void salvarMontagens(MinecraftServer server) {
        try {
            salvar(dir(server).resolve("montagens.json"), GSON.toJson(montagens));
        } catch (Exception e) {
            LOG.warn("LanromexUI: falha ao salvar montagens: {}", e.toString());
        }
    }

    private static void salvar(Path destino, String conteudo) throws IOException {
        Files.createDirectories(destino.getParent());
        // Writes to a .tmp sibling, then moves it over the target atomically, so readers see
        // either the old file or the new one. If the filesystem cannot move atomically, the move
        // throws and the caller logs it.
        Path tmp = destino.resolveSibling(destino.getFileName() + ".tmp");
        Files.writeString(tmp, conteudo, StandardCharsets.UTF_8);
        Files.move(tmp, destino, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    // ====================== ação de clique ======================

    static void acao(ServerPlayer sp, String acao) {
        if (!EM_PARTIDA.contains(sp.getUUID())) return;
        // The action format is prefix:TYPE:id. The limit of 3 keeps colons inside a namespaced id:
        // x:SCOPE:ns:path splits into x, SCOPE and ns:path.
        String[] parts = acao.split(":", 3);
        // "<prefixo>:abrir" — envia os liberados; se o cache da nuvem estiver
        // velho (mais de 15s), busca antes e só envia depois de chegarem.
        if (parts.length == 2 && parts[1].equals("abrir")) {
            Long em = API_EM.get(sp.getGameProfile().getName().toLowerCase(Locale.ROOT));
            // Example: if the last successful fetch was 20 s ago, 20000 > 15000, so a fetch runs
            // and the list is sent when it finishes. If that fetch fails, the stale cache is sent
            // anyway.
            if (temApi(sp.server) && (em == null || System.currentTimeMillis() - em > 15000)) {
                buscar(sp, () -> enviarLiberados(sp));
            } else {
                enviarLiberados(sp);
            }
            return;
        }
        // A single part, or two parts other than abrir, is ignored.
        if (parts.length < 3) return;
        AttachmentType tipo;
        try {
            // valueOf needs the exact enum constant name; an unknown name ends the action
            // silently.
            tipo = AttachmentType.valueOf(parts[1]);
        } catch (IllegalArgumentException e) {
            return;
        }
        if (!PERMITIDOS.contains(tipo)) return;

        ItemStack arma = sp.getMainHandItem();
        IGun gun = IGun.getIGunOrNull(arma);
        // Nothing happens if the held item is not a gun, its attachments are locked, or the gun
        // does not accept this type at all.
        if (gun == null || gun.hasAttachmentLock(arma) || !gun.allowAttachmentType(arma, tipo)) return;

        String id = parts[2];
        // An empty id means removal: the slot is unloaded without any unlock check.
        if (id.isEmpty()) {
            gun.unloadAttachment(sp.registryAccess(), arma, tipo);
        } else {
            // Servidor é a autoridade da liberação (não confia no cliente).
            if (!liberado(sp, id)) {
                sp.displayClientMessage(Component.literal("§c🔒 Libere este acessório na Carreira."), true);
                return;
            }
            // A failed install returns before the change event, persistence and sync, so the gun
            // and the saved build stay as they were.
            if (!montar(sp, gun, arma, tipo, id)) {
                return;
            }
        }
        // Trocar o carregador estendido zera a munição; depois recalcula os
        // atributos da arma.
        if (tipo == AttachmentType.EXTENDED_MAG) {
            gun.setCurrentAmmoCount(arma, 0);
        }
        AttachmentPropertyManager.postChangeEvent(sp, arma);

        // Persiste a montagem e ressincroniza o inventário (cliente redesenha).
        String gunId = gun.getGunId(arma).toString();
        // The build is keyed by player UUID and gun id rather than by item stack, so aplicar gives
        // the same setup to every gun with that id.
        Map<String, String> porTipo = montagens(sp.server)
                .computeIfAbsent(sp.getUUID().toString(), k -> new HashMap<>())
                .computeIfAbsent(gunId, k -> new HashMap<>());
        // Removal drops the type key instead of storing an empty id.
        if (id.isEmpty()) porTipo.remove(tipo.name());
        else porTipo.put(tipo.name(), id);
        salvarMontagens(sp.server);

        // broadcastChanges pushes the modified stack to the client, and the refresh packet makes
        // the refit screen redraw.
        sp.inventoryMenu.broadcastChanges();
        PacketDistributor.sendToPlayer(sp, ServerMessageRefreshRefitScreen.INSTANCE);
    }

    /**
     * Instala o acessório na arma por API pública do TACZ: confere tipo e
     * allowAttachment antes de instalar. Se qualquer checagem falhar não muda nada.
     */
    private static boolean montar(ServerPlayer sp, IGun gun, ItemStack arma, AttachmentType tipo, String id) {
        // An id that does not parse as a ResourceLocation is rejected before any stack is built.
        ResourceLocation attId = ResourceLocation.tryParse(id);
        if (attId == null) {
            return false;
        }
        // Builds a new attachment stack from the id alone, and that stack is what gets installed;
        // nothing is taken from the player's inventory here.
        ItemStack attStack = AttachmentItemBuilder.create().setId(attId).build();
        IAttachment iatt = IAttachment.getIAttachmentOrNull(attStack);
        if (iatt == null) {
            return false;
        }
        // The attachment's own type must match the requested slot, so an id sent under the wrong
        // type is refused.
        if (iatt.getType(attStack) != tipo) {
            return false;
        }
        if (!gun.allowAttachment(arma, attStack)) {
            return false;
        }
        gun.installAttachment(sp.registryAccess(), arma, attStack);
        return true;
    }

    private static void enviarLiberados(ServerPlayer sp) {
        JsonObject j = new JsonObject();
        j.addProperty("todos", tudo(sp));
        JsonArray arr = new JsonArray();
        liberadosDe(sp).forEach(arr::add);
        j.add("liberados", arr);
        PacketDistributor.sendToPlayer(sp, new UiNetwork.RefitData(j.toString()));
    }

    // ====================== rampas do item ======================

    /** Tipos de acessório que a tela pode montar. */
    private static final Set<AttachmentType> PERMITIDOS =
            EnumSet.of(AttachmentType.SCOPE, AttachmentType.MUZZLE, AttachmentType.LASER,
                    AttachmentType.GRIP, AttachmentType.STOCK);

    /** Reaplica nas armas do inventário as montagens gravadas pela tela. */
    public static void aplicar(ServerPlayer sp) {
        Map<String, Map<String, String>> meu = montagens(sp.server).get(sp.getUUID().toString());
        // A player with no saved builds is left untouched.
        if (meu == null) return;
        for (ItemStack arma : sp.getInventory().items) {
            IGun gun = IGun.getIGunOrNull(arma);
            if (gun == null) continue;
            Map<String, String> porTipo = meu.get(gun.getGunId(arma).toString());
            if (porTipo == null) continue;
            boolean mudou = false;
            for (var e : porTipo.entrySet()) {
                try {
                    AttachmentType tipo = AttachmentType.valueOf(e.getKey());
                    // Each saved entry is checked again against the allowed types, the gun and the
                    // current unlocks, so an accessory locked since it was saved is skipped. The
                    // stored entry itself stays in the map.
                    if (PERMITIDOS.contains(tipo) && gun.allowAttachmentType(arma, tipo)
                            && liberado(sp, e.getValue()))
                        mudou |= montar(sp, gun, arma, tipo, e.getValue());
                } catch (Exception ignored) {
                }
            }
            // The change event fires at most once per gun, and only when at least one install
            // succeeded.
            if (mudou) AttachmentPropertyManager.postChangeEvent(sp, arma);
        }
    }
}
