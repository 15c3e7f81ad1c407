// Stand-in for DataFixerUpper's RecordBuilder: only what this project uses.
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

// Collects the fields of one record, then merges them into a prefix map.
public interface RecordBuilder<T> {
    DynamicOps<T> ops();

    RecordBuilder<T> add(String key, T value);

    RecordBuilder<T> add(String key, DataResult<T> value);

    DataResult<T> build(T prefix);

    class MapBuilder<T> implements RecordBuilder<T> {
        private final DynamicOps<T> ops;
        private final Map<T, T> fields = new LinkedHashMap<>();
        private String error;

        public MapBuilder(DynamicOps<T> ops) {
            this.ops = ops;
        }

        @Override
        public DynamicOps<T> ops() {
            return ops;
        }

        @Override
        public RecordBuilder<T> add(String key, T value) {
            fields.put(ops.createString(key), value);
            return this;
        }

        @Override
        public RecordBuilder<T> add(String key, DataResult<T> value) {
            value.result().ifPresent(v -> fields.put(ops.createString(key), v));
            value.errorMessage().ifPresent(m -> error = error == null ? m : error + "; " + m);
            return this;
        }

        @Override
        public DataResult<T> build(T prefix) {
            // Any added error makes the whole build fail with no map, where DataFixerUpper's
            // result still keeps the fields that did encode as a partial value.
            if (error != null) {
                String message = error;
                return DataResult.error(() -> message);
            }
            Map<T, T> merged = new LinkedHashMap<>();
            if (prefix != null && !prefix.equals(ops.empty())) {
                DataResult<MapLike<T>> existing = ops.getMap(prefix);
                if (existing.isError()) {
                    return DataResult.error(() -> "Not a map: " + prefix);
                }
                existing.getOrThrow().entries().forEach(p -> merged.put(p.getFirst(), p.getSecond()));
            }
            merged.putAll(fields);
            return DataResult.success(ops.createMap(merged));
        }
    }
}
