// Stand-in for Minecraft's ContainerEntity: an entity that is also a container (chest boats/minecarts).
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.Container;

public interface ContainerEntity extends Container {
}
