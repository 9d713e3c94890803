// Stand-in for the server's CoreGuard mod: kit fragments earned by hours played (rate by rank), clans, and the protection bypass set.
package br.com.lanromex.coreguard;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@Mod("coreguard")
public class CoreGuard {
    public record Clan(String name, String tag) {}

    private static final int MAX_TOKENS = 3;
    private static final Map<String, Integer> RATES = new LinkedHashMap<>();
    static {
        RATES.put("default", 48);
        RATES.put("vip", 36);
        RATES.put("vipplus", 24);
        RATES.put("mvp", 18);
        RATES.put("mvpplus", 12);
    }

    public static CoreGuard INSTANCE;
    /** Players the protections ignore. */
    final Set<UUID> bypass = ConcurrentHashMap.newKeySet();
    /** Rank (key of fragmentRates) per player; missing = "default". */
    public final Map<UUID, String> ranks = new ConcurrentHashMap<>();
    public final Map<UUID, Clan> clans = new ConcurrentHashMap<>();
    private final Map<UUID, Integer> tokens = new ConcurrentHashMap<>();
    /** Ticks played toward the next fragment. */
    private final Map<UUID, Long> progress = new ConcurrentHashMap<>();

    public CoreGuard(IEventBus modBus) {
        INSTANCE = this;
        NeoForge.EVENT_BUS.addListener(this::onTick);
        NeoForge.EVENT_BUS.addListener(this::registerCommands);
    }

    private void onTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        UUID id = p.getUUID();
        if (tokens.getOrDefault(id, 0) >= MAX_TOKENS) return;
        long t = progress.merge(id, 1L, Long::sum);
        if (t >= fragmentHours(p) * 72000L) {
            progress.put(id, 0L);
            tokens.merge(id, 1, Integer::sum);
        }
    }

    private void registerCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("core").then(Commands.literal("bypass")
                .requires(s -> s.hasPermission(2)).executes(c -> {
                    ServerPlayer p = c.getSource().getPlayerOrException();
                    boolean on = bypass.add(p.getUUID()) || !bypass.remove(p.getUUID());
                    p.sendSystemMessage(Component.literal(on ? "§aBypass ligado." : "§eBypass desligado."));
                    return 1;
                })));
    }

    /** Hours of play per fragment, by rank. */
    public static Map<String, Integer> fragmentRates() { return RATES; }

    public static int fragmentHours(ServerPlayer player) {
        String rank = INSTANCE == null ? "default" : INSTANCE.ranks.getOrDefault(player.getUUID(), "default");
        return RATES.getOrDefault(rank, RATES.get("default"));
    }

    /** %kit_tokens%, %kit_tokens_max% and %kit_token_next% (time left to the next fragment, "" when full). */
    public static Map<String, String> kitTokenPlaceholders(ServerPlayer player) {
        Map<String, String> out = new LinkedHashMap<>();
        int have = INSTANCE == null ? 0 : INSTANCE.tokens.getOrDefault(player.getUUID(), 0);
        out.put("%kit_tokens%", String.valueOf(have));
        out.put("%kit_tokens_max%", String.valueOf(MAX_TOKENS));
        long left = fragmentHours(player) * 72000L - (INSTANCE == null ? 0 : INSTANCE.progress.getOrDefault(player.getUUID(), 0L));
        long minutes = left / 1200;
        out.put("%kit_token_next%", have >= MAX_TOKENS ? "" : minutes / 60 + "h " + minutes % 60 + "min");
        return out;
    }

    /** Spends fragments; false (and nothing spent) when the player has fewer. */
    public static boolean takeKitTokens(ServerPlayer player, int amount) {
        if (INSTANCE == null) return false;
        int[] ok = {0};
        INSTANCE.tokens.compute(player.getUUID(), (k, v) -> {
            int have = v == null ? 0 : v;
            if (have < amount) return v;
            ok[0] = 1;
            return have - amount;
        });
        return ok[0] == 1;
    }

    /** Grants fragments (as an admin would), up to the maximum kept. */
    public static void giveKitTokens(ServerPlayer player, int amount) {
        INSTANCE.tokens.merge(player.getUUID(), Math.min(MAX_TOKENS, amount), (a, b) -> Math.min(MAX_TOKENS, a + b));
    }

    /** Coloured clan tag, "" without a clan. */
    public static String clanTag(UUID player) {
        Clan clan = INSTANCE == null ? null : INSTANCE.clans.get(player);
        return clan == null ? "" : "§7[§b" + clan.tag() + "§7]";
    }

    /** Clan name, "Sem clã" without a clan. */
    public static String resolveClan(UUID player) {
        Clan clan = INSTANCE == null ? null : INSTANCE.clans.get(player);
        return clan == null ? "Sem clã" : clan.name();
    }
}
