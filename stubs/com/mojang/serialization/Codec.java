// Stand-in for Mojang DataFixerUpper's Codec: writes a value to a plain tree and reads it back; DynamicOps pick the format.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public interface Codec<A> {
    Object write(A value);

    A read(Object plain);

    /**
     * Unlike DFU, ops sees only write's plain tree, and a RuntimeException thrown while encoding
     * becomes an error result.
     */
    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
        try {
            return DataResult.success(ops.create(write(value)));
        } catch (RuntimeException e) {
            return DataResult.error(() -> "Cannot encode " + value + ": " + e);
        }
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        try {
            A a = read(ops.plain(input));
            return a == null ? DataResult.error(() -> "No value in " + input) : DataResult.success(a);
        } catch (RuntimeException e) {
            return DataResult.error(() -> "Cannot decode " + input + ": " + e);
        }
    }

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return of(b -> write(from.apply(b)), o -> to.apply(read(o)));
    }

    default Codec<List<A>> listOf() {
        return of(l -> { List<Object> out = new ArrayList<>(); for (A a : l) out.add(write(a)); return out; },
                o -> { List<A> out = new ArrayList<>(); for (Object e : (List<?>) o) out.add(read(e)); return List.copyOf(out); });
    }

    static <A> Codec<A> of(Function<A, Object> write, Function<Object, A> read) {
        return new Codec<>() {
            @Override public Object write(A value) { return write.apply(value); }
            @Override public A read(Object plain) { return read.apply(plain); }
        };
    }

    Codec<String> STRING = of(s -> s, o -> { if (o instanceof String s) return s; throw new IllegalArgumentException("Not a string: " + o); });
    Codec<Boolean> BOOL = of(b -> b, o -> o instanceof Boolean b ? b : ((Number) o).intValue() != 0);
    Codec<Integer> INT = of(i -> i, o -> ((Number) o).intValue());
}
