// Stand-in for Minecraft's RegistryAccess: registries looked up through the registry of registries.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    /** Stand-in: the game's registries (built-in and data-driven ones such as biomes), used by levels and the server. */
    RegistryAccess GAME = fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);

    default <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) { return lookup(key); }
    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) { return lookupOrThrow(key); }

    @SuppressWarnings("unchecked")
    static RegistryAccess fromRegistryOfRegistries(Registry<? extends Registry<?>> registries) {
        return new RegistryAccess() {
            @Override public <T> Optional<Registry<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
                return ((Registry<Registry<T>>) registries).getOptional(key.location());
            }
        };
    }
}
