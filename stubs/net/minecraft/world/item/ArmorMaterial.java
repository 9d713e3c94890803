// Stand-in for Minecraft's ArmorMaterial: defense per armour piece, enchantability and toughness.
package net.minecraft.world.item;

import java.util.Map;

/**
 * Lacks Minecraft's equip sound, repair ingredient and texture layers.
 */
public record ArmorMaterial(Map<ArmorItem.Type, Integer> defense, int enchantmentValue, float toughness, float knockbackResistance) {
    public int getDefense(ArmorItem.Type type) { return defense.getOrDefault(type, 0); }
}
