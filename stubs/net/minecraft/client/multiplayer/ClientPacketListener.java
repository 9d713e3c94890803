// Stand-in for Minecraft's ClientPacketListener: the client's connection to the in-process server. It keeps the tab
// list (synced from the server's player list), sends typed commands/chat to the server, and receives the messages the
// server sends to the mirrored player (ServerPlayer.receive -> deliver).
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.flag.FeatureFlagSet;
import net.neoforged.neoforge.client.ClientCommandHandler;
import net.neoforged.neoforge.client.event.ClientChatReceivedEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class ClientPacketListener {
    private final Minecraft minecraft;
    private final MinecraftServer server;
    private final GameProfile localGameProfile;
    private final Map<UUID, PlayerInfo> playerInfoMap = new LinkedHashMap<>();

    public ClientPacketListener(Minecraft minecraft, MinecraftServer server, GameProfile localGameProfile) {
        this.minecraft = minecraft;
        this.server = server;
        this.localGameProfile = localGameProfile;
    }

    public GameProfile getLocalGameProfile() { return localGameProfile; }

    public Collection<PlayerInfo> getOnlinePlayers() { return playerInfoMap.values(); }
    public PlayerInfo getPlayerInfo(UUID id) { return playerInfoMap.get(id); }

    public PlayerInfo getPlayerInfo(String name) {
        for (PlayerInfo info : playerInfoMap.values()) if (info.getProfile().getName().equals(name)) return info;
        return null;
    }

    /** The server's command tree (what the server would send to this client). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public CommandDispatcher<SharedSuggestionProvider> getCommands() { return (CommandDispatcher) server.getCommands().getDispatcher(); }

    public FeatureFlagSet enabledFeatures() { return FeatureFlagSet.VANILLA; }

    public boolean hasChannel(CustomPacketPayload.Type<?> type) { return NetworkRegistry.hasChannel(type); }

    private ServerPlayer self() { return minecraft.player == null ? null : minecraft.player.serverPlayer(); }

    /** A command typed without '/': client commands run here, the rest on the server as the player. */
    public void sendCommand(String command) {
        if (ClientCommandHandler.runCommand(command)) return;
        ServerPlayer sp = self();
        if (sp != null) server.getCommands().performPrefixedCommand(sp.createCommandSourceStack(), command);
    }

    /** A chat line: the server shows it to every player as "<name> message" (vanilla's chat format). */
    public void sendChat(String message) {
        ServerPlayer sp = self();
        if (sp == null) return;
        Component line = Component.literal("<").append(sp.getDisplayName()).append("> " + message);
        for (ServerPlayer p : server.getPlayerList().getPlayers()) p.receive("chat", line);
    }

    /** Stand-in for the player-info packets: the tab list follows the server's player list. */
    public void tick() {
        playerInfoMap.keySet().removeIf(id -> server.getPlayerList().getPlayer(id) == null);
        for (ServerPlayer p : server.getPlayerList().getPlayers())
            playerInfoMap.computeIfAbsent(p.getUUID(), id -> new PlayerInfo(p.getGameProfile())).setGameMode(p.gameMode.getGameModeForPlayer());
    }

    /** Stand-in transport: ServerPlayer.receive hands every message here; it reaches the client that mirrors that player. */
    public static void deliver(ServerPlayer to, String kind, Component message) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null && mc.player.getUUID().equals(to.getUUID()) && mc.getConnection() != null) mc.getConnection().receive(kind, message);
    }

    /** A message from the server: chat/system/action bar post ClientChatReceivedEvent first, then show unless cancelled. */
    public void receive(String kind, Component message) {
        switch (kind) {
            case "chat", "system", "actionbar" -> {
                boolean overlay = kind.equals("actionbar");
                ClientChatReceivedEvent event = kind.equals("chat") ? new ClientChatReceivedEvent(message, senderOf(message))
                        : new ClientChatReceivedEvent.System(message, overlay);
                if (NeoForge.EVENT_BUS.post(event).isCanceled()) return;
                if (overlay) minecraft.gui.setOverlayMessage(event.getMessage(), false);
                else minecraft.gui.getChat().addMessage(event.getMessage());
            }
            case "title" -> minecraft.gui.setTitle(message);
            case "subtitle" -> minecraft.gui.setSubtitle(message);
            case "disconnect" -> minecraft.execute(() -> minecraft.disconnect(
                    new DisconnectedScreen(new TitleScreen(), Component.translatable("disconnect.lost"), message)));
            default -> {}
        }
    }

    /** The sender of a "<name> message" chat line. */
    private UUID senderOf(Component message) {
        String text = message.getString();
        int end = text.indexOf("> ");
        String name = text.startsWith("<") && end > 0 ? text.substring(1, end) : text;
        PlayerInfo info = getPlayerInfo(name);
        return info != null ? info.getProfile().getId() : UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
}
