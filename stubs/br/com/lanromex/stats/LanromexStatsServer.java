// Stand-in for the LanromexStats mod: kills and deaths per player, counted from player deaths.
package br.com.lanromex.stats;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

@Mod("lanromexstats")
public class LanromexStatsServer {
    private static final Map<UUID, Stats> STATS = new ConcurrentHashMap<>();

    static final class Stats {
        int kills, deaths;
    }

    public LanromexStatsServer(IEventBus modBus) {
        NeoForge.EVENT_BUS.addListener((LivingDeathEvent e) -> {
            if (!(e.getEntity() instanceof ServerPlayer dead)) return;
            get(dead.getUUID()).deaths++;
            if (e.getSource().getEntity() instanceof ServerPlayer killer && killer != dead) get(killer.getUUID()).kills++;
        });
    }

    static Stats get(UUID player) { return STATS.computeIfAbsent(player, k -> new Stats()); }
}
