package br.com.lanromex.ui;

import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

/**
 * Ponte soft para o filtro de escopo do chat de partida (LanromexMinigames).
 * Reflexão porque a UI não depende do módulo de minigames: sem ele retorna null.
 */
public final class ChatEscopo {

    private ChatEscopo() {}

    private static Method destinos;
    private static Method global;
    private static boolean semMinigames;

    /**
     * Returns the filtered recipients. It returns null, meaning no filtering, when minigames is
     * absent, an argument is null, or the reflective call fails.
     */
    public static List<ServerPlayer> filtrar(ServerPlayer remetente, Object msg,
                                             List<ServerPlayer> destinatarios) {
        if (semMinigames || remetente == null || destinatarios == null) return null;
        try {
            if (destinos == null) {
                destinos = Class.forName("br.com.lanromex.minigames.ChatPartida")
                        .getMethod("destinos", ServerPlayer.class, boolean.class, List.class);
            }
            boolean g = false;
            if (msg != null) {
                // The isGlobal method is cached from the first message's class. A message of
                // another class makes invoke throw, and the result becomes null.
                if (global == null) global = msg.getClass().getMethod("isGlobal");
                g = (boolean) global.invoke(msg);
            }
            @SuppressWarnings("unchecked")
            List<ServerPlayer> preRemetente = (List<ServerPlayer>) destinos.invoke(
                    null, remetente, g, destinatarios);
            return preRemetente;
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            semMinigames = true; // minigames ausente: não tente de novo
            return null;
        } catch (Throwable t) {
            return null;
        }
    }
}
