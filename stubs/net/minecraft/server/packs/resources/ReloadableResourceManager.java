// Stand-in for Minecraft's ReloadableResourceManager: reads <assets|data>/<namespace>/<path> from the classpath (the mods' jars).
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;

public class ReloadableResourceManager implements ResourceManager {
    private final PackType type;

    public ReloadableResourceManager(PackType type) { this.type = type; }

    @Override public Optional<Resource> getResource(ResourceLocation location) {
        URL url = ReloadableResourceManager.class.getClassLoader()
                .getResource(type.getDirectory() + "/" + location.getNamespace() + "/" + location.getPath());
        return url == null ? Optional.empty() : Optional.of(new Resource(url::openStream));
    }
}
