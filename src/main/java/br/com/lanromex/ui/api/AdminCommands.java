/*
 * Registers the /manutencao, /rwhitelist and /staff commands, which need permission level 3, and
 * runs the periodic access check. Each command runs call, which adds segredo and autor to the
 * command's parameters and POSTs them to urlAutoridade + "/s/admin/" + endpoint on a separate
 * thread. The reply is reported in chat on the server thread. tick polls "/s/estado" every 200
 * server ticks, updates DevMode, and, when maintenance or the whitelist is on, disconnects players
 * who are not exempt. A successful command sets ticks to 999 so the next server tick starts a poll
 * at once.
 */
package br.com.lanromex.ui.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Comandos de staff: {@code /manutencao}, {@code /rwhitelist} (acesso
 * antecipado) e {@code /staff}. São chamadas HTTP ao servidor de contas com o
 * segredo compartilhado; o tick periódico expulsa quem não estiver liberado.
 */
public final class AdminCommands {

    /**
     * One client is shared by every request; the 4-second connect timeout is separate from the
     * 6-second per-request timeout set in post.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
        .connectTimeout(Duration.ofSeconds(4)).build();

    private AdminCommands() {}

    public static void register(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> d = event.getDispatcher();

        // "on" without a reason passes an empty motivo, which manut replaces with a default;
        // greedyString takes the rest of the line, spaces included.
        d.register(Commands.literal("manutencao").requires(s -> s.hasPermission(3))
            .then(Commands.literal("on")
                .executes(c -> manut(c.getSource(), true, ""))
                .then(Commands.argument("motivo", StringArgumentType.greedyString())
                    .executes(c -> manut(c.getSource(), true,
                        StringArgumentType.getString(c, "motivo")))))
            .then(Commands.literal("off")
                .executes(c -> manut(c.getSource(), false, ""))));

        // Builds two command trees that share add/remove/list. The loop variable is captured per
        // iteration and sent as "lista", so both trees hit the same "whitelist" endpoint but on
        // different lists; only the whitelist tree gets on/off.
        for (String lista : new String[] {"whitelist", "staff"}) {
            LiteralArgumentBuilder<CommandSourceStack> lit = Commands
                .literal(lista.equals("whitelist") ? "rwhitelist" : "staff")
                .requires(s -> s.hasPermission(3));
            if (lista.equals("whitelist")) {
                lit.then(Commands.literal("on").executes(c -> call(c.getSource(),
                    "whitelist", Map.of("acao", "on"), "Whitelist ligada.")));
                lit.then(Commands.literal("off").executes(c -> call(c.getSource(),
                    "whitelist", Map.of("acao", "off"), "Whitelist desligada.")));
            }
            // word() accepts a single unquoted token, so a nick with spaces cannot be passed.
            lit.then(Commands.literal("add").then(Commands.argument("nick", StringArgumentType.word())
                .executes(c -> call(c.getSource(), "whitelist",
                    Map.of("acao", "add", "lista", lista,
                        "nome", StringArgumentType.getString(c, "nick")),
                    StringArgumentType.getString(c, "nick") + " adicionado."))));
            lit.then(Commands.literal("remove").then(Commands.argument("nick", StringArgumentType.word())
                .executes(c -> call(c.getSource(), "whitelist",
                    Map.of("acao", "remove", "lista", lista,
                        "nome", StringArgumentType.getString(c, "nick")),
                    StringArgumentType.getString(c, "nick") + " removido."))));
            // No success text is given because the reply is rendered from its "nomes" array in
            // call.
            lit.then(Commands.literal("list").executes(c -> call(c.getSource(), "whitelist",
                Map.of("acao", "list", "lista", lista), null)));
            d.register(lit);
        }
    }

    /**
     * ligar is sent as "1"/"0". Example: "/manutencao on" gives motivo "" → "Voltamos em breve",
     * and the chat text becomes "Manutenção LIGADA: Voltamos em breve".
     */
    private static int manut(CommandSourceStack src, boolean ligar, String motivo) {
        Map<String, String> extra = new LinkedHashMap<>();
        extra.put("ligar", ligar ? "1" : "0");
        extra.put("motivo", motivo.isBlank() ? "Voltamos em breve" : motivo);
        return call(src, "manutencao", extra,
            ligar ? "Manutenção LIGADA: " + extra.get("motivo") : "Manutenção desligada.");
    }

    /**
     * Returns 1 at once; the real outcome arrives later. The form copies extra in insertion order,
     * then appends segredo and autor, which replace any same-named keys.
     */
    private static int call(CommandSourceStack src, String endpoint,
                            Map<String, String> extra, String okMsg) {
        MinecraftServer server = src.getServer();
        ApiConfig cfg = ApiConfig.get(server);
        Map<String, String> form = new LinkedHashMap<>(extra);
        form.put("segredo", cfg.segredo);
        form.put("autor", src.getTextName());
        // The HTTP call can block for several seconds, so it runs off the server thread.
        // server.execute hands the reply back so that chat output and the write to ticks happen on
        // the server thread.
        new Thread(() -> {
            JsonObject r = post(cfg.urlAutoridade + "/s/admin/" + endpoint, form);
            server.execute(() -> {
                // The checks run in this order: null (network failure, non-200 status or
                // unparsable body) shows the offline message, "erro" shows the authority's own
                // text, "nomes" renders a list, and anything else counts as success.
                if (r == null) {
                    src.sendFailure(Component.literal("§c✖ Serviço de contas fora do ar."));
                } else if (r.has("erro")) {
                    src.sendFailure(Component.literal("§c✖ " + r.get("erro").getAsString()));
                } else if (r.has("nomes")) {
                    StringBuilder nomes = new StringBuilder();
                    // Joins names with ", ", so ["a","b"] becomes "a, b"; an empty array prints
                    // "(vazia)".
                    r.getAsJsonArray("nomes").forEach(n -> nomes
                        .append(nomes.length() == 0 ? "" : ", ").append(n.getAsString()));
                    // The on/off state is shown only for the whitelist tree. "lista" is
                    // "whitelist" for its list command and "staff" for the staff tree, where it is
                    // suppressed.
                    String estado = r.has("ativa") && endpoint.equals("whitelist")
                        && !"staff".equals(extra.get("lista"))
                        ? (r.get("ativa").getAsBoolean() ? " §a(ligada)" : " §7(desligada)") : "";
                    String label = "staff".equals(extra.get("lista")) ? "Staff" : "Whitelist";
                    src.sendSuccess(() -> Component.literal("§6" + label + estado + "§7: §f"
                        + (nomes.length() == 0 ? "(vazia)" : nomes)), false);
                } else {
                    // The true flag also broadcasts the message to other operators.
                    src.sendSuccess(() -> Component.literal("§a✔ " + okMsg), true);
                    // antecipa a próxima consulta de estado no tick
                    ticks = 999;
                }
            });
        }, "LanromexAdmin").start();
        return 1;
    }

    /**
     * Builds an x-www-form-urlencoded body. Keys are written raw, values are UTF-8 encoded, and a
     * null value is sent as empty, so {"a":"x y"} becomes "a=x+y". Only a 200 status is parsed
     * into a JsonObject. Any exception, such as a timeout, bad JSON or a non-object body, yields
     * null, which callers treat as "service offline".
     */
    public static JsonObject post(String url, Map<String, String> form) {
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> e : form.entrySet()) {
                if (body.length() > 0) body.append('&');
                body.append(e.getKey()).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(),
                        StandardCharsets.UTF_8));
            }
            HttpResponse<String> resp = HTTP.send(HttpRequest.newBuilder(URI.create(url))
                .timeout(Duration.ofSeconds(6))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build(),
                HttpResponse.BodyHandlers.ofString());
            return resp.statusCode() == 200 ? JsonParser.parseString(resp.body()).getAsJsonObject() : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** A cada ~10 s (200 ticks), com jogadores online e exigirLauncher ligado,
     *  consulta o estado central e desconecta quem não está liberado. */
    private static int ticks = 0;
    private static volatile boolean checking = false;

    public static void tick(ServerTickEvent.Post event) {
        // While a poll is in flight, the method returns before resetting ticks, so the count keeps
        // growing and the first tick after checking clears starts the next poll.
        if (++ticks < 200 || checking) return;
        ticks = 0;
        MinecraftServer server = event.getServer();
        ApiConfig cfg = ApiConfig.get(server);
        // When the gate is off or nobody is online, no request is made and the counter restarts
        // from zero.
        if (!cfg.exigirLauncher || server.getPlayerList().getPlayerCount() == 0) return;
        // Set on the server thread before the worker starts, and cleared in the finally block on
        // every exit, including early returns and exceptions.
        checking = true;
        new Thread(() -> {
            try {
                JsonObject r = post(cfg.urlAutoridade + "/s/estado",
                    Map.of("segredo", cfg.segredo));
                if (r == null || r.has("erro")) return; // sem resposta: não altera nada
                // The dev list is applied even in normal mode, before the return below.
                if (r.has("dev") && r.get("dev").isJsonArray()) {
                    java.util.HashSet<String> dev = new java.util.HashSet<>();
                    r.getAsJsonArray("dev").forEach(n -> dev.add(n.getAsString().toLowerCase()));
                    DevMode.set(dev);
                }
                boolean manut = r.get("manutencao").getAsBoolean();
                boolean wlAtiva = r.get("whitelist").getAsBoolean();
                if (!manut && !wlAtiva) return; // modo normal: sem gate
                // The sets are lowercased so they match the lowercased nick below, which makes
                // membership case-insensitive.
                java.util.HashSet<String> staff = new java.util.HashSet<>();
                java.util.HashSet<String> lista = new java.util.HashSet<>();
                r.getAsJsonArray("staff").forEach(n -> staff.add(n.getAsString().toLowerCase()));
                r.getAsJsonArray("lista").forEach(n -> lista.add(n.getAsString().toLowerCase()));
                String motivo = r.get("motivo").getAsString();
                // Players are kicked on the server thread. The copied list keeps the loop
                // independent of disconnects changing the live player list.
                server.execute(() -> {
                    for (ServerPlayer p : new ArrayList<>(server.getPlayerList().getPlayers())) {
                        String nick = p.getGameProfile().getName().toLowerCase();
                        // Staff, dev and liberados nicks are exempt. Maintenance kicks everyone
                        // else and takes precedence when both modes are on; whitelist mode kicks
                        // only nicks missing from lista.
                        if (staff.contains(nick) || DevMode.is(nick)) continue;
                        if (cfg.liberados.stream().anyMatch(n -> n.equalsIgnoreCase(nick))) continue;
                        if (manut) {
                            p.connection.disconnect(Component.literal("§6§lBlockCaos §8— §eManutenção"
                                + "\n\n§f" + motivo
                                + "\n\n§7Acompanhe no Discord §8» §bdiscord.servidor.example"));
                        } else if (!lista.contains(nick)) {
                            p.connection.disconnect(Component.literal("§6§lBlockCaos §8— §9Acesso antecipado"
                                + "\n\n§fO BlockCaos está em fase fechada. Em breve para todos!"
                                + "\n§7Saiba da abertura no Discord §8» §bdiscord.servidor.example"));
                        }
                    }
                });
            } finally {
                checking = false;
            }
        }, "LanromexEstado").start();
    }
}
