// Stand-in for NeoForge's NetworkRegistry: registered payload types and their in-process transport.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A payload is encoded with its StreamCodec into a RegistryFriendlyByteBuf, decoded, and given at once to the other
 * side's handler; IPayloadContext.enqueueWork queues the work on that side (MinecraftServer/Minecraft.execute, run at
 * its next tick). The client is Minecraft.getInstance().player: a payload to a ServerPlayer reaches it only when that
 * LocalPlayer has the same UUID (the host creates the LocalPlayer before logging the ServerPlayer in); else it is dropped.
 */
public final class NetworkRegistry {
    private static final Logger LOGGER = LoggerFactory.getLogger("NetworkRegistry");
    private static final Map<ResourceLocation, Channel<?>> TO_CLIENT = new HashMap<>();
    private static final Map<ResourceLocation, Channel<?>> TO_SERVER = new HashMap<>();

    private record Channel<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {}

    private NetworkRegistry() {}

    /**
     * NeoForge registers payloads through the PayloadRegistrar of RegisterPayloadHandlersEvent
     * rather than through a static method like this.
     */
    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toClient) {
        Map<ResourceLocation, Channel<?>> map = toClient ? TO_CLIENT : TO_SERVER;
        if (map.putIfAbsent(type.id(), new Channel<>(codec, handler)) != null)
            throw new IllegalStateException("Payload " + type.id() + " is already registered");
    }

    /** The registered payload types (the host reports them). */
    public static java.util.Set<ResourceLocation> ids() {
        java.util.Set<ResourceLocation> ids = new java.util.TreeSet<>(java.util.Comparator.comparing(ResourceLocation::toString));
        ids.addAll(TO_CLIENT.keySet());
        ids.addAll(TO_SERVER.keySet());
        return ids;
    }

    /** True when the payload type was registered (in either direction). */
    public static boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return TO_CLIENT.containsKey(type.id()) || TO_SERVER.containsKey(type.id());
    }

    /** Server to client. */
    public static void sendToClient(ServerPlayer player, CustomPacketPayload payload) {
        Channel<?> channel = channel(TO_CLIENT, payload, "client");
        CustomPacketPayload decoded = roundTrip(channel, payload, player.registryAccess());
        Minecraft mc = Minecraft.getInstance();
        Player local = mc.player;
        if (local == null || !local.getUUID().equals(player.getUUID())) return;
        // The handler runs at once on the calling thread; in NeoForge the payload crosses a
        // connection and is handled later on the receiving side.
        handle(channel, decoded, new Context(local, mc::execute));
    }

    /** Client to server: handled for the ServerPlayer with the LocalPlayer's UUID. */
    public static void sendToServer(CustomPacketPayload payload) {
        Channel<?> channel = channel(TO_SERVER, payload, "server");
        Player local = Minecraft.getInstance().player;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerPlayer sender = local == null || server == null ? null : server.getPlayerList().getPlayer(local.getUUID());
        if (sender == null) {
            LOGGER.warn("Dropping payload {}: not connected to a server", payload.type().id());
            return;
        }
        handle(channel, roundTrip(channel, payload, sender.registryAccess()), new Context(sender, server::execute));
    }

    private static Channel<?> channel(Map<ResourceLocation, Channel<?>> map, CustomPacketPayload payload, String side) {
        Channel<?> channel = map.get(payload.type().id());
        if (channel == null) throw new UnsupportedOperationException("Payload " + payload.type().id() + " may not be sent to the " + side + "!");
        return channel;
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> T roundTrip(Channel<T> channel, CustomPacketPayload payload, RegistryAccess access) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), access);
        channel.codec().encode(buf, (T) payload);
        T decoded = channel.codec().decode(buf);
        if (buf.readableBytes() > 0)
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
        return decoded;
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void handle(Channel<T> channel, CustomPacketPayload payload, IPayloadContext context) {
        channel.handler().handle((T) payload, context);
    }

    private record Context(Player player, Executor executor) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            CompletableFuture<Void> future = new CompletableFuture<>();
            Runnable work = () -> {
                try {
                    task.run();
                    future.complete(null);
                } catch (Throwable t) {
                    LOGGER.error("Failed to process a synchronized task of a payload", t);
                    future.completeExceptionally(t);
                }
            };
            executor.execute(work);
            return future;
        }
    }
}
