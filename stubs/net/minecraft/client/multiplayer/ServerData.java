// Stand-in for Minecraft's ServerData: a server entry and what the last status ping learned about it.
package net.minecraft.client.multiplayer;

import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.status.ServerStatus;

public class ServerData {
    public String name, ip;
    public Component motd = Component.empty();
    /** Round trip of the last ping in ms; -1 when unreachable. */
    public long ping;
    @Nullable public ServerStatus.Players players;

    public ServerData(String name, String ip, Type type) {
        this.name = name;
        this.ip = ip;
    }

    public enum Type { LAN, REALM, OTHER }
}
