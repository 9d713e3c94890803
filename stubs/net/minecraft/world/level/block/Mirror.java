// Stand-in for Minecraft's Mirror: mirroring across the X or Z axis.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK;

    /** The rotation that mirrors a facing: a half turn for facings across the mirror axis. */
    public Rotation getRotation(Direction d) {
        boolean alongZ = d == Direction.NORTH || d == Direction.SOUTH, alongX = d == Direction.WEST || d == Direction.EAST;
        return this == LEFT_RIGHT && alongZ || this == FRONT_BACK && alongX ? Rotation.CLOCKWISE_180 : Rotation.NONE;
    }
}
