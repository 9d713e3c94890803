// Stand-in for Minecraft's ReloadableResourceManager: reads <assets|data>/<namespace>/<path> from the folder packs in
// <game>/resourcepacks (client assets, on top) and the classpath (the mods' jars).
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.neoforged.fml.loading.FMLPaths;

public class ReloadableResourceManager implements ResourceManager {
    private final PackType type;

    public ReloadableResourceManager(PackType type) { this.type = type; }

    @Override public Optional<Resource> getResource(ResourceLocation location) {
        String name = type.getDirectory() + "/" + location.getNamespace() + "/" + location.getPath();
        Path packs = FMLPaths.GAMEDIR.get().resolve("resourcepacks");
        // Pack folders are tried in sorted name order and the first match wins, not in the order
        // of the packs the player has enabled.
        if (type == PackType.CLIENT_RESOURCES && Files.isDirectory(packs)) try (Stream<Path> list = Files.list(packs)) {
            Optional<Path> file = list.sorted().map(p -> p.resolve(name)).filter(Files::isRegularFile).findFirst();
            if (file.isPresent()) return Optional.of(new Resource(() -> Files.newInputStream(file.get())));
        } catch (IOException ignored) {
            // an unreadable pack folder is skipped
        }
        URL url = ReloadableResourceManager.class.getClassLoader().getResource(name);
        return url == null ? Optional.empty() : Optional.of(new Resource(url::openStream));
    }
}
