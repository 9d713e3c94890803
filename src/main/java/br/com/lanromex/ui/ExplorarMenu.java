/*
 * Builds the traveller's menu and intercepts the explorar command so that typing it opens that
 * menu instead of running it. onComando cancels the command and opens the menu. The free-passage
 * action writes a timestamp into LIBERADO and reruns the command as the player, and the next
 * interception consumes that timestamp and lets the command through. build assembles one
 * free-passage entry plus one paid entry per landing point from MarcadoresServer, and ties
 * matching map marks to those entries. Extraction settings come from a JSON file in the config
 * directory, read again on each call.
 */
package br.com.lanromex.ui;

import br.com.lanromex.ui.inv.MarcadoresServer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.CommandEvent;

/**
 * Menu de viagem do Andarilho: passagem e pontos de pouso.
 */
public final class ExplorarMenu {

    /**
     * Maps a player UUID to the millisecond time a pass-through was granted; each entry is removed
     * by the first explorar command that checks it, whether it is still fresh or not.
     */
    private static final Map<UUID, Long> LIBERADO = new HashMap<>();

    private ExplorarMenu() {}

    /**
     * Grants a pass-through, so this player's next explorar command within three seconds runs
     * instead of opening the menu.
     */
    public static void liberar(ServerPlayer player) { LIBERADO.put(player.getUUID(), System.currentTimeMillis()); }

    static void register() {
        // HIGH priority lets the cancel happen before listeners at normal priority see the
        // command.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGH, ExplorarMenu::onComando);
    }

    private static void onComando(CommandEvent event) {
        // The raw input is trimmed and a leading slash dropped; only the exact word explorar
        // matches, so the command with arguments is left alone.
        String command = event.getParseResults().getReader().getString().trim();
        if (command.startsWith("/")) command = command.substring(1);
        if (!command.equals("explorar")) return;
        if (!(event.getParseResults().getContext().getSource().getEntity() instanceof ServerPlayer player)) return;
        // Clients that lack the menu channel keep the plain command.
        if (!player.connection.hasChannel(UiNetwork.OpenMenu.TYPE)) return;
        // The grant is read with remove, not get, so it works only once. Example: granted at t, a
        // command at t+1200 ms passes because 1200 < 3000; at t+4000 ms the stale grant is dropped
        // and the menu opens.
        Long liberado = LIBERADO.remove(player.getUUID());
        if (liberado != null && System.currentTimeMillis() - liberado < 3000L) return;
        event.setCanceled(true);
        MenuService.open(player, "explorar");
    }

    private static final List<String> FALAS = List.of(
            "\"Lá fora não tem regra. Só quem volta conta a história.\"",
            "\"A nave te deixa no alto. O resto é com você e o paraquedas.\"",
            "\"Pegue o que der e corra para a extração. Ninguém espera.\"",
            "\"Já vi muito valente cair no primeiro tiro. Ande abaixado.\"",
            "\"Cada viagem é só de ida, a não ser que você ache a saída.\"");

    /**
     * Fills MenuData for the rotas layout; every entry built here has exactly one button and one
     * matching action.
     */
    static MenuService.Built build(ServerPlayer player) {
        MenuService.Built built = new MenuService.Built();
        MenuData data = built.data;
        data.layout = "rotas";
        data.hold = true;
        data.npcEntityId = NpcLookup.entityId(player, "andarilho");
        data.tag = "PILOTO DE TRANSPORTE";
        data.name = "O ANDARILHO";
        data.subtitle = "Viagens para o mundo aberto";
        data.accent = 0x6FD3FF;
        data.section = "ABRIGO • VIAGENS";
        data.gridTitle = "MUNDO ABERTO";
        data.sideLabel = "PASSAGEM";
        data.headerRight = "Próxima nave: PRONTA";
        data.headerRightColor = 0x5FD37A;
        data.footer = "☠ Morreu lá fora: baú de morte e 15% dos Coins para quem matou.";
        data.hints = List.of("[Segure] Embarcar", "[ESC] Voltar");
        // A random line from FALAS is picked each time the menu is built.
        data.quote = FALAS.get(ThreadLocalRandom.current().nextInt(FALAS.size()));
        data.map = "rizomaui:textures/mapas/openworld.png";
        data.mapArea = new int[] { -2176, -2176, 2176, 2176 };

        // Balances are held in hundredths and divided by 100 before formatting, e.g. 12345 becomes
        // 123. When they are null, no stats are shown.
        long[] saldos = TyraMenu.balances(player);
        if (saldos != null) {
            data.stats.add(new MenuData.Stat(ElisionMenu.money(saldos[0] / 100) + " Coins", 0xFFC83D));
            data.stats.add(new MenuData.Stat(ElisionMenu.money(saldos[1] / 100) + " Cash", 0x6FD3FF));
        }

        // Map marks come from MarcadoresServer; the paid-point loop below later sets mark.entry on
        // the landing marks that match.
        data.marks.addAll(MarcadoresServer.marcasAndarilho(player));
        // contagem[0] and contagem[1] fill the discovered-extractions line as X of Y.
        int[] contagem = MarcadoresServer.contagem(player);

        MenuData.Entry passagem = new MenuData.Entry();
        passagem.title = "Passagem livre";
        passagem.detailTitle = "Passagem livre";
        passagem.subtitle = "Só ida • pouso em ponto aleatório e seguro";
        passagem.right = "GRÁTIS";
        passagem.rightColor = 0x5FD37A;
        passagem.color = 0x6FD3FF;
        passagem.icon = MenuData.encode(player.registryAccess(), icone(Items.PAPER, "Passagem"));
        passagem.detailLines.add("Custo|Grátis");
        passagem.detailLines.add("Extrações descobertas|" + contagem[0] + " de " + contagem[1]);
        passagem.detailLines.add("Tempo para extrair|" + segundosExtracao() + " s");
        passagem.detailLines.add("#COMO FUNCIONA");
        passagem.detailLines.add("▸ Você cai de paraquedas num lugar seguro.");
        passagem.detailLines.add("▸ Segure ESPAÇO 3 s para soltar o paraquedas.");
        passagem.detailLines.add("▸ Depois do pouso o PvP está ligado.");
        passagem.detailLines.add("#PARA VOLTAR");
        passagem.detailLines.add("▸ Fique no raio de uma extração até o contador zerar.");
        passagem.detailLines.add("#QUER ESCOLHER ONDE CAIR?");
        passagem.detailLines.add("▸ Clique num ponto de pouso (nave dourada) no mapa.");
        MenuData.Button botaoPassagem = new MenuData.Button();
        botaoPassagem.label = "EMBARCAR";
        botaoPassagem.primary = true;
        passagem.buttons.add(botaoPassagem);
        // The action records a grant before rerunning explorar as the player, so onComando lets
        // that run reach the real trip instead of reopening this menu. The container is closed
        // first.
        built.add(passagem, List.of((MenuService.Action) p -> {
            LIBERADO.put(p.getUUID(), System.currentTimeMillis());
            p.closeContainer();
            MenuService.runAsPlayer(p, "explorar");
            return MenuService.Result.CLOSE;
        }));

        // -1 means the balance is unknown: the balance line is then omitted and no point is
        // blocked.
        long coinsPlayer = saldos == null ? -1 : saldos[0] / 100;
        // Each point is an Object array read by position as id, display name, landing radius and
        // price; the casts throw if the types differ.
        for (Object[] ponto : MarcadoresServer.pousosMenu()) {
            String id = (String) ponto[0];
            String pontoNome = (String) ponto[1];
            int raioPouso = (Integer) ponto[2];
            long preco = (Long) ponto[3];
            MenuData.Entry entrada = new MenuData.Entry();
            entrada.title = pontoNome;
            entrada.detailTitle = pontoNome;
            entrada.rarity = "PONTO DE POUSO";
            entrada.subtitle = "Pago • você cai dentro desta área";
            entrada.right = ElisionMenu.money(preco);
            entrada.rightColor = 0xFFC83D;
            entrada.color = 0xFFC83D;
            entrada.icon = MenuData.encode(player.registryAccess(),
                    icone(Items.FEATHER, pontoNome));
            entrada.detailLines.add("Custo|" + ElisionMenu.money(preco) + " Coins");
            if (coinsPlayer >= 0) entrada.detailLines.add("Seu saldo|" + ElisionMenu.money(coinsPlayer) + " Coins");
            entrada.detailLines.add("Área de pouso|raio de " + raioPouso + " blocos");
            entrada.detailLines.add("#COMO FUNCIONA");
            entrada.detailLines.add("▸ A nave te deixa num lugar aleatório dentro da área.");
            entrada.detailLines.add("▸ Só ida: para voltar, use uma extração.");
            entrada.detailLines.add("▸ O valor é cobrado só quando você embarca.");
            // Blocked only when the balance is known and too low. Example: 250 coins against a
            // price of 400 blocks the entry and adds a line saying 150 are missing.
            entrada.blocked = coinsPlayer >= 0 && coinsPlayer < preco;
            if (entrada.blocked) entrada.detailLines.add("#FALTAM " + ElisionMenu.money(preco - coinsPlayer)
                    + " COINS");
            MenuData.Button b = new MenuData.Button();
            b.label = "PAGAR " + ElisionMenu.money(preco) + " E EMBARCAR";
            b.primary = true;
            entrada.buttons.add(b);

            // The index is read before built.add. Each landing mark with the same name then stores
            // it, which ties that map mark to this entry.
            int idx = data.entries.size();
            built.add(entrada, List.of((MenuService.Action) p -> {
                p.closeContainer();
                // Landing at a paid point is handed to MarcadoresServer.acao, keyed by the point
                // id.
                MarcadoresServer.acao(p, "mapa:pouso:" + id);
                return MenuService.Result.CLOSE;
            }));
            for (MenuData.Mark mark : data.marks) {
                if (mark.tipo.equals("pouso") && mark.name.equals(pontoNome)) mark.entry = idx;
            }
        }
        return built;
    }

    /**
     * Builds a bare informational entry with no buttons or detail lines, its icon named after the
     * title.
     */
    private static MenuData.Entry info(ServerPlayer player, String title, String subtitle,
                                 Item item, int color) {
        MenuData.Entry entry = new MenuData.Entry();
        entry.title = title;
        entry.rarity = "INFORMAÇÕES";
        entry.subtitle = subtitle;
        entry.color = color;
        entry.icon = MenuData.encode(player.registryAccess(), icone(item, title));
        return entry;
    }

    /**
     * Icons are plain item stacks whose custom name carries the label text.
     */
    private static ItemStack icone(Item item, String texto) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(texto));
        return stack;
    }

    /**
     * Reads rizomarules-extraction.json from the config directory on every call. A missing file,
     * unreadable text, bad JSON or a root that is not an object all yield an empty object, so
     * callers fall back to defaults.
     */
    private static JsonObject configExtracao() {
        try {
            return JsonParser.parseString(Files.readString(
                    FMLPaths.CONFIGDIR.get().resolve("rizomarules-extraction.json"),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception ignored) {
            return new JsonObject();
        }
    }

    private static int segundosExtracao() {
        JsonObject config = configExtracao();
        // Defaults to 180 seconds when the key is absent.
        return config.has("seconds") ? config.get("seconds").getAsInt() : 180;
    }

    /**
     * Turns configured extraction points into map marks. A point is skipped when enabled is false,
     * when its dimension is not minecraft:openworld (a missing dimension counts as empty), or when
     * it lacks both name and id, or lacks x or z. Hyphens become spaces, so an id torre-norte
     * shows as torre norte.
     */
    private static List<MenuData.Mark> pontosExtracao() {
        List<MenuData.Mark> marks = new ArrayList<>();
        JsonObject config = configExtracao();
        if (!config.has("points")) return marks;
        for (JsonElement element : config.getAsJsonArray("points")) {
            JsonObject ponto = element.getAsJsonObject();
            if (ponto.has("enabled") && !ponto.get("enabled").getAsBoolean()) continue;
            String dim = ponto.has("dimension") ? ponto.get("dimension").getAsString() : "";
            if (!dim.equals("minecraft:openworld")) continue;
            String nome = ponto.has("name") ? ponto.get("name").getAsString()
                    : ponto.has("id") ? ponto.get("id").getAsString() : "";
            if (nome.isEmpty() || !ponto.has("x") || !ponto.has("z")) continue;
            MenuData.Mark mark = new MenuData.Mark();
            mark.name = nome.replace('-', ' ');
            mark.x = ponto.get("x").getAsInt();
            mark.z = ponto.get("z").getAsInt();
            marks.add(mark);
        }
        return marks;
    }

}
