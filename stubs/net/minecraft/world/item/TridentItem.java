// Stand-in for Minecraft's TridentItem: only its type is used (the mods sort items by class).
package net.minecraft.world.item;

public class TridentItem extends Item {
    public TridentItem(Properties properties) { super(properties); }
}
