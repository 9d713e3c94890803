// Stand-in for Minecraft's ScoreAccess: read/write access to one holder's score in one objective.
package net.minecraft.world.scores;

public interface ScoreAccess {
    int get();
    void set(int value);

    default int add(int amount) { int v = get() + amount; set(v); return v; }
    default int increment() { return add(1); }
}
