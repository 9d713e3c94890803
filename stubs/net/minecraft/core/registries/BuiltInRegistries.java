// Stand-in for Minecraft's BuiltInRegistries: the game's registries as plain maps.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

/**
 * Each registry loads the class holding its vanilla constants before its first lookup (e.g. Items for ITEM).
 * Data-driven registries (biomes, damage types) are listed in REGISTRY too, so RegistryAccess finds them.
 */
public final class BuiltInRegistries {
    public static final Registry<Registry<?>> REGISTRY = new Registry<>(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("root")), null, null);
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM, "minecraft:air", "net.minecraft.world.item.Items");
    public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK, "minecraft:air", "net.minecraft.world.level.block.Blocks");
    public static final Registry<Fluid> FLUID = new Registry<>(Registries.FLUID, "minecraft:empty", "net.minecraft.world.level.material.Fluids");
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>(Registries.ENTITY_TYPE, "minecraft:pig", "net.minecraft.world.entity.EntityType");
    public static final Registry<MobEffect> MOB_EFFECT = new Registry<>(Registries.MOB_EFFECT, null, "net.minecraft.world.effect.MobEffects");
    public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>(Registries.SOUND_EVENT, null, "net.minecraft.sounds.SoundEvents");
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = new Registry<>(Registries.PARTICLE_TYPE, null, "net.minecraft.core.particles.ParticleTypes");
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = new Registry<>(Registries.CREATIVE_MODE_TAB, null, "net.minecraft.world.item.CreativeModeTabs");
    public static final Registry<Attribute> ATTRIBUTE = new Registry<>(Registries.ATTRIBUTE, null, "net.minecraft.world.entity.ai.attributes.Attributes");
    public static final Registry<ArmorMaterial> ARMOR_MATERIAL = new Registry<>(Registries.ARMOR_MATERIAL, null, "net.minecraft.world.item.ArmorMaterials");
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = new Registry<>(Registries.DATA_COMPONENT_TYPE, null, "net.minecraft.core.component.DataComponents");
    public static final Registry<MenuType<?>> MENU = new Registry<>(Registries.MENU, null, "net.minecraft.world.inventory.MenuType");
    public static final Registry<Potion> POTION = new Registry<>(Registries.POTION, null, "net.minecraft.world.item.alchemy.Potions");
    static {
        // The biome and damage type registries are reached only through REGISTRY. In the game they
        // are data-driven, not built in, and the biome registry has no default, whereas here an
        // unknown biome id gives plains.
        new Registry<Biome>(Registries.BIOME, "minecraft:plains", "net.minecraft.world.level.biome.Biomes");
        new Registry<DamageType>(Registries.DAMAGE_TYPE, null, "net.minecraft.world.damagesource.DamageTypes");
    }

    private BuiltInRegistries() {}
}
