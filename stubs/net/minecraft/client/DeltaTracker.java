// Stand-in for Minecraft's DeltaTracker: the partial tick handed to renderers.
package net.minecraft.client;

@FunctionalInterface
public interface DeltaTracker {
    /** Headless frames are drawn on tick boundaries: the latest state, partial tick 1. */
    DeltaTracker ONE = runsNormally -> 1f;

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
