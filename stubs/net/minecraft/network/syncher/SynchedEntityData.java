// Stand-in for Minecraft's SynchedEntityData: per-entity table of values declared with defineId/define.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> LAST_ID = new HashMap<>();
    private final Object[] values;
    private boolean dirty;

    private SynchedEntityData(Object[] values) { this.values = values; }

    public static synchronized <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        int id = 0;
        for (Class<?> c = owner; c != null; c = c.getSuperclass()) {
            Integer last = LAST_ID.get(c);
            if (last != null) { id = last + 1; break; }
        }
        LAST_ID.put(owner, id);
        return serializer.createAccessor(id);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> key) {
        return (T) values[key.id()];
    }

    /**
     * Only stores the value and marks the data dirty; Minecraft's set also calls the owning
     * entity's onSyncedDataUpdated, which never happens here because the Builder ignores its
     * owner.
     */
    public <T> void set(EntityDataAccessor<T> key, T value) {
        if (!java.util.Objects.equals(values[key.id()], value)) { values[key.id()] = value; dirty = true; }
    }

    public boolean isDirty() { return dirty; }

    /** Stand-in for the entity-data packet: takes the values of the same entity's data on the other side. */
    public void assignValues(SynchedEntityData from) {
        if (from.values.length == values.length) System.arraycopy(from.values, 0, values, 0, values.length);
    }

    public static class Builder {
        private final Object[] values = new Object[256];
        private int size;

        public Builder(Object owner) {}

        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            values[key.id()] = value;
            size = Math.max(size, key.id() + 1);
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(java.util.Arrays.copyOf(values, size));
        }
    }
}
