// Stand-in for Minecraft's MinecraftServer: the integrated server (levels, players, commands, task queue, tick loop).
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import org.slf4j.Logger;

public class MinecraftServer implements CommandSource, Executor {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final Path serverDirectory;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final Scoreboard scoreboard = new Scoreboard();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private Thread serverThread = Thread.currentThread();
    private int tickCount;

    /** The host creates the server for a game folder; the world lives in {@code <game>/world}. */
    public MinecraftServer(Path serverDirectory) { this.serverDirectory = serverDirectory; }

    /** Adds a level; its saved entities load with it. */
    public void addLevel(ServerLevel level) { levels.put(level.dimension(), level); level.loadEntities(); }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    public Scoreboard getScoreboard() { return scoreboard; }
    public RegistryAccess registryAccess() { return RegistryAccess.GAME; }
    public Path getServerDirectory() { return serverDirectory; }
    public Path getWorldPath(LevelResource resource) { return serverDirectory.resolve("world").resolve(resource.getId()).normalize(); }
    public int getTickCount() { return tickCount; }
    public int getMaxPlayers() { return playerList.getMaxPlayers(); }
    public String[] getPlayerNames() { return playerList.getPlayerNamesArray(); }
    /** Permission level of a profile: 4 for operators (PlayerList.op), else 0. */
    public int getProfilePermissions(GameProfile profile) { return playerList.isOp(profile) ? 4 : 0; }
    public boolean isSameThread() { return Thread.currentThread() == serverThread; }

    /** Queues a task for the start of the next tick. */
    @Override public void execute(Runnable task) { tasks.add(task); }

    public CommandSourceStack createCommandSourceStack() {
        ServerLevel level = overworld();
        Vec3 pos = level == null ? Vec3.ZERO : Vec3.atLowerCornerOf(level.getSharedSpawnPos());
        return new CommandSourceStack(this, pos, level, 4, "Server", Component.literal("Server"), this, null);
    }

    /** One server tick: ServerTickEvent.Pre, queued tasks, every level's tick, ServerTickEvent.Post. */
    public void tickServer() {
        serverThread = Thread.currentThread();
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(() -> true, this));
        // Tasks are queued even when execute is called on the server thread, where Minecraft's
        // event loop runs them at once; only the tasks queued before this loop starts run in this
        // tick.
        for (int n = tasks.size(); n > 0; n--) {
            Runnable task = tasks.poll();
            try {
                task.run();
            } catch (RuntimeException e) {
                LOGGER.error("Error executing task", e);
            }
        }
        for (ServerLevel level : List.copyOf(levels.values())) level.tick(() -> true);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(() -> true, this));
    }

    /** Stops the server: every player is removed (logged out). */
    public void stop() {
        // Nothing is saved and the levels are not closed here, unlike Minecraft's shutdown, which
        // saves players and worlds.
        playerList.removeAll();
    }

    @Override public void sendSystemMessage(Component message) { LOGGER.info(message.getString()); }
    @Override public boolean acceptsSuccess() { return true; }
    @Override public boolean acceptsFailure() { return true; }
    @Override public boolean shouldInformAdmins() { return true; }
}
