// Stand-in for Minecraft's CrossbowItem: only its type is used (the mods sort items by class).
package net.minecraft.world.item;

public class CrossbowItem extends Item {
    public CrossbowItem(Properties properties) { super(properties); }
}
