package br.com.lanromex.ui.api;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import sun.misc.Unsafe;

/**
 * Ponte reflexiva com o DarkLogin ({@code carailoginsystem}): lê a instância
 * do mod e o {@code authenticationService} via {@link Unsafe}, com tudo dentro
 * de try/catch{@link Throwable} — o DarkLogin pode não estar instalado ou a
 * API pode mudar, e nada disso pode derrubar uma sessão ou o servidor.
 *
 * Usa a {@code AuthenticationService} do próprio DarkLogin, então
 * login/registro do launcher caem nas mesmas contas.
 */
final class DarkLoginBridge {
    private DarkLoginBridge() {}

    private static Unsafe unsafe() throws Exception {
        // Unsafe is fetched from its private static field.
        java.lang.reflect.Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        f.setAccessible(true);
        return (Unsafe) f.get(null);
    }

    private static Object mod() throws Exception {
        java.lang.reflect.Field f = Class.forName("br.com.gabirubs.carailoginsystem.CaraiLoginSystemMod")
            .getDeclaredField("INSTANCE");
        Unsafe u = unsafe();
        // Reads the static INSTANCE through Unsafe, without calling setAccessible on the mod's
        // field. The volatile read sees the value the mod published.
        return u.getObjectVolatile(u.staticFieldBase(f), u.staticFieldOffset(f));
    }

    private static Object service() throws Exception {
        Object m = mod();
        if (m == null) return null;
        java.lang.reflect.Field f = m.getClass().getDeclaredField("authenticationService");
        Unsafe u = unsafe();
        return u.getObject(m, u.objectFieldOffset(f));
    }

    static boolean available() {
        // Any Throwable, including a class that cannot be found, counts as unavailable.
        try { return service() != null; } catch (Throwable t) { return false; }
    }

    /** UUID offline no formato do Minecraft ({@code OfflinePlayer:nome}). */
    static UUID offlineUuid(String nome) {
        // Type-3 name-based UUID of the string "OfflinePlayer:" + nome, matching the format the
        // server uses for offline players.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + nome).getBytes(StandardCharsets.UTF_8));
    }

    /** Verifica a senha da conta no DarkLogin; devolve "ok", "senha",
     *  "naoRegistrado", "jaRegistrado", "senhaInvalida" ou "erro". */
    static String login(String nome, String senha) {
        try {
            Object svc = service();
            if (svc == null) return "erro";
            var opt = (java.util.Optional<?>) svc.getClass()
                .getMethod("findAccountByName", String.class).invoke(svc, nome);
            if (opt.isEmpty()) return "naoRegistrado";
            Object account = opt.get();
            // login is called with the account's stored id and name rather than the nome passed
            // in.
            UUID uuid = (UUID) account.getClass().getMethod("playerId").invoke(account);
            String playerName = (String) account.getClass().getMethod("playerName").invoke(account);
            Object status = svc.getClass()
                .getMethod("login", UUID.class, String.class, String.class)
                .invoke(svc, uuid, playerName, senha);
            return translate(String.valueOf(status));
        } catch (Throwable t) {
            System.err.println("[LanromexUI] DarkLogin indisponível para login: " + t);
            return "erro";
        }
    }

    /** Nome gravado na conta do DarkLogin; o próprio nome se não houver
     *  conta ou em caso de erro. */
    static String realName(String nome) {
        // With no service, the call below throws and the catch returns nome.
        try {
            Object svc = service();
            var opt = (java.util.Optional<?>) svc.getClass()
                .getMethod("findAccountByName", String.class).invoke(svc, nome);
            if (opt.isEmpty()) return nome;
            Object account = opt.get();
            return (String) account.getClass().getMethod("playerName").invoke(account);
        } catch (Throwable t) { return nome; }
    }

    /** Registra conta nova no DarkLogin com a UUID offline do nome. */
    static String register(String nome, String senha) {
        try {
            Object svc = service();
            if (svc == null) return "erro";
            var existing = (java.util.Optional<?>) svc.getClass()
                .getMethod("findAccountByName", String.class).invoke(svc, nome);
            // An existing account returns "jaRegistrado" without calling register.
            if (existing.isPresent()) return "jaRegistrado";
            Object status = svc.getClass()
                .getMethod("register", UUID.class, String.class, String.class)
                .invoke(svc, offlineUuid(nome), nome, senha);
            return translate(String.valueOf(status));
        } catch (Throwable t) {
            System.err.println("[LanromexUI] DarkLogin indisponível para registro: " + t);
            return "erro";
        }
    }

    /** Ingresso aceito → autentica esta sessão no DarkLogin: conta registrada
     *  entra por {@code executeAdminForceLogin}; conta nova é registrada com
     *  uma senha aleatória interna. */
    static void forceLogin(MinecraftServer server, ServerPlayer p) {
        try {
            Object m = mod();
            if (m == null) return;
            // sem autenticação pendente, não há nada a forçar
            if (!(boolean) m.getClass().getMethod("isAuthenticationPending", ServerPlayer.class)
                .invoke(null, p)) return;
            Object svc = service();
            // A missing service counts as "not registered" and leads to the register path.
            boolean vanilla = svc != null
                && (boolean) svc.getClass().getMethod("isRegistered", UUID.class).invoke(svc, p.getUUID());
            if (vanilla) {
                // conta já registrada: login forçado pela fonte do servidor
                m.getClass().getMethod("executeAdminForceLogin", CommandSourceStack.class, String.class)
                    .invoke(m, server.createCommandSourceStack().withSuppressedOutput(),
                        p.getGameProfile().getName());
            } else {
                // 24 hex characters taken from a random UUID. The password is neither returned nor
                // stored here.
                String pw = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
                m.getClass().getMethod("executeRegister", CommandSourceStack.class, String.class, String.class)
                    .invoke(m, p.createCommandSourceStack().withSuppressedOutput(), pw, pw);
            }
        } catch (Throwable t) {
            System.err.println("[LanromexUI] Não foi possível liberar o login de "
                + p.getGameProfile().getName() + ": " + t);
        }
    }

    /**
     * String.valueOf gives the status's name. Any unknown status, including "null", maps to
     * "erro".
     */
    private static String translate(String status) {
        return switch (status) {
            case "SUCCESS" -> "ok";
            case "WRONG_PASSWORD" -> "senha";
            case "NOT_REGISTERED" -> "naoRegistrado";
            case "ALREADY_REGISTERED" -> "jaRegistrado";
            case "INVALID_PASSWORD" -> "senhaInvalida";
            default -> "erro";
        };
    }
}
