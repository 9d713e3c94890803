// Stand-in for NeoForge's ServerLifecycleHooks: the running server (set by the host).
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    public static MinecraftServer getCurrentServer() { return currentServer; }

    /** Host: sets the server when it starts, null when it stops. */
    public static void setCurrentServer(MinecraftServer server) { currentServer = server; }
}
