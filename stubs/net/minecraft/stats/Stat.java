// Stand-in for Minecraft's Stat: one counter of a stat type (e.g. custom:deaths).
package net.minecraft.stats;

public record Stat<T>(StatType<T> type, T value) {
    public StatType<T> getType() { return type; }
    public T getValue() { return value; }
}
