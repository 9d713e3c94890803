// Stand-in for Minecraft's RegistryOps: DynamicOps that carry the registry lookup (the stand-in codecs use the global registries).
package net.minecraft.resources;

import com.mojang.serialization.DynamicOps;
import net.minecraft.core.HolderLookup;

public class RegistryOps<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;

    private RegistryOps(DynamicOps<T> delegate) { this.delegate = delegate; }

    public static <T> RegistryOps<T> create(DynamicOps<T> delegate, HolderLookup.Provider lookup) { return new RegistryOps<>(delegate); }

    @Override public T create(Object plain) { return delegate.create(plain); }
    @Override public Object plain(T value) { return delegate.plain(value); }
    @Override public T empty() { return delegate.empty(); }
}
