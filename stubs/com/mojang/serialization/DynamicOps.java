// Stand-in for DataFixerUpper's DynamicOps: only what this project uses.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

// One serialized form (NBT, ...): how to build and take apart numbers, strings, maps and lists.
public interface DynamicOps<T> {
    T empty();

    T createNumeric(Number value);

    default T createByte(byte value) {
        return createNumeric(value);
    }

    default T createShort(short value) {
        return createNumeric(value);
    }

    default T createInt(int value) {
        return createNumeric(value);
    }

    default T createLong(long value) {
        return createNumeric(value);
    }

    default T createFloat(float value) {
        return createNumeric(value);
    }

    default T createDouble(double value) {
        return createNumeric(value);
    }

    default T createBoolean(boolean value) {
        return createByte((byte) (value ? 1 : 0));
    }

    T createString(String value);

    T createMap(Map<T, T> map);

    T createList(Stream<T> values);

    DataResult<Number> getNumberValue(T input);

    default DataResult<Boolean> getBooleanValue(T input) {
        return getNumberValue(input).map(n -> n.byteValue() != 0);
    }

    DataResult<String> getStringValue(T input);

    DataResult<MapLike<T>> getMap(T input);

    DataResult<Stream<T>> getStream(T input);

    default RecordBuilder<T> mapBuilder() {
        return new RecordBuilder.MapBuilder<>(this);
    }

    // Rebuilds a value of this form in another form.
    @SuppressWarnings("unchecked")
    default <U> U convertTo(DynamicOps<U> out, T input) {
        // DataFixerUpper leaves convertTo to each DynamicOps to implement. This stub gives a
        // default that tries map, then string, then number, then list, and turns anything else
        // into out.empty().
        if (out == (Object) this) {
            return (U) input;
        }
        if (input == null || input.equals(empty())) {
            return out.empty();
        }
        DataResult<MapLike<T>> map = getMap(input);
        if (map.isSuccess()) {
            Map<U, U> converted = new LinkedHashMap<>();
            for (Pair<T, T> entry : (Iterable<Pair<T, T>>) map.getOrThrow().entries()::iterator) {
                converted.put(convertTo(out, entry.getFirst()), convertTo(out, entry.getSecond()));
            }
            return out.createMap(converted);
        }
        DataResult<String> string = getStringValue(input);
        if (string.isSuccess()) {
            return out.createString(string.getOrThrow());
        }
        DataResult<Number> number = getNumberValue(input);
        if (number.isSuccess()) {
            Number n = number.getOrThrow();
            if (n instanceof Byte b) return out.createByte(b);
            if (n instanceof Short s) return out.createShort(s);
            if (n instanceof Integer i) return out.createInt(i);
            if (n instanceof Long l) return out.createLong(l);
            if (n instanceof Float f) return out.createFloat(f);
            return out.createDouble(n.doubleValue());
        }
        DataResult<Stream<T>> list = getStream(input);
        if (list.isSuccess()) {
            return out.createList(list.getOrThrow().map(v -> convertTo(out, v)));
        }
        return out.empty();
    }
}
