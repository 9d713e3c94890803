// Stand-in for Minecraft's TieredItem: an item made of a tool tier, whose uses set its durability (as in 1.21).
package net.minecraft.world.item;

public class TieredItem extends Item {
    public TieredItem(Tier tier, Properties properties) { super(properties.durability(tier.getUses())); }
}
