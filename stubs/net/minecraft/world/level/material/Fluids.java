// Stand-in for Minecraft's Fluids: empty and water.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public final class Fluids {
    public static final Fluid EMPTY = Registry.register(BuiltInRegistries.FLUID, "minecraft:empty", new Fluid(false, true));
    public static final Fluid FLOWING_WATER = Registry.register(BuiltInRegistries.FLUID, "minecraft:flowing_water", new Fluid(false, false));
    public static final Fluid WATER = Registry.register(BuiltInRegistries.FLUID, "minecraft:water", new Fluid(true, false));

    private Fluids() {}
}
