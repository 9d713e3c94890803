// Stand-in for PlayerKits2's PlayerDataService: per-player last claim times and one-time claims (in memory).
package pk.ajneb97.service;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.server.level.ServerPlayer;

public class PlayerDataService {
    private final Map<UUID, Map<String, Long>> lastClaim = new ConcurrentHashMap<>();
    private final Map<UUID, Set<String>> oneTime = new ConcurrentHashMap<>();

    public boolean hasOneTime(ServerPlayer player, String kit) {
        return oneTime.getOrDefault(player.getUUID(), Set.of()).contains(kit);
    }

    long lastClaim(ServerPlayer player, String kit) {
        return lastClaim.getOrDefault(player.getUUID(), Map.of()).getOrDefault(kit, 0L);
    }

    void recordClaim(ServerPlayer player, String kit, boolean once) {
        lastClaim.computeIfAbsent(player.getUUID(), k -> new ConcurrentHashMap<>()).put(kit, System.currentTimeMillis());
        if (once) oneTime.computeIfAbsent(player.getUUID(), k -> ConcurrentHashMap.newKeySet()).add(kit);
    }
}
