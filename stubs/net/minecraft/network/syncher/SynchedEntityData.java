// Stand-in for Minecraft's SynchedEntityData: only what this project uses.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

// The synced values of one entity, indexed by accessor id. Setting a changed value marks it dirty
// and tells the holder.
public class SynchedEntityData {
    private static final int MAX_ID_VALUE = 254;
    // Highest id handed out per class; a subclass continues after its superclass chain.
    private static final Map<Class<?>, Integer> ID_REGISTRY = new HashMap<>();
    private final SyncedDataHolder entity;
    private final DataItem<?>[] itemsById;
    private boolean isDirty;

    SynchedEntityData(SyncedDataHolder entity, DataItem<?>[] itemsById) {
        this.entity = entity;
        this.itemsById = itemsById;
    }

    public static <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> clazz, EntityDataSerializer<T> serializer) {
        synchronized (ID_REGISTRY) {
            int id;
            if (ID_REGISTRY.containsKey(clazz)) {
                id = ID_REGISTRY.get(clazz) + 1;
            } else {
                int parent = -1;
                for (Class<?> c = clazz.getSuperclass(); c != null; c = c.getSuperclass()) {
                    if (ID_REGISTRY.containsKey(c)) {
                        parent = ID_REGISTRY.get(c);
                        break;
                    }
                }
                id = parent + 1;
            }
            if (id > MAX_ID_VALUE) {
                throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is " + MAX_ID_VALUE + ")");
            }
            ID_REGISTRY.put(clazz, id);
            return serializer.createAccessor(id);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> DataItem<T> getItem(EntityDataAccessor<T> accessor) {
        int id = accessor.id();
        if (id < 0 || id >= itemsById.length || itemsById[id] == null) {
            throw new IllegalArgumentException("Unknown data accessor " + accessor + " for " + entity);
        }
        return (DataItem<T>) itemsById[id];
    }

    public <T> T get(EntityDataAccessor<T> accessor) {
        return getItem(accessor).value;
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        set(accessor, value, false);
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        DataItem<T> item = getItem(accessor);
        if (force || !Objects.equals(value, item.value)) {
            item.value = value;
            item.dirty = true;
            isDirty = true;
            entity.onSyncedDataUpdated(accessor);
        }
    }

    public boolean isDirty() {
        return isDirty;
    }

    static final class DataItem<T> {
        final EntityDataAccessor<T> accessor;
        final T initialValue;
        T value;
        boolean dirty;

        DataItem(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.initialValue = value;
            this.value = value;
        }
    }

    public static class Builder {
        private final SyncedDataHolder entity;
        private final DataItem<?>[] itemsById;

        public Builder(SyncedDataHolder entity) {
            this.entity = entity;
            this.itemsById = new DataItem<?>[MAX_ID_VALUE + 1];
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            int id = accessor.id();
            if (id > MAX_ID_VALUE) {
                throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is " + MAX_ID_VALUE + ")");
            }
            if (itemsById[id] != null) {
                throw new IllegalArgumentException("Duplicate id value for " + id + "!");
            }
            itemsById[id] = new DataItem<>(accessor, value);
            return this;
        }

        /**
         * Slots that were never defined stay null and build accepts them, whereas Minecraft sizes
         * the array by the ids registered for the entity's class and throws if any of them was not
         * defined.
         */
        public SynchedEntityData build() {
            return new SynchedEntityData(entity, itemsById);
        }
    }
}
