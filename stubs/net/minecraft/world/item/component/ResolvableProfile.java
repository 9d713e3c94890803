// Stand-in for Minecraft's ResolvableProfile: the player profile shown by a player head.
package net.minecraft.world.item.component;

import com.mojang.authlib.GameProfile;
import com.mojang.serialization.Codec;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public final class ResolvableProfile {
    /**
     * Only name and id are written and read; Minecraft's profile also carries properties such as
     * skin textures, which are dropped here.
     */
    public static final Codec<ResolvableProfile> CODEC = Codec.of(p -> {
        Map<String, Object> m = new LinkedHashMap<>();
        p.name.ifPresent(n -> m.put("name", n));
        p.id.ifPresent(i -> m.put("id", i.toString()));
        return m;
    }, o -> {
        Map<?, ?> m = (Map<?, ?>) o;
        return new ResolvableProfile(Optional.ofNullable((String) m.get("name")),
                Optional.ofNullable((String) m.get("id")).map(UUID::fromString));
    });
    private final Optional<String> name;
    private final Optional<UUID> id;

    public ResolvableProfile(GameProfile profile) { this(Optional.ofNullable(profile.getName()), Optional.ofNullable(profile.getId())); }

    public ResolvableProfile(Optional<String> name, Optional<UUID> id) { this.name = name; this.id = id; }

    public Optional<String> name() { return name; }
    public Optional<UUID> id() { return id; }
    public GameProfile gameProfile() { return new GameProfile(id.orElse(new UUID(0, 0)), name.orElse("")); }
    @Override public boolean equals(Object o) { return o instanceof ResolvableProfile p && p.name.equals(name) && p.id.equals(id); }
    @Override public int hashCode() { return name.hashCode() * 31 + id.hashCode(); }
}
