/*
 * Maps menu ids to providers that build the menu contents together with a parallel table of
 * actions, sends the contents to the player as JSON, and runs the chosen action when the client
 * reports a click. open first tries the dedicated flows, then falls back to a chat command for
 * clients without the UI channel, and otherwise builds the menu and stores a per-player Session
 * under a fresh random key. handleAction first hands keys with known prefixes to other handlers,
 * and only then runs an entry action, and only if the key matches the player's current session.
 * State lives in static maps keyed by player UUID: SESSIONS, TEXTO and LAUNCHER_USED.
 */
package br.com.lanromex.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

// Registro de menus e roteamento das ações vindas do cliente.
public final class MenuService {
    private static final org.slf4j.Logger LOG = com.mojang.logging.LogUtils.getLogger();

    /**
     * An action that throws is treated as NONE, so the session and the client's key stay valid.
     */
    public enum Result {
        REFRESH, // re-envia o menu
        CLOSE,   // fecha
        NONE     // fica como está
    }

    /** Ação de uma entrada. Recebe o jogador e faz o que quiser no servidor. */
    @FunctionalInterface
    public interface Action {
        Result run(ServerPlayer player);
    }

    /** Um menu PRONTO p/ enviar: o conteúdo + as ações (índice da lista = índice da entry). */
    public static final class Built {
        public final MenuData data = new MenuData();
        /**
         * Outer index is the section and inner index the button index that handleAction receives;
         * a null inner element means that button does nothing.
         */
        public final List<List<Action>> actions = new ArrayList<>();

        public MenuData.Entry add(MenuData.Entry entry, List<Action> acoes) {
            data.entries.add(entry);
            actions.add(acoes);
            return entry;
        }
    }

    /** Como construir um menu para um jogador. */
    @FunctionalInterface
    public interface Provider {
        Built build(ServerPlayer player);
    }

    /**
     * The key is kept so that clicks sent for an earlier copy of a menu can be told apart and
     * ignored.
     */
    private record Session(String menuId, String key, Built built) {}

    /**
     * A LinkedHashMap, so ids() lists menus in the order they are put below.
     */
    private static final Map<String, Provider> PROVIDERS = new LinkedHashMap<>();
    // comando por menu usado quando o cliente não tem o canal do Lanromex UI
    private static final Map<String, String> FALLBACK = new HashMap<>();
    static {
        PROVIDERS.put("tyra", TyraMenu::build);
        FALLBACK.put("tyra", "dmenu open engrams");
        PROVIDERS.put("saint", SaintMenu::build);
        PROVIDERS.put("ranks", RanksServer::build);
        FALLBACK.put("saint", "kit");
        PROVIDERS.put("elision", ElisionMenu::build);
        FALLBACK.put("elision", "recompensa");
        PROVIDERS.put("kadi", KadiMenu::build);
        PROVIDERS.put("explorar", ExplorarMenu::build);
        // eido and tess build nothing; with the UI channel open() sends them to BancadaServer
        // first, and without it having a provider avoids the not-found message while, having no
        // fallback, nothing is opened.
        PROVIDERS.put("eido", player -> new Built());
        PROVIDERS.put("tess", player -> new Built());
        FALLBACK.put("explorar", "explorar");
        FALLBACK.put("kadi", "vault");
    }

    /**
     * One session per player; opening a new menu replaces the previous one, which invalidates the
     * old key.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();

    private MenuService() {}

    public static Set<String> ids() {
        // Returns the map's key view, not a copy.
        return PROVIDERS.keySet();
    }

    public static void open(ServerPlayer player, String menuId) {
        // fluxo dedicado por menu, antes do gate genérico:
        //   • eido/forja/tess/mercado/elision/cacador abrem pela Bancada quando há o canal do Lanromex UI;
        //   • kadi com InvServer ativo abre o baú.
        if ((menuId.equals("eido") || menuId.equals("forja") || menuId.equals("tess") || menuId.equals("mercado") || menuId.equals("elision") || menuId.equals("cacador"))
                && player.connection.hasChannel(UiNetwork.OpenMenu.TYPE)) {
            // Only these ids take this path, and only when the channel is present; without it,
            // forja, mercado and cacador have no provider and end at the not-found message.
            BancadaServer.abrir(player, menuId);
            return;
        }
        if (menuId.equals("kadi") && br.com.lanromex.ui.inv.InvServer.ativo) {
            br.com.lanromex.ui.inv.BauServer.abrir(player);
            return;
        }
        Provider provider = PROVIDERS.get(menuId);
        if (provider == null) {
            player.sendSystemMessage(Component.literal("§c✖ §7Menu não encontrado."));
            return;
        }
        if (!player.connection.hasChannel(UiNetwork.OpenMenu.TYPE)) {
            String fallback = FALLBACK.get(menuId);
            if (fallback != null) MenuService.runAsPlayer(player, fallback);
            return;
        }
        // The key is the id plus the random int in unsigned hex, for example "tyra-1a2b3c4d";
        // negative ints also give eight hex digits.
        send(player, menuId, menuId + "-" + Integer.toHexString(java.util.concurrent.ThreadLocalRandom.current().nextInt()));
    }

    private static void send(ServerPlayer player, String menuId, String key) {
        Built built;
        try {
            // menuId always has a provider here: open checks it and a REFRESH reuses the menuId of
            // a session created by this method.
            built = PROVIDERS.get(menuId).build(player);
        } catch (Throwable throwable) {
            LOG.error("LanromexUI: falha ao montar o menu {}", menuId, throwable);
            player.sendSystemMessage(Component.literal("§c✖ §7Não foi possível abrir este menu agora."));
            return;
        }
        // The key goes into the data before it is stored and serialized, so the client can send it
        // back with each click.
        built.data.key = key;
        SESSIONS.put(player.getUUID(), new Session(menuId, key, built));
        PacketDistributor.sendToPlayer(player, new UiNetwork.OpenMenu(MenuData.GSON.toJson(built.data)));
    }

    // chamado quando o cliente aciona uma ação do menu
    static void handleAction(ServerPlayer player, String key, int section, int index) {
        // Prefixed keys are routed before the session check, so they work without any open menu
        // and never need to match a session key.
        if (key.startsWith("auth:")) { // resposta do AuthGate
            br.com.lanromex.ui.api.AuthGate.receive(player, key.substring("auth:".length()));
            return;
        }
        if (key.startsWith("mapa:")) {
            br.com.lanromex.ui.inv.MarcadoresServer.acao(player, key);
            return;
        }
        if (key.startsWith("caixa:")) {
            CaixaServer.acao(player, key);
            return;
        }
        if (key.startsWith("pesca:")) {
            PescaServer.acao(player, key);
            return;
        }
        if (key.startsWith("bancada:")) {
            BancadaServer.acao(player, key, section, index);
            return;
        }
        if (key.startsWith("bau:")) {
            br.com.lanromex.ui.inv.BauServer.acao(player, key, section, index);
            return;
        }
        if (key.startsWith("inv:") || key.equals("sede:beber")) {
            br.com.lanromex.ui.inv.InvServer.acao(player, key, section, index);
            return;
        }
        if (key.startsWith("refit:")) {
            br.com.lanromex.ui.Carreira.acao(player, key);
            return;
        }
        // fila do launcher: só nos primeiros 400 ticks e uma vez por entidade do jogador
        if (key.startsWith("launcher:")) {
            String modo = key.substring("launcher:".length());
            // put records the entity id and returns the previous one; for example, a first click
            // gets null, so the window is open, and a second click from the same entity gets its
            // own id back, so it is closed. Once tickCount reaches 400 the put is skipped because
            // && stops early.
            boolean janela = player.tickCount < 400 && !Integer.valueOf(player.getId()).equals(LAUNCHER_USED.put(player.getUUID(), player.getId()));
            // Only these three modes are accepted, and only when that mod is loaded; any other
            // case is dropped quietly.
            if (janela && java.util.Set.of("tdm", "ffa", "gungame").contains(modo) && net.neoforged.fml.ModList.get().isLoaded("rizomaminigames")) {
                LOG.info("LanromexUI: {} entrou pela fila do launcher ({})", player.getGameProfile().getName(), modo);
                runAsPlayer(player, "minigames entrar " + modo);
            }
            return;
        }
        // texto digitado pelo jogador, limitado a 64 caracteres
        if (key.startsWith("texto:")) {
            String t = key.substring("texto:".length());
            // A 70-character text is stored as its first 64 characters; a new text replaces the
            // old one.
            TEXTO.put(player.getUUID(), t.length() > 64 ? t.substring(0, 64) : t);
            return;
        }
        Session session = SESSIONS.get(player.getUUID());
        if (session == null || !session.key().equals(key)) return; // ação expirada
        List<List<Action>> all = session.built().actions;
        // Out-of-range sections or buttons and null actions are ignored rather than thrown.
        if (section < 0 || section >= all.size()) return;
        List<Action> acoes = all.get(section);
        if (index < 0 || index >= acoes.size() || acoes.get(index) == null) return;

        Result result;
        try {
            result = acoes.get(index).run(player);
        } catch (Throwable throwable) {
            LOG.error("LanromexUI: falha na ação do menu {}", session.menuId(), throwable);
            result = Result.NONE;
        }

        // REFRESH rebuilds through the provider but keeps the same key, so the client's further
        // clicks still match; CLOSE drops the session, so later clicks are ignored.
        if (result == Result.REFRESH) send(player, session.menuId(), key);
        else if (result == Result.CLOSE) SESSIONS.remove(player.getUUID());
    }

    // último texto digitado pelo jogador; lê e apaga
    public static String texto(ServerPlayer player) {
        // remove makes each text readable only once; an empty string is returned when nothing was
        // typed.
        String t = TEXTO.remove(player.getUUID());
        return t == null ? "" : t;
    }
    private static final Map<UUID, String> TEXTO = new java.util.HashMap<>();
    private static final Map<UUID, Integer> LAUNCHER_USED = new java.util.concurrent.ConcurrentHashMap<>();

    /** Roda um comando COMO o jogador. */
    public static void runAsPlayer(ServerPlayer player, String command) {
        // The command runs with the player's own source and permissions; performPrefixedCommand
        // also accepts a leading slash.
        player.server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
    }
}
