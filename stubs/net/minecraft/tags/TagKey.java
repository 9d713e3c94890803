// Stand-in for Minecraft's TagKey: an interned tag id holding its member ids (plain membership set).
package net.minecraft.tags;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class TagKey<T> {
    private static final Map<String, TagKey<?>> VALUES = new ConcurrentHashMap<>();
    private final ResourceKey<? extends Registry<T>> registry;
    private final ResourceLocation location;
    private final Set<ResourceLocation> members = ConcurrentHashMap.newKeySet();

    private TagKey(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) { this.registry = registry; this.location = location; }

    @SuppressWarnings("unchecked")
    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return (TagKey<T>) VALUES.computeIfAbsent(registry.location() + " / " + location, k -> new TagKey<>(registry, location));
    }

    public ResourceKey<? extends Registry<T>> registry() { return registry; }
    public ResourceLocation location() { return location; }

    /** Stand-in: whether the entry with this id is in the tag. */
    public boolean contains(ResourceLocation id) { return members.contains(id); }

    /** Stand-in: puts entries (ids like "minecraft:oak_leaves") into the tag; returns this. */
    public TagKey<T> add(String... ids) {
        for (String id : ids) members.add(ResourceLocation.parse(id));
        return this;
    }

    @Override public String toString() { return "TagKey[" + registry.location() + " / " + location + "]"; }
}
