package br.com.lanromex.ui;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

// Canal servidor→HUD das funções de PARTIDA. Tudo best-effort: falhas de
// envio são ignoradas em silêncio.
public final class MatchMode {
    private MatchMode() {}

    // Resumo final da rodada.
    public static void result(ServerPlayer player, String data) {
        try {
            // Any send failure is dropped, and the caller cannot tell the packet was lost.
            PacketDistributor.sendToPlayer(player, new UiNetwork.MatchResult(data));
        } catch (Throwable ignored) {}
    }

    // Estado de carregamento.
    public static void loading(ServerPlayer player, String carga) {
        try {
            PacketDistributor.sendToPlayer(player, new UiNetwork.LoadingState(carga));
        } catch (Throwable ignored) {}
    }

    // Tela de morte da partida.
    public static void death(ServerPlayer player, String resumo) {
        try {
            PacketDistributor.sendToPlayer(player, new UiNetwork.MatchDeath(resumo));
        } catch (Throwable ignored) {}
    }

    // Placar da partida.
    public static void board(ServerPlayer player, String tabela) {
        try {
            PacketDistributor.sendToPlayer(player, new UiNetwork.MatchBoard(tabela));
        } catch (Throwable ignored) {}
    }

    // Liga/desliga o modo partida na Carreira e avisa o HUD.
    public static void set(ServerPlayer player, boolean on) {
        // Career state changes before the packet. An exception here propagates and the HUD is not
        // notified.
        Carreira.partida(player, on);
        try {
            PacketDistributor.sendToPlayer(player, new UiNetwork.MatchState(on));
        } catch (Throwable ignored) {}
    }
}
