// Stand-in for Minecraft's User: the logged-in account (name, UUID, token, type).
package net.minecraft.client;

import java.util.Optional;
import java.util.UUID;

public class User {
    private final String name;
    private final UUID uuid;

    public User(String name, UUID uuid, String accessToken, Optional<String> xuid, Optional<String> clientId, Type type) {
        this.name = name;
        this.uuid = uuid;
    }

    public String getName() { return name; }

    public enum Type { LEGACY, MSA }
}
