// Stand-in for Minecraft's Stats: the custom stat ids the mods read or award.
package net.minecraft.stats;

import net.minecraft.resources.ResourceLocation;

public class Stats {
    public static final StatType<ResourceLocation> CUSTOM = new StatType<>();
    public static final ResourceLocation DEATHS = custom("deaths");
    public static final ResourceLocation PLAYER_KILLS = custom("player_kills");
    public static final ResourceLocation MOB_KILLS = custom("mob_kills");
    public static final ResourceLocation FISH_CAUGHT = custom("fish_caught");

    private static ResourceLocation custom(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        CUSTOM.get(id);
        return id;
    }
}
