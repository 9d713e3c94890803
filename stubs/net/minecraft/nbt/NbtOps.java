// Stand-in for Minecraft's NbtOps: the codecs' plain tree as NBT tags.
package net.minecraft.nbt;

import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    protected NbtOps() {}

    /**
     * Gives an empty compound here; the game's NbtOps returns the end tag for empty.
     */
    @Override public Tag empty() { return new CompoundTag(); }

    @Override
    public Tag create(Object o) {
        if (o instanceof Tag t) return t;
        if (o instanceof String s) return StringTag.valueOf(s);
        if (o instanceof Boolean b) return ByteTag.valueOf(b);
        if (o instanceof Byte b) return ByteTag.valueOf(b);
        if (o instanceof Short v) return ShortTag.valueOf(v);
        if (o instanceof Integer v) return IntTag.valueOf(v);
        if (o instanceof Long v) return LongTag.valueOf(v);
        if (o instanceof Float v) return FloatTag.valueOf(v);
        if (o instanceof Number v) return DoubleTag.valueOf(v.doubleValue());
        if (o instanceof List<?> l) { ListTag t = new ListTag(); for (Object e : l) t.add(create(e)); return t; }
        if (o instanceof Map<?, ?> m) { CompoundTag c = new CompoundTag(); m.forEach((k, v) -> c.put(String.valueOf(k), create(v))); return c; }
        throw new IllegalArgumentException("Not a plain value: " + o);
    }

    @Override
    public Object plain(Tag t) {
        if (t instanceof NumericTag n) return n.getAsNumber();
        if (t instanceof StringTag s) return s.getAsString();
        if (t instanceof ListTag l) { List<Object> out = new ArrayList<>(); for (Tag e : l) out.add(plain(e)); return out; }
        if (t instanceof CompoundTag c) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (String k : c.getAllKeys()) m.put(k, plain(c.get(k)));
            return m;
        }
        return t;
    }
}
