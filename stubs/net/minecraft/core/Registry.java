// Stand-in for Minecraft's Registry: an ordered map id <-> value with a holder per entry.
package net.minecraft.core;

import java.util.*;
import java.util.stream.Stream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * A class here, where the game's Registry is an interface, and it never freezes: entries can be
 * added after lookups have begun, which the game rejects once its registries are frozen.
 */
public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultKey;
    private String bootstrap;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final List<T> byId = new ArrayList<>();

    /**
     * Stand-in constructor. defaultKey (may be null) is what get()/getKey() fall back to, like the real
     * defaulted registries; bootstrapClass (may be null) is loaded before the first lookup so its constants register.
     * The registry is listed in BuiltInRegistries.REGISTRY.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Registry(ResourceKey<? extends Registry<T>> key, String defaultKey, String bootstrapClass) {
        this.key = key;
        this.defaultKey = defaultKey == null ? null : ResourceLocation.parse(defaultKey);
        this.bootstrap = bootstrapClass;
        if (BuiltInRegistries.REGISTRY != null) register((Registry) BuiltInRegistries.REGISTRY, key.location(), this);
    }

    /**
     * Runs only on the first lookup; the game fills its vanilla registries during startup
     * bootstrap rather than on demand.
     */
    private void boot() {
        String c = bootstrap;
        if (c == null) return;
        bootstrap = null;
        try { Class.forName(c, true, Registry.class.getClassLoader()); } catch (ClassNotFoundException ignored) {}
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        registry.registerForHolder(id, value);
        return value;
    }

    public static <V, T extends V> T register(Registry<V> registry, String id, T value) { return register(registry, ResourceLocation.parse(id), value); }
    public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) { return register(registry, key.location(), value); }
    public static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceLocation id, T value) { return registry.registerForHolder(id, value); }

    private synchronized Holder.Reference<T> registerForHolder(ResourceLocation id, T value) {
        if (byLocation.containsKey(id)) throw new IllegalStateException("Adding duplicate key '" + id + "' to registry " + key.location());
        Holder.Reference<T> ref = new Holder.Reference<>(ResourceKey.create(key, id), value);
        byLocation.put(id, ref);
        byValue.put(value, ref);
        byId.add(value);
        return ref;
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    public T get(ResourceLocation id) {
        boot();
        Holder.Reference<T> ref = byLocation.get(id);
        if (ref == null && defaultKey != null) ref = byLocation.get(defaultKey);
        return ref == null ? null : ref.value();
    }

    public T get(ResourceKey<T> key) { return key == null ? null : get(key.location()); }

    public ResourceLocation getKey(T value) {
        boot();
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref.key().location() : defaultKey;
    }

    public Optional<T> getOptional(ResourceLocation id) { boot(); return Optional.ofNullable(byLocation.get(id)).map(Holder.Reference::value); }
    public boolean containsKey(ResourceLocation id) { boot(); return byLocation.containsKey(id); }
    public boolean containsKey(ResourceKey<T> key) { return containsKey(key.location()); }
    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) { boot(); return Optional.ofNullable(byLocation.get(id)); }
    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key) { return getHolder(key.location()); }
    public Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key) { return getHolder(key).orElseThrow(() -> new IllegalStateException("Missing key in " + this.key + ": " + key)); }

    public Holder<T> wrapAsHolder(T value) {
        boot();
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }

    public int getId(T value) { boot(); return byId.indexOf(value); }
    public T byId(int id) { boot(); return id >= 0 && id < byId.size() ? byId.get(id) : null; }
    public int size() { boot(); return byId.size(); }
    public Set<ResourceLocation> keySet() { boot(); return Collections.unmodifiableSet(byLocation.keySet()); }

    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        boot();
        Set<Map.Entry<ResourceKey<T>, T>> out = new LinkedHashSet<>();
        for (Holder.Reference<T> r : byLocation.values()) out.add(Map.entry(r.key(), r.value()));
        return out;
    }

    public Stream<Holder.Reference<T>> holders() { boot(); return new ArrayList<>(byLocation.values()).stream(); }
    public Stream<T> stream() { boot(); return new ArrayList<>(byId).stream(); }
    @Override public Iterator<T> iterator() { return stream().iterator(); }
    @Override public String toString() { return "Registry[" + key.location() + "]"; }
}
