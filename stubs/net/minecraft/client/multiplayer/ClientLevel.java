// Stand-in for Minecraft's ClientLevel: the client's view of a server level (blocks, biomes, time, scoreboard read from
// that level; the client's own players kept here, other players mirrored as RemotePlayers, other entities as client copies).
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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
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
    /** Server entity -> its client copy (same id), or itself when its type makes no copy (then it is shown as it is). */
    private final Map<Entity, Entity> copies = new HashMap<>();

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
        for (Entity e : source.getAllEntities()) if (shared(e)) out.add(e);
        return out;
    }

    @Override
    public Entity getEntity(int id) {
        Entity own = super.getEntity(id);
        if (own != null) return own;
        Entity e = source.getEntity(id);
        return e != null && shared(e) ? e : null;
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
        out.addAll(source.getEntities(except, box, e -> shared(e) && filter.test(e)));
        return out;
    }

    @Override
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = super.getEntitiesOfClass(type, box, filter);
        out.addAll(source.getEntitiesOfClass(type, box, e -> shared(e) && filter.test(e)));
        return out;
    }

    /** A server entity shown as it is: not a player and without a client copy (yet). */
    private boolean shared(Entity e) {
        Entity c = copies.get(e);
        return !(e instanceof Player) && (c == null || c == e);
    }

    /** Stand-in for the add-entity packet: a client copy made by the entity's type, with the same id. */
    private Entity copyOf(Entity e) {
        Entity c = e.getType().create(this);
        if (c == null) return e;
        c.setId(e.getId());
        c.setUUID(e.getUUID());
        c.moveTo(e.getX(), e.getY(), e.getZ(), e.getYRot(), e.getXRot());
        entities.add(c);
        return c;
    }

    /** Stand-in for the entity update packets: movement (lerped), synced data, flags, and what the client sees of a living entity or an item. */
    private static void follow(Entity c, Entity e) {
        c.lerpTo(e.getX(), e.getY(), e.getZ(), e.getYRot(), e.getXRot(), 3);
        c.setDeltaMovement(e.getDeltaMovement());
        c.setOnGround(e.onGround());
        c.getEntityData().assignValues(e.getEntityData());
        c.setInvisible(e.isInvisible());
        c.setGlowingTag(e.hasGlowingTag());
        c.setSilent(e.isSilent());
        c.setNoGravity(e.isNoGravity());
        c.setCustomName(e.getCustomName());
        c.setCustomNameVisible(e.isCustomNameVisible());
        c.setShiftKeyDown(e.isShiftKeyDown());
        if (c instanceof ItemEntity ci && e instanceof ItemEntity ei && !ItemStack.matches(ci.getItem(), ei.getItem())) ci.setItem(ei.getItem().copy());
        if (!(c instanceof LivingEntity cl) || !(e instanceof LivingEntity el)) return;
        cl.setYHeadRot(el.getYHeadRot());
        cl.setYBodyRot(el.yBodyRot);
        cl.hurtTime = el.hurtTime;
        cl.deathTime = el.deathTime;
        cl.getAttributes().assignAllValues(el.getAttributes());
        cl.setHealth(el.getHealth());
        cl.setAbsorptionAmount(el.getAbsorptionAmount());
        cl.getActiveEffectsMap().clear();
        el.getActiveEffectsMap().forEach((k, v) -> cl.getActiveEffectsMap().put(k, new MobEffectInstance(v)));
        for (EquipmentSlot slot : EquipmentSlot.values())
            if (!ItemStack.matches(cl.getItemBySlot(slot), el.getItemBySlot(slot))) cl.setItemSlot(slot, el.getItemBySlot(slot).copy());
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
        // the other entities: copies follow their server twin, leave with it, and tick on the client side
        for (Entity e : source.getAllEntities()) if (!(e instanceof Player)) {
            Entity c = copies.computeIfAbsent(e, this::copyOf);
            if (c != e) follow(c, e);
        }
        copies.entrySet().removeIf(e -> {
            if (!e.getKey().isRemoved() && e.getKey().level() == source) return false;
            if (e.getValue() != e.getKey()) {
                e.getValue().discard();
                entities.remove(e.getValue());
            }
            return true;
        });
        for (Entity c : List.copyOf(copies.values())) if (c.level() == this && !c.isRemoved()) c.tick();
    }
}
