// Stand-in for Minecraft's DamageTypeTags: vanilla damage type tags with their vanilla members.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public final class DamageTypeTags {
    /**
     * Members are attached when the class loads, so data pack tag files change nothing here;
     * Minecraft's tag keys hold no members and are filled from those files.
     */
    public static final TagKey<DamageType> IS_FALL = create("is_fall").add("minecraft:fall", "minecraft:stalagmite");
    public static final TagKey<DamageType> IS_EXPLOSION = create("is_explosion")
            .add("minecraft:explosion", "minecraft:player_explosion", "minecraft:fireworks", "minecraft:bad_respawn_point");
    public static final TagKey<DamageType> BYPASSES_INVULNERABILITY = create("bypasses_invulnerability").add("minecraft:fell_out_of_world", "minecraft:generic_kill");
    public static final TagKey<DamageType> BYPASSES_ARMOR = create("bypasses_armor").add("minecraft:on_fire", "minecraft:in_wall", "minecraft:cramming",
            "minecraft:drown", "minecraft:fly_into_wall", "minecraft:generic", "minecraft:wither", "minecraft:dragon_breath", "minecraft:starve",
            "minecraft:fall", "minecraft:stalagmite", "minecraft:freeze", "minecraft:magic", "minecraft:indirect_magic",
            "minecraft:fell_out_of_world", "minecraft:generic_kill", "minecraft:sonic_boom", "minecraft:outside_border");

    private static TagKey<DamageType> create(String name) { return TagKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name)); }

    private DamageTypeTags() {}
}
