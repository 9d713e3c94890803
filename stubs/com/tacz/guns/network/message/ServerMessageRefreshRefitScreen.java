// Stand-in for TaCZ's ServerMessageRefreshRefitScreen: server -> client "refresh the open refit screen".
package com.tacz.guns.network.message;

import com.tacz.guns.client.gui.GunRefitScreen;
import io.netty.buffer.ByteBuf;
import net.minecraft.client.Minecraft;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ServerMessageRefreshRefitScreen() implements CustomPacketPayload {
    public static final ServerMessageRefreshRefitScreen INSTANCE = new ServerMessageRefreshRefitScreen();
    public static final Type<ServerMessageRefreshRefitScreen> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("tacz", "refresh_refit_screen"));
    public static final StreamCodec<ByteBuf, ServerMessageRefreshRefitScreen> STREAM_CODEC = StreamCodec.of((buf, msg) -> {}, buf -> INSTANCE);

    @Override public Type<ServerMessageRefreshRefitScreen> type() { return TYPE; }

    public static void handle(ServerMessageRefreshRefitScreen message, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (Minecraft.getInstance().screen instanceof GunRefitScreen screen) screen.refresh();
        });
    }
}
