// Stand-in for Minecraft's CustomData: an item's free-form CompoundTag, kept immutable (copies in and out).
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.item.ItemStack;

public final class CustomData {
    public static final CustomData EMPTY = new CustomData(new CompoundTag());
    public static final Codec<CustomData> CODEC = Codec.of(d -> d.tag.copy(), o -> of(
            o instanceof CompoundTag c ? c : o instanceof String s ? TagParser.parseTag(s) : (CompoundTag) NbtOps.INSTANCE.create((Map<?, ?>) o)));
    private final CompoundTag tag;

    private CustomData(CompoundTag tag) { this.tag = tag; }

    public static CustomData of(CompoundTag tag) { return new CustomData(tag.copy()); }

    public static void set(DataComponentType<CustomData> type, ItemStack stack, CompoundTag tag) {
        if (tag.isEmpty()) stack.remove(type); else stack.set(type, of(tag));
    }

    public static void update(DataComponentType<CustomData> type, ItemStack stack, Consumer<CompoundTag> updater) {
        CompoundTag tag = stack.getOrDefault(type, EMPTY).copyTag();
        updater.accept(tag);
        set(type, stack, tag);
    }

    public CustomData update(Consumer<CompoundTag> updater) {
        CompoundTag t = copyTag();
        updater.accept(t);
        return new CustomData(t);
    }

    public CompoundTag copyTag() { return tag.copy(); }
    /** The inner tag itself: callers must not change it. */
    public CompoundTag getUnsafe() { return tag; }
    public boolean contains(String key) { return tag.contains(key); }
    public boolean isEmpty() { return tag.isEmpty(); }
    @Override public boolean equals(Object o) { return o instanceof CustomData d && d.tag.equals(tag); }
    @Override public int hashCode() { return tag.hashCode(); }
    @Override public String toString() { return tag.toString(); }
}
