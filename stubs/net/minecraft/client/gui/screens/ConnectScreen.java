// Stand-in for Minecraft's ConnectScreen: shows "connecting" and hands the address to the host's connect hook.
package net.minecraft.client.gui.screens;

import java.util.function.BiConsumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;

public class ConnectScreen extends Screen {
    /** Stand-in hook: the host joins the (in-process) server for this address; null leaves the screen waiting. */
    public static BiConsumer<ServerAddress, ServerData> connector;
    private final Screen parent;
    public final ServerAddress address;
    public final ServerData serverData;

    private ConnectScreen(Screen parent, ServerAddress address, ServerData serverData) {
        super(Component.translatable("connect.connecting"));
        this.parent = parent;
        this.address = address;
        this.serverData = serverData;
    }

    public static void startConnecting(Screen parent, Minecraft minecraft, ServerAddress address, ServerData serverData,
                                       boolean quickPlay, Object transferState) {
        ConnectScreen screen = new ConnectScreen(parent, address, serverData);
        minecraft.setScreen(screen);
        if (connector != null) connector.accept(address, serverData);
    }

    @Override
    public void onClose() { minecraft.setScreen(parent); }

    @Override
    public boolean shouldCloseOnEsc() { return false; }
}
