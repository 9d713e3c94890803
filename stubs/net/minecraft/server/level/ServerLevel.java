// Stand-in for Minecraft's ServerLevel: the server's level of one dimension; ticks its entities and time.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * tick(): game and day time advance, every entity (players included) ticks between NeoForge's
 * EntityTickEvent.Pre (cancellable) and Post, removed entities leave, and chunks within 2 of each player load
 * (ChunkEvent.Load, as chunks of an existing map: isNewChunk false); chunks more than 3 from every player are saved and unloaded.
 */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private BlockPos sharedSpawn = new BlockPos(0, GROUND_Y, 0);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override public MinecraftServer getServer() { return server; }
    @Override public Scoreboard getScoreboard() { return server.getScoreboard(); }

    /** The game rules are the overworld's, as in the real game. */
    @Override public GameRules getGameRules() {
        ServerLevel overworld = server.overworld();
        return overworld == null || overworld == this ? super.getGameRules() : overworld.getGameRules();
    }

    public BlockPos getSharedSpawnPos() { return sharedSpawn; }
    public void setDefaultSpawnPos(BlockPos pos, float angle) { sharedSpawn = pos.immutable(); }
    public void setWeatherParameters(int clearTime, int rainTime, boolean raining, boolean thundering) { this.raining = raining; }

    @Override public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof ServerPlayer p && !p.isRemoved()) out.add(p);
        return out;
    }

    @Override public ServerPlayer getPlayerByUUID(UUID uuid) {
        for (ServerPlayer p : players()) if (p.getUUID().equals(uuid)) return p;
        return null;
    }

    public Entity getEntity(UUID uuid) {
        for (Entity e : entities) if (e.getUUID().equals(uuid) && !e.isRemoved()) return e;
        return null;
    }

    public void addNewPlayer(ServerPlayer player) { addFreshEntity(player); }
    public void addRespawnedPlayer(ServerPlayer player) { addFreshEntity(player); }
    public void addDuringTeleport(Entity entity) { addFreshEntity(entity); }

    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
        player.remove(reason);
        removeEntity(player);
    }

    public void tick(BooleanSupplier hasTime) {
        gameTime++;
        dayTime++;
        for (Entity e : List.copyOf(entities)) {
            if (e.isRemoved() || e.level() != this) continue;
            if (!NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(e)).isCanceled()) e.tick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(e));
        }
        entities.removeIf(e -> e.isRemoved() || e.level() != this);
        for (ServerPlayer p : players())
            for (int dx = -2; dx <= 2; dx++)
                for (int dz = -2; dz <= 2; dz++) getChunk((p.getBlockX() >> 4) + dx, (p.getBlockZ() >> 4) + dz);
        List<ServerPlayer> near = players();
        unloadChunks(c -> near.stream().anyMatch(p -> Math.abs((p.getBlockX() >> 4) - c.x) <= 3 && Math.abs((p.getBlockZ() >> 4) - c.z) <= 3));
    }

    @Override protected void onChunkLoad(LevelChunk chunk) { NeoForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, this, false)); }

    /** Logs the particles (count of them at the point); returns how many players could see them. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        log("particle " + BuiltInRegistries.PARTICLE_TYPE.getKey(particle.getType()) + " x" + count + " at " + Mth.floor(x) + " " + Mth.floor(y) + " " + Mth.floor(z));
        int seen = 0;
        for (ServerPlayer p : players()) if (p.distanceToSqr(x, y, z) < 32 * 32) seen++;
        return seen;
    }

    /** Stand-in for the entity storage of a saved world: world/entities/<dimension>.dat, {Entities: [entity tags with "id"]}. */
    private java.nio.file.Path entityFile() {
        return server.getWorldPath(net.minecraft.world.level.storage.LevelResource.ROOT).resolve("entities").resolve(dimension().location().getPath() + ".dat");
    }

    /** Loads the saved entities as the level opens; each joins through NeoForge's EntityJoinLevelEvent with loadedFromDisk. */
    public void loadEntities() {
        java.nio.file.Path f = entityFile();
        if (!java.nio.file.Files.exists(f)) return;
        try {
            var list = net.minecraft.nbt.NbtIo.readCompressed(f, net.minecraft.nbt.NbtAccounter.unlimitedHeap()).getList("Entities", 10);
            for (int i = 0; i < list.size(); i++) {
                var tag = list.getCompound(i);
                var type = BuiltInRegistries.ENTITY_TYPE.get(net.minecraft.resources.ResourceLocation.parse(tag.getString("id")));
                Entity e = type == null ? null : type.create(this);
                if (e == null) continue;
                e.load(tag);
                if (!NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.EntityJoinLevelEvent(e, this, true)).isCanceled()) entities.add(e);
            }
        } catch (java.io.IOException ex) {
            throw new java.io.UncheckedIOException(ex);
        }
    }

    @Override public String toString() { return "ServerLevel[" + dimension().location() + "]"; }
}
