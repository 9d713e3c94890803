// Stand-in for Minecraft's ChatVisiblity (sic): the chat visibility option.
package net.minecraft.world.entity.player;

public enum ChatVisiblity { FULL, SYSTEM, HIDDEN }
