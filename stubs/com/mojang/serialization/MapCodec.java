// Stand-in for Mojang DataFixerUpper's MapCodec: a codec whose plain form is a map of fields.
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

public abstract class MapCodec<A> {
    public abstract Map<String, Object> encode(A value);

    public abstract A decode(Map<String, Object> fields);

    public static <A> MapCodec<A> of(Function<A, Map<String, Object>> encode, Function<Map<String, Object>, A> decode) {
        return new MapCodec<>() {
            @Override public Map<String, Object> encode(A value) { return encode.apply(value); }
            @Override public A decode(Map<String, Object> fields) { return decode.apply(fields); }
        };
    }

    public static <A> MapCodec<A> unit(Supplier<A> value) { return of(a -> new LinkedHashMap<>(), m -> value.get()); }
}
