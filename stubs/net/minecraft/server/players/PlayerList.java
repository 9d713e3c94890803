// Stand-in for Minecraft's PlayerList: the online players, operators, login/logout/respawn and player data files.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;
import java.io.IOException;
import java.net.SocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import org.slf4j.Logger;

public class PlayerList {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, ServerPlayer> playersByUUID = new HashMap<>();
    private final Set<UUID> ops = new HashSet<>();
    /**
     * Fixed at 20, whereas Minecraft takes the limit from the server's settings.
     */
    private final int maxPlayers = 20;

    public PlayerList(MinecraftServer server) { this.server = server; }

    public MinecraftServer getServer() { return server; }
    public List<ServerPlayer> getPlayers() { return players; }
    public ServerPlayer getPlayer(UUID uuid) { return playersByUUID.get(uuid); }
    public int getPlayerCount() { return players.size(); }
    public int getMaxPlayers() { return maxPlayers; }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getGameProfile().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public String[] getPlayerNamesArray() {
        return players.stream().map(p -> p.getGameProfile().getName()).toArray(String[]::new);
    }

    public void op(GameProfile profile) { ops.add(profile.getId()); }
    public boolean isOp(GameProfile profile) { return ops.contains(profile.getId()); }

    /** Null when the profile may join, else the refusal message (the server is full). */
    public Component canPlayerLogin(SocketAddress address, GameProfile profile) {
        // Only the player count is checked; Minecraft also refuses banned players and players
        // missing from an active whitelist.
        return players.size() >= maxPlayers && !isOp(profile) ? Component.literal("The server is full!") : null;
    }

    public void broadcastSystemMessage(Component message, boolean overlay) {
        server.sendSystemMessage(message);
        for (ServerPlayer p : List.copyOf(players)) p.sendSystemMessage(message, overlay);
    }

    /** Logs a player in: connection, world spawn or saved data, level, list; then NeoForge's PlayerLoggedInEvent. */
    public void placeNewPlayer(ServerPlayer player) {
        player.connection = new ServerGamePacketListenerImpl(server, player);
        Vec3 spawn = Vec3.atBottomCenterOf(player.serverLevel().getSharedSpawnPos());
        player.moveTo(spawn.x, spawn.y, spawn.z, 0.0F, 0.0F);
        Path file = dataFile(player);
        if (Files.exists(file)) {
            try {
                player.load(NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()));
            } catch (IOException e) {
                LOGGER.warn("Failed to load player data for {}", player.getGameProfile().getName(), e);
            }
        }
        players.add(player);
        playersByUUID.put(player.getUUID(), player);
        player.serverLevel().addNewPlayer(player);
        // No "joined the game" message goes to the other players as in Minecraft.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Logs a player out: PlayerLoggedOutEvent, saves its data, removes it from its level and the list. */
    public void remove(ServerPlayer player) {
        if (playersByUUID.get(player.getUUID()) != player) return;
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        save(player);
        player.serverLevel().removePlayerImmediately(player, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
        playersByUUID.remove(player.getUUID());
    }

    public void removeAll() {
        for (ServerPlayer p : List.copyOf(players)) p.connection.disconnect(Component.literal("Server closed"));
    }

    /**
     * Respawns a player as a new ServerPlayer at the overworld spawn (keepEverything: returning from the End).
     * restoreFrom posts PlayerEvent.Clone; then NeoForge's PlayerRespawnEvent is posted.
     */
    public ServerPlayer respawn(ServerPlayer old, boolean keepEverything) {
        players.remove(old);
        old.serverLevel().removePlayerImmediately(old, Entity.RemovalReason.DISCARDED);
        // This is always the overworld's shared spawn, whereas Minecraft first tries the player's
        // bed or respawn anchor, in that block's dimension.
        ServerLevel level = server.overworld();
        ServerPlayer player = new ServerPlayer(server, level, old.getGameProfile());
        player.connection = old.connection;
        player.connection.player = player;
        player.setId(old.getId());
        player.restoreFrom(old, keepEverything);
        Vec3 spawn = Vec3.atBottomCenterOf(level.getSharedSpawnPos());
        player.moveTo(spawn.x, spawn.y, spawn.z, 0.0F, 0.0F);
        level.addRespawnedPlayer(player);
        players.add(player);
        playersByUUID.put(player.getUUID(), player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, keepEverything));
        return player;
    }

    private Path dataFile(ServerPlayer player) {
        return server.getWorldPath(LevelResource.PLAYER_DATA_DIR).resolve(player.getUUID() + ".dat");
    }

    private void save(ServerPlayer player) {
        Path file = dataFile(player);
        try {
            Files.createDirectories(file.getParent());
            // Writes straight over the file, unlike Minecraft's player data storage, which writes
            // a temporary file and keeps the previous one as a .dat_old backup.
            NbtIo.writeCompressed(player.saveWithoutId(new CompoundTag()), file);
        } catch (IOException e) {
            LOGGER.warn("Failed to save player data for {}", player.getGameProfile().getName(), e);
        }
    }
}
