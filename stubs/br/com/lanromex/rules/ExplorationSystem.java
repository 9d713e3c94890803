// Stand-in for the LanromexRules mod's ExplorationSystem: /explorar boards the player to the open world, where it drops by parachute.
package br.com.lanromex.rules;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.Commands;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * {@code /explorar} in the overworld books a flight ({@code boardingTicks} later) to a random point of the open world, at most one per
 * {@code delayMs}; the player arrives 100 blocks above the ground with the parachute open, and the flight ends on landing.
 */
public class ExplorationSystem {
    static final ResourceKey<Level> OPENWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("openworld"));
    final Map<UUID, LandingTarget> activeFlights = new ConcurrentHashMap<>();
    final Map<UUID, PendingExploration> pendingExplorations = new ConcurrentHashMap<>();
    private final Map<UUID, Long> lastLaunch = new HashMap<>();
    private final Config config = new Config();

    public static final class Config {
        public int preloadRadiusChunks = 2;
        int boardingTicks = 100;
        long delayMs = 60_000;
    }

    record LandingTarget(int x, int z, int groundY, int spawnY) {}

    static final class PendingExploration {
        LandingTarget target;
        final Config config;
        final long launchTick;

        PendingExploration(LandingTarget target, Config config, long launchTick) {
            this.target = target;
            this.config = config;
            this.launchTick = launchTick;
        }
    }

    @SubscribeEvent
    public void onCommands(RegisterCommandsEvent e) {
        e.getDispatcher().register(Commands.literal("explorar").executes(c -> explore(c.getSource().getPlayerOrException())));
    }

    private int explore(ServerPlayer p) {
        if (p.level().dimension() != Level.OVERWORLD) return fail(p, "§cSó se embarca no abrigo.");
        if (pendingExplorations.containsKey(p.getUUID())) return fail(p, "§cVocê já está embarcando.");
        long wait = lastLaunch.getOrDefault(p.getUUID(), -config.delayMs) + config.delayMs - System.currentTimeMillis();
        if (wait > 0) return fail(p, "§cA próxima viagem sai em " + (wait / 1000 + 1) + " s.");
        ServerLevel world = p.server.getLevel(OPENWORLD);
        int x = p.getRandom().nextInt(2001) - 1000, z = p.getRandom().nextInt(2001) - 1000;
        int ground = world.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        PendingExploration pending = new PendingExploration(new LandingTarget(x, z, ground, ground + 100), config, p.server.getTickCount() + config.boardingTicks);
        pendingExplorations.put(p.getUUID(), pending);
        enqueuePreloadChunks(pending, pending.target, config.preloadRadiusChunks);
        p.sendSystemMessage(Component.literal("§aEmbarque confirmado: a nave sai em " + config.boardingTicks / 20 + " s."));
        return 1;
    }

    private static int fail(ServerPlayer p, String message) {
        p.sendSystemMessage(Component.literal(message));
        return 0;
    }

    /** Loads the chunks around the landing point before the player gets there. */
    void enqueuePreloadChunks(PendingExploration pending, LandingTarget target, int radius) {
        ServerLevel world = net.neoforged.neoforge.server.ServerLifecycleHooks.getCurrentServer().getLevel(OPENWORLD);
        for (int dx = -radius; dx <= radius; dx++)
            for (int dz = -radius; dz <= radius; dz++) world.getChunk((target.x() >> 4) + dx, (target.z() >> 4) + dz);
    }

    @SubscribeEvent
    public void onTick(ServerTickEvent.Post e) {
        pendingExplorations.forEach((id, pending) -> {
            if (e.getServer().getTickCount() < pending.launchTick) return;
            pendingExplorations.remove(id);
            ServerPlayer p = e.getServer().getPlayerList().getPlayer(id);
            if (p == null || !p.isAlive()) return;
            LandingTarget t = pending.target;
            p.teleportTo(e.getServer().getLevel(OPENWORLD), t.x() + 0.5, t.spawnY(), t.z() + 0.5, p.getYRot(), 0);
            p.setOnGround(false); // in the air until its next move
            ExtractionRules.open(p, ExtractionRules.ensureParachute(p));
            activeFlights.put(id, t);
            lastLaunch.put(id, System.currentTimeMillis());
        });
        activeFlights.keySet().removeIf(id -> !ExtractionRules.FLIGHTS.containsKey(id));
    }
}
