// Stand-in for Minecraft's ClipContext: a ray from..to and what it stops at.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from, to;
    private final Block block;
    private final Fluid fluid;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from; this.to = to; this.block = block; this.fluid = fluid;
    }

    public Vec3 getFrom() { return from; }
    public Vec3 getTo() { return to; }
    public Block block() { return block; }
    public Fluid fluid() { return fluid; }

    /** Which block shape stops the ray. */
    public enum Block { COLLIDER, OUTLINE }

    /** Which fluids stop the ray. */
    public enum Fluid {
        NONE, SOURCE_ONLY, ANY;

        public boolean canPick(net.minecraft.world.level.material.FluidState state) {
            return this == ANY ? !state.isEmpty() : this == SOURCE_ONLY && !state.isEmpty() && state.isSource();
        }
    }
}
