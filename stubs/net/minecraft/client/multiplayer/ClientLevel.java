// Stand-in for Minecraft's ClientLevel: the client's view of a server level (blocks, biomes, time, scoreboard and
// entities read from that level; the client's own players kept here, other players mirrored as RemotePlayers).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.Scoreboard;

public class ClientLevel extends Level {
    private final ClientPacketListener connection;
    /** The server level this client level shows. */
    private final Level source;
    private final Map<UUID, RemotePlayer> remotes = new HashMap<>();

    public ClientLevel(ClientPacketListener connection, Level source) {
        super(source.dimension(), true);
        this.connection = connection;
        this.source = source;
    }

    public Level getSource() { return source; }

    @Override public BlockState getBlockState(BlockPos pos) { return source.getBlockState(pos); }
    @Override public int getHeight(Heightmap.Types type, int x, int z) { return source.getHeight(type, x, z); }
    @Override public Holder<Biome> getBiome(BlockPos pos) { return source.getBiome(pos); }
    @Override public Scoreboard getScoreboard() { return source.getScoreboard(); }

    public void addEntity(Entity entity) {
        entity.setLevel(this);
        if (!entities.contains(entity)) entities.add(entity);
    }

    /** Entities of the server level (except the players mirrored here) and the client's own players. */
    public Iterable<Entity> entitiesForRendering() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) if (!e.isRemoved()) out.add(e);
        for (Entity e : source.getAllEntities()) if (!(e instanceof Player)) out.add(e);
        return out;
    }

    @Override
    public Entity getEntity(int id) {
        Entity own = super.getEntity(id);
        if (own != null) return own;
        Entity e = source.getEntity(id);
        return e instanceof Player ? null : e;
    }

    @Override
    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof AbstractClientPlayer p && !p.isRemoved()) out.add(p);
        return out;
    }

    @Override
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = super.getEntities(except, box, filter);
        out.addAll(source.getEntities(except, box, e -> !(e instanceof Player) && filter.test(e)));
        return out;
    }

    @Override
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = super.getEntitiesOfClass(type, box, filter);
        out.addAll(source.getEntitiesOfClass(type, box, e -> !(e instanceof Player) && filter.test(e)));
        return out;
    }

    /** Stand-in for the client's level tick: copies time and weather, mirrors the other players of the server level. */
    public void tick(ServerPlayer self) {
        gameTime = source.getGameTime();
        dayTime = source.getDayTime();
        raining = source.isRaining();
        List<UUID> seen = new ArrayList<>();
        for (Player p : source.players()) {
            if (p == self || p.isRemoved()) continue;
            seen.add(p.getUUID());
            RemotePlayer r = remotes.computeIfAbsent(p.getUUID(), u -> {
                RemotePlayer n = new RemotePlayer(this, p.getGameProfile());
                addEntity(n);
                return n;
            });
            r.mirror(p);
        }
        remotes.entrySet().removeIf(e -> {
            if (seen.contains(e.getKey())) return false;
            e.getValue().discard();
            entities.remove(e.getValue());
            return true;
        });
    }
}
