// Stand-in for Minecraft's BowItem: only its type is used (the mods sort items by class).
package net.minecraft.world.item;

public class BowItem extends Item {
    public BowItem(Properties properties) { super(properties); }
}
