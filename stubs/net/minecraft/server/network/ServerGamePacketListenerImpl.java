// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection on the server, delivered in process.
// Titles reach ServerPlayer.receive("title"/"subtitle", ...); disconnect records "disconnect" and logs the player out.
package net.minecraft.server.network;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class ServerGamePacketListenerImpl {
    public ServerPlayer player;
    private final MinecraftServer server;
    private boolean disconnected;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public void send(Packet<?> packet) {
        if (packet instanceof ClientboundSetTitleTextPacket p) player.receive("title", p.text());
        else if (packet instanceof ClientboundSetSubtitleTextPacket p) player.receive("subtitle", p.text());
    }

    public void disconnect(Component reason) {
        if (disconnected) return;
        disconnected = true;
        player.receive("disconnect", reason);
        server.getPlayerList().remove(player);
    }

    /** Round-trip time in ms: always 0 in process. */
    public int latency() { return 0; }

    /** Only the in-process client has the mods' channels; other players' clients are vanilla ones. */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        var local = net.minecraft.client.Minecraft.getInstance().player;
        return NetworkRegistry.hasChannel(type) && local != null && local.getUUID().equals(player.getUUID());
    }
}
