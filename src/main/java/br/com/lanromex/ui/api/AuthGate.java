/*
 * Gates logins on a launcher admission code. onLogin rejects a second player with the same nick
 * but a different UUID. When exigirLauncher is on and the nick is not in liberados or devs, it
 * records a deadline in PENDING. receive validates a code on a daemon thread through
 * LanromexApi.validateRemote, and CHECKING keeps one validation per player while shielding them
 * from expiry. The verdict is applied on the server thread: null calls DarkLoginBridge.forceLogin,
 * and any other result disconnects with a message chosen by its prefix. tick disconnects pending
 * players whose deadline passed; this class also starts and stops LanromexApi and, when bank()
 * holds, the shared bank.
 */
package br.com.lanromex.ui.api;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Gate do launcher. Com {@code exigirLauncher}, todo login não liberado fica
 * PENDENTE e é desconectado se não apresentar o código de ingresso do
 * launcher dentro do prazo.
 */
public final class AuthGate {

    /** uuid → fim do prazo para apresentar o ingresso. */
    private static final Map<UUID, Long> PENDING = new ConcurrentHashMap<>();
    /**
     * Used as a set of UUIDs with a validation in flight; the Boolean value carries no meaning.
     */
    private static final Map<UUID, Boolean> CHECKING = new ConcurrentHashMap<>();

    private AuthGate() {}

    private static boolean bank() {
        return ModList.get().isLoaded("darkeconomy");
    }

    public static void onStarted(ServerStartedEvent event) {
        LanromexApi.start(event.getServer());
        if (bank()) br.com.lanromex.ui.bank.SharedBank.start(event.getServer());
    }

    public static void onStopping(ServerStoppingEvent event) {
        LanromexApi.stop();
        if (bank()) br.com.lanromex.ui.bank.SharedBank.stop();
    }

    /** No login, sincroniza o saldo do jogador com o banco compartilhado. */
    public static void onLoginBank(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer p && bank())
            br.com.lanromex.ui.bank.SharedBank.syncPlayer(p.getUUID());
    }

    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        ApiConfig cfg = ApiConfig.get(p.server);
        String nick = p.getGameProfile().getName();

        // login único por nick: outro jogador conectado com o mesmo nome e
        // UUID diferente → o novo é desconectado.
        for (ServerPlayer other : p.server.getPlayerList().getPlayers()) {
            // Names are compared case-insensitively, so "Ana" and "ana" with different UUIDs kick
            // the newcomer. The same UUID, meaning the same account, is not treated as a
            // duplicate.
            if (other != p && other.getGameProfile().getName().equalsIgnoreCase(nick)
                && !other.getUUID().equals(p.getUUID())) {
                p.connection.disconnect(conectada("neste servidor"));
                return;
            }
        }

        // Exemption here is an exact, case-sensitive list match.
        if (!cfg.exigirLauncher || liberadoSemIngresso(cfg, nick)) return;

        // fica pendente até apresentar o código do launcher dentro do prazo
        DevMode.refresh(p.server);
        // The deadline is in epoch milliseconds: with 15 seconds it is now + 15000. The 1000L
        // keeps the multiplication in long.
        PENDING.put(p.getUUID(), System.currentTimeMillis() + cfg.segundosParaIngresso * 1000L);
    }

    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        PENDING.remove(event.getEntity().getUUID());
        CHECKING.remove(event.getEntity().getUUID());
    }

    /** Código de ingresso apresentado pelo jogador. */
    public static void receive(ServerPlayer p, String code) {
        UUID uuid = p.getUUID();
        // Codes from players who are not pending are ignored. putIfAbsent returns null only for
        // the first caller, so a second code sent during validation is dropped.
        if (!PENDING.containsKey(uuid) || CHECKING.putIfAbsent(uuid, true) != null) return;
        ApiConfig cfg = ApiConfig.get(p.server);
        String nick = p.getGameProfile().getName();
        Thread t = new Thread(() -> {
            // valida fora da main thread; o veredito volta depois
            String result = LanromexApi.validateRemote(cfg, code, nick);
            p.server.execute(() -> {
                // CHECKING is cleared first so tick can expire the player again. If logout removed
                // the PENDING entry meanwhile, the verdict is discarded.
                CHECKING.remove(uuid);
                if (!PENDING.containsKey(uuid)) return; // caiu/expirou enquanto validava
                PENDING.remove(uuid);
                if (result == null) {
                    // ingresso aceito: libera o login desta sessão
                    DarkLoginBridge.forceLogin(p.server, p);
                } else if (result.startsWith("conectada")) {
                    // Results take the form "prefix:detail". Example: "conectada:lobby" produces
                    // "no lobby", and without a colon the text is "no outro servidor".
                    String onde = result.contains(":")
                        ? result.substring(result.indexOf(':') + 1) : "outro servidor";
                    p.connection.disconnect(conectada("no " + onde));
                } else if (result.startsWith("nome")) {
                    String exato = result.contains(":") ? result.substring(result.indexOf(':') + 1) : "";
                    p.connection.disconnect(screen("O nick precisa ser exatamente \u00a7e" + exato
                        + "\u00a7f, com as mesmas letras mai\u00fasculas e min\u00fasculas."));
                } else if (result.equals("fora")) {
                    p.connection.disconnect(screen("O servidor de contas est\u00e1 fora do ar. Tente de novo em instantes."));
                } else {
                    p.connection.disconnect(screen("Sua entrada expirou. Abra o launcher e entre de novo."));
                }
            });
        }, "LanromexAuthGate");
        // As a daemon, the validation thread does not keep the JVM alive during shutdown.
        t.setDaemon(true);
        t.start();
    }

    private static boolean liberadoSemIngresso(ApiConfig cfg, String nick) {
        return cfg.liberados.contains(nick) || cfg.devs.contains(nick);
    }

    /** Tela de conta já conectada. */
    private static Component conectada(String onde) {
        return Component.literal("§6§lBlockCaos §8— §cConta já conectada"
            + "\n\n§fEssa conta já está jogando " + onde + "."
            + "\n§7Saia de lá antes de entrar de novo."
            + "\n\n§7Não foi você? Troque a senha no launcher e avise a equipe"
            + " no §9Discord §8» §bdiscord.servidor.example");
    }

    private static Component screen(String motivo) {
        return Component.literal("§6§lBlockCaos §8— §cAcesso bloqueado"
            + "\n\n§f" + motivo
            + "\n§7Para jogar, baixe o §fmodpack oficial §7do servidor:"
            + "\n\n§eCurseForge §8» §bServidorMC DayZ"
            + "\n§eModrinth §8» §bServidorMC DayZ"
            + "\n§eLauncher próprio §8» §bloja.servidor.example"
            + "\n\n§7Dúvidas? Entre no §9Discord §8» §bdiscord.servidor.example");
    }

    public static void tick(ServerTickEvent.Post event) {
        // banco compartilhado: reconciliação de saldo
        if (bank()) br.com.lanromex.ui.bank.SharedBank.tick();
        // Cheap exit for the common case where nobody is waiting for admission.
        if (PENDING.isEmpty()) return;
        long now = System.currentTimeMillis();
        // ConcurrentHashMap iteration tolerates the removals made inside this loop.
        for (Map.Entry<UUID, Long> e : PENDING.entrySet()) {
            // Entries that have not expired, or whose code is being validated, are left for
            // receive's verdict.
            if (e.getValue() > now || CHECKING.containsKey(e.getKey())) continue;
            PENDING.remove(e.getKey());
            ServerPlayer p = event.getServer().getPlayerList().getPlayer(e.getKey());
            if (p == null) continue;
            // A pending player whose nick is in liberados or devs is dropped from PENDING without
            // being disconnected.
            if (liberadoSemIngresso(ApiConfig.get(event.getServer()), p.getGameProfile().getName())) continue;
            p.connection.disconnect(screen("Você não pode acessar o servidor por aqui."));
        }
    }
}
