// Stand-in for Minecraft's DataComponentPatch: a stack's changes to its item's default components (Optional.empty() = removed).
package net.minecraft.core.component;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Optional;

public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());
    private final Map<DataComponentType<?>, Optional<?>> changes;

    public DataComponentPatch(Map<DataComponentType<?>, Optional<?>> changes) { this.changes = new IdentityHashMap<>(changes); }

    public Map<DataComponentType<?>, Optional<?>> entries() { return Collections.unmodifiableMap(changes); }
    public boolean isEmpty() { return changes.isEmpty(); }
    public int size() { return changes.size(); }
    @Override public boolean equals(Object o) { return o instanceof DataComponentPatch p && p.changes.equals(changes); }
    @Override public int hashCode() { return changes.hashCode(); }
}
