// Stand-in for Minecraft's FeatureFlagSet: the enabled feature flags (only vanilla exists here).
package net.minecraft.world.flag;

import java.util.Set;

public final class FeatureFlagSet {
    public static final FeatureFlagSet VANILLA = new FeatureFlagSet(Set.of("minecraft:vanilla"));
    private final Set<String> flags;

    private FeatureFlagSet(Set<String> flags) { this.flags = flags; }

    @Override public String toString() { return "FeatureFlagSet" + flags; }
}
