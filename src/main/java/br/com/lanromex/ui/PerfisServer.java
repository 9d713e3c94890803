package br.com.lanromex.ui;

import br.com.lanromex.coreguard.CoreGuard;
import br.com.lanromex.ui.api.StatsReporter;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Publica aos clientes a lista de jogadores online do servidor: nome, cargo, saldo, kill/death,
 *  clã e patente. Manda a cada 200 ticks e só aos jogadores que têm o canal.
 *
 *  Cargo: grupo de staff quando houver; senão o rank de progressão, ou "Membro". */
public final class PerfisServer {
    private PerfisServer() {}

    private static int tick;

    public static void register() {
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post e) -> {
            // 200 ticks at the normal 20 ticks per second.
            if (++tick % 200 != 0) return; // ~10 s
            MinecraftServer server = e.getServer();
            JsonArray arr = new JsonArray();
            for (ServerPlayer sp : server.getPlayerList().getPlayers()) arr.add(perfil(sp));
            // Built once, and the same string goes to every player.
            String json = arr.toString();
            // Over the cap nothing is sent this round, so clients keep the last list they got.
            if (json.length() > 30000) return; // folga contra o limite do payload
            for (ServerPlayer sp : server.getPlayerList().getPlayers()) {
                // Players whose client lacks the channel are skipped.
                if (!sp.connection.hasChannel(UiNetwork.Perfis.TYPE)) continue;
                PacketDistributor.sendToPlayer(sp, new UiNetwork.Perfis(json));
            }
        });
    }

    private static JsonObject perfil(ServerPlayer sp) {
        JsonObject o = new JsonObject();
        o.addProperty("n", sp.getGameProfile().getName());
        o.addProperty("g", cargo(sp));
        long[] bal = TyraMenu.balances(sp);
        if (bal != null) {
            // Integer division drops the remainder, so 12345 becomes 123 before formatting.
            o.addProperty("c", ElisionMenu.money(bal[0] / 100));
            o.addProperty("h", ElisionMenu.money(bal[1] / 100));
        }
        // Fichas de kit vindas do CoreGuard.
        try {
            // Throwable is caught so that a missing CoreGuard class, which raises an Error rather
            // than an Exception, only leaves "f" out.
            o.addProperty("f", CoreGuard.kitTokenPlaceholders(sp)
                    .getOrDefault("%kit_tokens%", ""));
        } catch (Throwable ignored) {
            // sem o CoreGuard: sem fichas
        }
        // Kill/death.
        int kills = sp.getStats().getValue(Stats.CUSTOM.get(Stats.PLAYER_KILLS));
        int deaths = sp.getStats().getValue(Stats.CUSTOM.get(Stats.DEATHS));
        o.addProperty("k", kills);
        o.addProperty("m", deaths);
        o.addProperty("cl", cla(sp.getUUID()));
        // Patente do jogador pelo StatsReporter.
        try {
            o.addProperty("p", StatsReporter.patente(sp.getGameProfile().getName()));
        } catch (Throwable ignored) {
            // sem patente
        }
        return o;
    }

    /** Primeiro grupo de staff que o jogador tem; senão o nome do rank, ou "Membro". */
    private static String cargo(ServerPlayer sp) {
        // The order is the priority: a player in both "gm" and "admin" shows "GM".
        for (String g : new String[] {"gm", "admin", "mod", "helper", "creator"}) {
            if (RanksServer.temGrupo(sp.getUUID(), g)) return g.toUpperCase();
        }
        RanksServer.Rank r = RanksServer.rank(sp);
        return r == null ? "Membro" : r.nome;
    }

    /** Tag do clã do CoreGuard (via reflexão), sem código de cor; vazia em caso de erro. */
    private static String cla(UUID uuid) {
        try {
            Class<?> cg = Class.forName("br.com.lanromex.coreguard.CoreGuard");
            Object tag = cg.getMethod("clanTag", UUID.class).invoke(null, uuid);
            String s = tag == null ? "" : String.valueOf(tag);
            // Strips "&" or "§" followed by a colour or format code, so "&aLobo§r" becomes "Lobo".
            return s.replaceAll("[&§][0-9a-fk-orA-FK-OR]", "");
        } catch (Throwable ignored) {
            return "";
        }
    }
}
