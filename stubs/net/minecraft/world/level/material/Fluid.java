// Stand-in for Minecraft's Fluid: a fluid kind (empty, water source/flowing).
package net.minecraft.world.level.material;

public class Fluid {
    private final boolean source;
    private final FluidState defaultState;

    Fluid(boolean source, boolean empty) {
        this.source = source;
        this.defaultState = new FluidState(this, empty ? 0 : 8);
    }

    public FluidState defaultFluidState() { return defaultState; }
    public boolean isSource(FluidState state) { return source; }
}
