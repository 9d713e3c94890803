// Stand-in for Minecraft's MaceItem: only its type is used (the mods sort items by class).
package net.minecraft.world.item;

public class MaceItem extends Item {
    public MaceItem(Properties properties) { super(properties); }
}
