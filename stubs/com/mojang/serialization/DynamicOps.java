// Stand-in for Mojang DataFixerUpper's DynamicOps: converts a plain tree (String/Number/Boolean/List/Map, or an NBT Tag leaf) to a format T and back.
package com.mojang.serialization;

public interface DynamicOps<T> {
    T create(Object plain);
    Object plain(T value);
    T empty();
}
