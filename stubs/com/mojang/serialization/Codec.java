// Stand-in for DataFixerUpper's Codec: only what this project uses.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

// Turns values into a serialized form (through DynamicOps) and back.
public interface Codec<A> {
    Codec<Boolean> BOOL = primitive("Boolean", DynamicOps::createBoolean, DynamicOps::getBooleanValue);
    Codec<Integer> INT = number("Int", DynamicOps::createInt, Number::intValue);
    Codec<Float> FLOAT = number("Float", DynamicOps::createFloat, Number::floatValue);
    Codec<String> STRING = primitive("String", DynamicOps::createString, DynamicOps::getStringValue);

    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decode(ops, input).map(Pair::getFirst);
    }

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        return encode(input, ops, ops.empty());
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).map(p -> Pair.of(to.apply(p.getFirst()), p.getSecond()));
            }

            @Override
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return self.encode(from.apply(input), ops, prefix);
            }
        };
    }

    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<List<A>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    List<A> values = new ArrayList<>();
                    for (T element : (Iterable<T>) stream::iterator) {
                        DataResult<A> value = self.parse(ops, element);
                        // The list stops at the first element that fails and keeps no partial
                        // list, where DataFixerUpper's list codec goes on decoding and returns the
                        // good elements along with the error.
                        if (value.isError()) {
                            return DataResult.error(() -> value.errorMessage().orElse("bad element"));
                        }
                        values.add(value.getOrThrow());
                    }
                    return DataResult.success(Pair.of(values, ops.empty()));
                });
            }

            @Override
            public <T> DataResult<T> encode(List<A> input, DynamicOps<T> ops, T prefix) {
                List<T> encoded = new ArrayList<>();
                for (A value : input) {
                    DataResult<T> element = self.encodeStart(ops, value);
                    if (element.isError()) {
                        return element;
                    }
                    encoded.add(element.getOrThrow());
                }
                // The prefix is ignored here and a new list comes back, while DataFixerUpper
                // merges the encoded elements into the prefix.
                return DataResult.success(ops.createList(encoded.stream()));
            }
        };
    }

    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input) {
                T value = input.get(name);
                if (value == null) {
                    return DataResult.error(() -> "No key " + name + " in " + input);
                }
                return self.parse(ops, value);
            }

            @Override
            public <T> RecordBuilder<T> encode(A input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                return prefix.add(name, self.encodeStart(ops, input));
            }
        };
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, MapLike<T> input) {
                T value = input.get(name);
                return value == null ? DataResult.success(Optional.empty()) : self.parse(ops, value).map(Optional::of);
            }

            @Override
            public <T> RecordBuilder<T> encode(Optional<A> input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                return input.isPresent() ? prefix.add(name, self.encodeStart(ops, input.get())) : prefix;
            }
        };
    }

    // A missing field reads as the default; the default value is not written.
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue),
                a -> java.util.Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }

    private static <A> Codec<A> primitive(String name, Creator<A> create, Reader<A> read) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return read.read(ops, input).map(v -> Pair.of(v, ops.empty()));
            }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                // The prefix is ignored and the value comes back alone, while DataFixerUpper
                // merges a primitive into the prefix and fails when the prefix is not empty.
                return DataResult.success(create.create(ops, input));
            }

            @Override
            public String toString() {
                return name;
            }
        };
    }

    private static <A extends Number> Codec<A> number(String name, Creator<A> create, Function<Number, A> convert) {
        return primitive(name, create, new Reader<>() {
            @Override
            public <T> DataResult<A> read(DynamicOps<T> ops, T input) {
                return ops.getNumberValue(input).map(convert);
            }
        });
    }

    interface Creator<A> {
        <T> T create(DynamicOps<T> ops, A value);
    }

    interface Reader<A> {
        <T> DataResult<A> read(DynamicOps<T> ops, T input);
    }
}
