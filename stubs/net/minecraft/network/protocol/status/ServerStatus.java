// Stand-in for Minecraft's ServerStatus: what a server answers to a status ping (here only the player counts).
package net.minecraft.network.protocol.status;

import com.mojang.authlib.GameProfile;
import java.util.List;

/**
 * players() gives the value itself here, while Minecraft's gives an Optional<Players>.
 */
public record ServerStatus(Players players) {
    public record Players(int max, int online, List<GameProfile> sample) {
    }
}
