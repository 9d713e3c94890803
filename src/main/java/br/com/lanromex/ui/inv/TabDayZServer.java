package br.com.lanromex.ui.inv;

import br.com.lanromex.ui.UiNetwork;
import br.com.lanromex.ui.api.StatsReporter;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Tabela de jogadores do LanromexDayZ: junta patente, grupo e prefixo do LuckPerms, clã,
 * zona, kills e mortes, ping e cabeça a prêmio de cada jogador e manda para todo mundo
 * que tem o canal do cliente a cada 2 segundos. Cada integração é "soft": se o mod de
 * origem não estiver carregado, o campo volta em branco (ou 0) em vez de derrubar o
 * servidor.
 */
public final class TabDayZServer {
    /** O mundo aberto do LanromexDayZ. A dimensão do abrigo (overworld) é o vanilla. */
    private static final ResourceLocation MUNDO_ABERTO =
            ResourceLocation.fromNamespaceAndPath("minecraft", "openworld");

    private TabDayZServer() {}

    public static void register(IEventBus bus) {
        bus.addListener(TabDayZServer::onTick);
    }

    private static void onTick(ServerTickEvent.Post ev) {
        if (!InvServer.ativo) return;
        MinecraftServer server = ev.getServer();
        // Runs once every 40 ticks, on ticks 11, 51, 91 and so on. That is about every 2 seconds
        // at 20 ticks per second.
        if (server.getTickCount() % 40 != 11) return; // ~2s
        // With nobody online, no JSON is built and nothing is sent.
        if (server.getPlayerList().getPlayerCount() == 0) return;

        JsonObject raiz = new JsonObject();
        raiz.addProperty("tipo", "dayz"); // discrimina a tabela no cliente
        raiz.addProperty("max", server.getMaxPlayers());
        JsonArray jogs = new JsonArray();
        int abrigo = 0;
        int fora = 0;
        // Espectador em modo dev não aparece na tabela.
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            // Skipped dev spectators are left out of the list and out of the "abrigo" and "fora"
            // totals.
            if (p.isSpectator() && DevServer.dev(p)) continue;
            JsonObject o = new JsonObject();
            String nome = p.getGameProfile().getName();
            o.addProperty("n", nome);
            o.addProperty("p", patente(nome));
            o.addProperty("r", grupo(p.getUUID()));
            o.addProperty("px", prefixo(p.getUUID()));
            o.addProperty("c", cla(p.getUUID()));
            String zona;
            if (p.level().dimension() == Level.OVERWORLD) {
                zona = "abrigo";
                abrigo++;
            } else if (p.level().dimension().location().equals(MUNDO_ABERTO)) {
                zona = "fora";
                fora++;
            } else {
                // "outro" players are listed, but they count toward neither total.
                zona = "outro";
            }
            o.addProperty("o", zona);
            int[] km = abatesMortes(p.getUUID());
            o.addProperty("k", km[0]);
            o.addProperty("d", km[1]);
            o.addProperty("ms", p.connection.latency());
            o.addProperty("caca", cacado(p.getUUID()));
            jogs.add(o);
        }
        raiz.addProperty("abrigo", abrigo);
        raiz.addProperty("fora", fora);
        raiz.add("jogadores", jogs);
        // Serialized once and sent as the same string to every recipient.
        String json = raiz.toString();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            // Only clients that registered the MatchBoard channel get the packet.
            if (!p.connection.hasChannel(UiNetwork.MatchBoard.TYPE)) continue; // mod ausente: nem tentar
            PacketDistributor.sendToPlayer(p, new UiNetwork.MatchBoard(json));
        }
    }

    /** Patente na escala única do servidor (StatsReporter.PATENTES) — 0 se não está lá. */
    private static int patente(String nome) {
        // The name is lower-cased with Locale.ROOT, so PATENTES keys must be lower-case to match.
        // Locale.ROOT keeps the case mapping the same on every host locale.
        Integer p = StatsReporter.PATENTES.get(nome.toLowerCase(Locale.ROOT));
        return p == null ? 0 : p;
    }

    private static Method statsGet;
    private static Field statsKills, statsDeaths;
    private static boolean statsFalhou;

    /** [kills, mortes] do jogador, lidos por reflexão do LanromexStatsServer; se algo
     *  falhar, a coluna fica em 0 dali em diante em vez de derrubar o servidor. */
    private static int[] abatesMortes(UUID uuid) {
        // After one failure the column stays at 0 until the server restarts. It is never retried.
        if (statsFalhou) return new int[] {0, 0};
        try {
            if (statsGet == null) {
                statsGet = Class.forName("br.com.lanromex.stats.LanromexStatsServer").getDeclaredMethod("get", UUID.class);
                statsGet.setAccessible(true);
            }
            Object stats = statsGet.invoke(null, uuid);
            // The fields are resolved from the runtime class of the first object returned. If get
            // returns null, this throws and disables the column like any other failure.
            if (statsKills == null) {
                statsKills = stats.getClass().getDeclaredField("kills");
                statsDeaths = stats.getClass().getDeclaredField("deaths");
                statsKills.setAccessible(true);
                statsDeaths.setAccessible(true);
            }
            // getInt needs the fields to be int, or a narrower type that widens to int. Anything
            // else fails and disables the column.
            return new int[] {statsKills.getInt(stats), statsDeaths.getInt(stats)};
        } catch (Throwable t) {
            statsFalhou = true;
            return new int[] {0, 0};
        }
    }

    private static Method resolveClan;
    private static boolean claFalhou;
    private static boolean lpFalhou;

    /** Prefixo LuckPerms do jogador, com os códigos &/§. Sem LuckPerms, usuário não
     *  carregado ou qualquer falha, vira "". */
    private static String prefixo(UUID uuid) {
        // Only grupo sets lpFalhou. onTick calls grupo before prefixo, so a LuckPerms failure also
        // blanks the prefix in that same round.
        if (lpFalhou) return "";
        try {
            Object api = Class.forName("net.luckperms.api.LuckPermsProvider").getMethod("get").invoke(null);
            Object usuarios = Class.forName("net.luckperms.api.LuckPerms").getMethod("getUserManager").invoke(api);
            Object user = Class.forName("net.luckperms.api.model.user.UserManager")
                    .getMethod("getUser", UUID.class).invoke(usuarios, uuid);
            if (user == null) return ""; // não cacheado: próxima rodada pega
            Object cd = Class.forName("net.luckperms.api.model.PermissionHolder").getMethod("getCachedData").invoke(user);
            Object meta = Class.forName("net.luckperms.api.cacheddata.CachedDataManager").getMethod("getMetaData").invoke(cd);
            Object prefix = Class.forName("net.luckperms.api.cacheddata.CachedMetaData").getMethod("getPrefix").invoke(meta);
            return prefix == null ? "" : prefix.toString();
        } catch (Throwable t) {
            // A failure here sets no flag, so the lookup is tried again for the next player and
            // the next round.
            return "";
        }
    }

    /** Grupo primário LuckPerms do jogador. Sem LuckPerms, desliga a consulta (e a do
     *  prefixo) e vira "". */
    private static String grupo(UUID uuid) {
        if (lpFalhou) return "";
        try {
            Object api = Class.forName("net.luckperms.api.LuckPermsProvider").getMethod("get").invoke(null);
            Object usuarios = Class.forName("net.luckperms.api.LuckPerms").getMethod("getUserManager").invoke(api);
            Object user = Class.forName("net.luckperms.api.model.user.UserManager")
                    .getMethod("getUser", UUID.class).invoke(usuarios, uuid);
            if (user == null) return ""; // não cacheado: próxima rodada pega
            return String.valueOf(Class.forName("net.luckperms.api.model.user.User")
                    .getMethod("getPrimaryGroup").invoke(user));
        } catch (Throwable t) {
            lpFalhou = true;
            return "";
        }
    }

    /** Tag do clã do jogador via CoreGuard, sem os códigos de cor. "Sem clã" ou sem o mod
     *  carregado → "" (a Tab não mostra). */
    private static String cla(UUID uuid) {
        if (claFalhou) return "";
        try {
            if (resolveClan == null) {
                resolveClan = Class.forName("br.com.lanromex.coreguard.CoreGuard").getMethod("resolveClan", UUID.class);
            }
            // Strips & and § color and format codes such as "&a" or "§l" before comparing and
            // returning.
            String clan = String.valueOf(resolveClan.invoke(null, uuid)).replaceAll("[&§][0-9a-fk-orA-FK-OR]", "").trim();
            // After the codes are stripped, the comparison ignores case.
            return clan.equalsIgnoreCase("Sem clã") ? "" : clan;
        } catch (Throwable t) {
            claFalhou = true; // CoreGuard ausente: o campo fica em branco, sem repetir a tentativa
            return "";
        }
    }

    private static boolean cacado(UUID uuid) {
        try {
            // The method is looked up on every call with no failure flag. A bounty mod loaded
            // later is still picked up.
            Method m = Class.forName("br.com.lanromex.bounties.LanromexBounties").getDeclaredMethod("hasBounty", UUID.class);
            m.setAccessible(true);
            // A null result fails on unboxing and falls into the catch, which gives false.
            return (Boolean) m.invoke(null, uuid);
        } catch (Throwable t) {
            return false; // sem o mod de recompensas, ninguém sai marcado
        }
    }
}
