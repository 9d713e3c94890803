// Stand-in for Minecraft's Level: blocks in a map over a flat default, an entity list, time, weather and a log of effects.
package net.minecraft.world.level;

import java.util.*;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

/**
 * World model: a block map over a flat default (stone below y=64, air above; nothing outside -64..319),
 * a list of entities (removed ones are dropped on the next tick), game/day time and rain.
 * Effects that have no visible result here (sounds, particles, block events) are appended to {@link #events}.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld"), NETHER = key("the_nether"), END = key("the_end");
    /** Stand-in: the first air layer of the default terrain. */
    public static final int GROUND_Y = 64;
    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<Long, Integer> columnTops = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final Map<ChunkPos, LevelChunk> chunks = new HashMap<>();
    private final Map<ChunkPos, LevelChunk> saved = new HashMap<>();
    protected long gameTime, dayTime;
    protected boolean raining;
    private final GameRules gameRules = new GameRules();
    private DamageSources damageSources;
    /** Stand-in: biome areas a test may set (later entries win); plains elsewhere. */
    public final Map<AABB, ResourceKey<Biome>> biomeAreas = new LinkedHashMap<>();
    /** Stand-in: the last 200 sounds, particles and block events, oldest first, e.g. "sound minecraft:block.anvil.land block 1.0 0.7 at 1 64 2". */
    public final Deque<String> events = new ArrayDeque<>();

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    private static ResourceKey<Level> key(String name) { return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(name)); }

    public ResourceKey<Level> dimension() { return dimension; }
    @Override public boolean isClientSide() { return isClientSide; }
    public RandomSource getRandom() { return random; }
    public long getGameTime() { return gameTime; }
    public long getDayTime() { return dayTime; }
    public void setDayTime(long time) { dayTime = time; }
    public boolean isRaining() { return raining; }
    /**
     * These are fixed here at -64 and 320 for every dimension; in Minecraft they come from the
     * dimension type.
     */
    public int getMinBuildHeight() { return -64; }
    public int getMaxBuildHeight() { return 320; }
    /**
     * Always null in this stub, even on the server side, where Minecraft's server level returns
     * its server.
     */
    public MinecraftServer getServer() { return null; }
    public RegistryAccess registryAccess() { return RegistryAccess.GAME; }
    public GameRules getGameRules() { return gameRules; }
    public abstract Scoreboard getScoreboard();

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources();
        return damageSources;
    }

    protected void log(String event) {
        events.addLast(event);
        while (events.size() > 200) events.removeFirst();
    }

    // ---- blocks

    @Override public BlockState getBlockState(BlockPos pos) {
        // Out-of-range positions give plain air here, where Minecraft returns void air.
        if (pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight()) return Blocks.AIR.defaultBlockState();
        BlockState s = blocks.get(pos);
        return s != null ? s : defaultState(pos.getY());
    }

    private static BlockState defaultState(int y) { return (y < GROUND_Y ? Blocks.STONE : Blocks.AIR).defaultBlockState(); }

    /** Stores the state and calls the old block's onRemove and the new one's onPlace; false if nothing changed. */
    @Override public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight()) return false;
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        BlockPos key = pos.immutable();
        if (state == defaultState(pos.getY())) blocks.remove(key);
        else {
            blocks.put(key, state);
            columnTops.merge(column(pos.getX(), pos.getZ()), pos.getY(), Math::max);
        }
        old.onRemove(this, key, state, false);
        state.onPlace(this, key, old, false);
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // Only a water source is kept here; Minecraft places the legacy block of any fluid state,
        // so flowing fluid would stay. isMoving is ignored.
        return setBlock(pos, getFluidState(pos).isSource() ? Blocks.WATER.defaultBlockState() : Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) { return destroyBlock(pos, dropBlock, null); }

    /** Removes the block; with dropBlock its item is dropped as an ItemEntity. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        log("destroy " + BuiltInRegistries.BLOCK.getKey(state.getBlock()) + " at " + pos.getX() + " " + pos.getY() + " " + pos.getZ());
        // Drops exactly one item of the block itself, where Minecraft rolls the block's loot
        // table. The breaker argument and the break particles and sound that Minecraft plays are
        // left out.
        if (dropBlock && !isClientSide) {
            ItemStack stack = new ItemStack(state.getBlock());
            if (!stack.isEmpty()) addFreshEntity(new ItemEntity(this, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
        }
        return removeBlock(pos, false);
    }

    private static long column(int x, int z) { return ((long) x << 32) | (z & 0xFFFFFFFFL); }

    /**
     * Always true here; Minecraft reports whether the chunk holding pos is loaded.
     */
    public boolean hasChunkAt(BlockPos pos) { return true; }

    /** The chunk at chunk coordinates, made on first use (then {@link #onChunkLoad} runs). */
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        ChunkPos cp = new ChunkPos(chunkX, chunkZ);
        LevelChunk c = chunks.get(cp);
        if (c == null) {
            c = saved.remove(cp);
            chunks.put(cp, c = c != null ? c : new LevelChunk(this, cp));
            onChunkLoad(c);
        }
        return c;
    }

    /** Saves (the unsaved mark clears) and unloads the loaded chunks {@code keep} rejects; they load again as saved (heightmaps too). */
    protected void unloadChunks(Predicate<ChunkPos> keep) {
        chunks.values().removeIf(c -> {
            if (keep.test(c.getPos())) return false;
            c.setUnsaved(false);
            saved.put(c.getPos(), c);
            return true;
        });
    }

    protected void onChunkLoad(LevelChunk chunk) {}

    /** First y above the highest block of column (x, z) that counts for the heightmap type. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        int top = Math.max(columnTops.getOrDefault(column(x, z), GROUND_Y - 1), GROUND_Y - 1);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = Math.min(top, getMaxBuildHeight() - 1); y >= getMinBuildHeight(); y--)
            if (type.isOpaque().test(getBlockState(p.set(x, y, z)))) return y + 1;
        return getMinBuildHeight();
    }

    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) { return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ()); }
    public boolean canSeeSky(BlockPos pos) { return pos.getY() >= getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()); }

    public Holder<Biome> getBiome(BlockPos pos) {
        ResourceKey<Biome> key = Biomes.PLAINS;
        Vec3 c = Vec3.atCenterOf(pos);
        for (Map.Entry<AABB, ResourceKey<Biome>> e : biomeAreas.entrySet()) if (e.getKey().contains(c)) key = e.getValue();
        return registryAccess().registryOrThrow(Registries.BIOME).getHolderOrThrow(key);
    }

    /** Walks the ray block by block and returns the first hit on a block shape (or a fluid the context picks). */
    public BlockHitResult clip(ClipContext ctx) {
        Vec3 from = ctx.getFrom(), to = ctx.getTo();
        Vec3 d = to.subtract(from);
        int x = Mth.floor(from.x), y = Mth.floor(from.y), z = Mth.floor(from.z);
        int sx = (int) Math.signum(d.x), sy = (int) Math.signum(d.y), sz = (int) Math.signum(d.z);
        double tdx = sx == 0 ? Double.MAX_VALUE : sx / d.x, tdy = sy == 0 ? Double.MAX_VALUE : sy / d.y, tdz = sz == 0 ? Double.MAX_VALUE : sz / d.z;
        double tx = sx == 0 ? Double.MAX_VALUE : tdx * (sx > 0 ? 1 - (from.x - x) : from.x - x);
        double ty = sy == 0 ? Double.MAX_VALUE : tdy * (sy > 0 ? 1 - (from.y - y) : from.y - y);
        double tz = sz == 0 ? Double.MAX_VALUE : tdz * (sz > 0 ? 1 - (from.z - z) : from.z - z);
        for (int steps = 0; steps < 1024; steps++) {
            BlockHitResult hit = clipBlock(ctx, new BlockPos(x, y, z), from, to);
            if (hit != null) return hit;
            if (tx > 1 && ty > 1 && tz > 1) break;
            if (tx < ty && tx < tz) { x += sx; tx += tdx; } else if (ty < tz) { y += sy; ty += tdy; } else { z += sz; tz += tdz; }
        }
        Vec3 back = from.subtract(to);
        return BlockHitResult.miss(to, nearest(back), BlockPos.containing(to));
    }

    private BlockHitResult clipBlock(ClipContext ctx, BlockPos pos, Vec3 from, Vec3 to) {
        BlockState state = getBlockState(pos);
        List<AABB> boxes = new ArrayList<>((ctx.block() == ClipContext.Block.COLLIDER ? state.getCollisionShape(this, pos) : state.getShape(this, pos)).toAabbs());
        FluidState fluid = state.getFluidState();
        if (ctx.fluid().canPick(fluid)) boxes.add(new AABB(0, 0, 0, 1, fluid.getAmount() / 9.0F, 1));
        Vec3 best = null;
        AABB bestBox = null;
        for (AABB box : boxes) {
            AABB b = box.move(pos);
            Optional<Vec3> p = b.clip(from, to);
            if (p.isPresent() && (best == null || from.distanceToSqr(p.get()) < from.distanceToSqr(best))) { best = p.get(); bestBox = b; }
        }
        if (best == null) return null;
        return new BlockHitResult(best, face(bestBox, best), pos, bestBox.contains(from));
    }

    private static Direction face(AABB b, Vec3 p) {
        double[] dist = {p.y - b.minY, b.maxY - p.y, p.z - b.minZ, b.maxZ - p.z, p.x - b.minX, b.maxX - p.x};
        int best = 0;
        for (int i = 1; i < 6; i++) if (Math.abs(dist[i]) < Math.abs(dist[best])) best = i;
        return Direction.values()[best];
    }

    private static Direction nearest(Vec3 v) {
        Direction best = Direction.NORTH;
        double bestDot = -Double.MAX_VALUE;
        for (Direction d : Direction.values()) {
            double dot = v.x * d.getStepX() + v.y * d.getStepY() + v.z * d.getStepZ();
            if (dot > bestDot) { bestDot = dot; best = d; }
        }
        return best;
    }

    /** Logs a block event and lets the block react (e.g. a chest lid). */
    public void blockEvent(BlockPos pos, Block block, int id, int param) {
        log("block_event " + BuiltInRegistries.BLOCK.getKey(block) + " " + id + " " + param + " at " + pos.getX() + " " + pos.getY() + " " + pos.getZ());
        BlockState state = getBlockState(pos);
        if (state.is(block)) state.triggerEvent(this, pos, id, param);
    }

    // ---- entities

    /** Adds the entity unless NeoForge's EntityJoinLevelEvent is cancelled. */
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.contains(entity)) return false;
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, false)).isCanceled()) return false;
        entity.setLevel(this);
        entities.add(entity);
        return true;
    }

    /** Stand-in: takes the entity out of this level's list at once (dimension change, logout). */
    public void removeEntity(Entity entity) { entities.remove(entity); }

    public List<Entity> getAllEntities() { return entities.stream().filter(e -> !e.isRemoved()).toList(); }

    public Entity getEntity(int id) {
        for (Entity e : entities) if (e.getId() == id && !e.isRemoved()) return e;
        return null;
    }

    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof Player p && !p.isRemoved()) out.add(p);
        return out;
    }

    public Player getPlayerByUUID(UUID uuid) {
        for (Player p : players()) if (p.getUUID().equals(uuid)) return p;
        return null;
    }

    /** Nearest non-spectator player within distance (any distance if negative). */
    public Player getNearestPlayer(Entity from, double distance) {
        Player best = null;
        double bestSq = distance < 0 ? Double.MAX_VALUE : distance * distance;
        for (Player p : players()) {
            if (p.isSpectator()) continue;
            double d = p.distanceToSqr(from.getX(), from.getY(), from.getZ());
            if (d < bestSq) { best = p; bestSq = d; }
        }
        return best;
    }

    public List<Entity> getEntities(Entity except, AABB box) { return getEntities(except, box, e -> true); }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> true); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities)
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }

    // ---- effects (sounds, particles, explosions)

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // The excluded player is ignored and nothing is sent to clients; the sound is only logged.
        log("sound " + sound.getLocation() + " " + source.getName() + " " + volume + " " + pitch + " at " + Mth.floor(x) + " " + Mth.floor(y) + " " + Mth.floor(z));
    }

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        log("particle " + BuiltInRegistries.PARTICLE_TYPE.getKey(particle.getType()) + " x1 at " + Mth.floor(x) + " " + Mth.floor(y) + " " + Mth.floor(z));
    }

    public void addAlwaysVisibleParticle(ParticleOptions particle, boolean ignoreRange, double x, double y, double z, double dx, double dy, double dz) {
        addParticle(particle, x, y, z, dx, dy, dz);
    }

    /**
     * An explosion: NeoForge's ExplosionEvent.Detonate with the entities in reach,
     * which are then hurt (more when closer). Blocks are not broken in the stand-in.
     */
    public Explosion explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        Explosion explosion = new Explosion(this, source, x, y, z, radius);
        double reach = radius * 2.0;
        List<Entity> hit = getEntities(null, new AABB(x - reach, y - reach, z - reach, x + reach, y + reach, z + reach),
                e -> e.distanceToSqr(x, y, z) <= reach * reach);
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(this, explosion, hit));
        playSound(null, x, y, z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 4.0F, 1.0F);
        for (Entity e : hit) {
            // Unlike Minecraft, impact is not scaled by how much of the entity the blast can see,
            // and there is no knockback. The interaction argument is never used.
            double impact = 1.0 - Math.sqrt(e.distanceToSqr(x, y, z)) / reach;
            e.hurt(damageSources().explosion(explosion), (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0));
        }
        return explosion;
    }

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT, BLOW }
}
