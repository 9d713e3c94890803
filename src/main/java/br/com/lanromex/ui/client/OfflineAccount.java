package br.com.lanromex.ui.client;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.User;

/** Login offline do launcher: troca o usuário da sessão do Minecraft pelo nome da conta. */
final class OfflineAccount {

    private OfflineAccount() {}

    /** Nome logado nesta sessão; null = sem login. */
    private static String logado;

    /** 3 a 16 letras, números ou _ (as regras de nome do Minecraft). */
    static boolean valid(String nome) {
        return nome != null && nome.matches("[A-Za-z0-9_]{3,16}");
    }

    /** UUID offline, o mesmo que o servidor em modo offline dá a esse nome. */
    static UUID offlineUuid(String nome) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + nome).getBytes(StandardCharsets.UTF_8));
    }

    static boolean loggedIn() { return logado != null; }

    static void logout() { logado = null; }

    /** Passa a sessão para esse nome (o campo do usuário é final: troca via Unsafe). */
    static boolean login(String nome) {
        if (!valid(nome)) return false;
        Minecraft mc = Minecraft.getInstance();
        if (!nome.equals(mc.getUser().getName())) {
            User user = new User(nome, offlineUuid(nome), "0", Optional.empty(), Optional.empty(), User.Type.LEGACY);
            try {
                Field uf = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
                uf.setAccessible(true);
                sun.misc.Unsafe unsafe = (sun.misc.Unsafe) uf.get(null);
                boolean trocou = false;
                for (Field f : Minecraft.class.getDeclaredFields()) {
                    if (f.getType() != User.class || java.lang.reflect.Modifier.isStatic(f.getModifiers())) continue;
                    unsafe.putObject(mc, unsafe.objectFieldOffset(f), user);
                    trocou = true;
                }
                if (!trocou) return false;
            } catch (Throwable t) {
                System.err.println("[LanromexUI] Falha ao trocar o usuário: " + t);
                return false;
            }
        }
        logado = nome;
        return true;
    }
}
