// Stand-in for Minecraft's ClickType: the kinds of clicks on a menu slot.
package net.minecraft.world.inventory;

public enum ClickType { PICKUP, QUICK_MOVE, SWAP, CLONE, THROW, QUICK_CRAFT, PICKUP_ALL }
