// Stand-in for Minecraft's EntityDataSerializer: names the value type of a synched entity value.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    /**
     * This stub always returns the same object, while Minecraft's serializers for mutable values
     * such as item stacks return a copy.
     */
    default T copy(T value) { return value; }

    default EntityDataAccessor<T> createAccessor(int id) { return new EntityDataAccessor<>(id, this); }
}
