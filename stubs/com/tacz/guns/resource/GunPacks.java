// Stand-in for TaCZ's gun-pack loading: reads the folder packs under <game>/tacz/<pack>/ (data/<ns>/index/{guns,ammo,attachments},
// data/<ns>/data/{guns,attachments}, assets/<ns>/display/guns) into plain maps. Loaded on first use; reload() rescans.
package com.tacz.guns.resource;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.client.resource.GunDisplayInstance;
import com.tacz.guns.resource.index.CommonAmmoIndex;
import com.tacz.guns.resource.index.CommonAttachmentIndex;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.pojo.data.gun.GunData;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiConsumer;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLPaths;

public final class GunPacks {
    public static final Map<ResourceLocation, CommonGunIndex> GUNS = new TreeMap<>();
    public static final Map<ResourceLocation, GunDisplayInstance> DISPLAYS = new TreeMap<>();
    public static final Map<ResourceLocation, CommonAmmoIndex> AMMO = new TreeMap<>();
    public static final Map<ResourceLocation, CommonAttachmentIndex> ATTACHMENTS = new TreeMap<>();
    private static boolean loaded;

    private GunPacks() {}

    public static synchronized void ensureLoaded() { if (!loaded) reload(); }

    public static synchronized void reload() {
        loaded = true;
        GUNS.clear(); DISPLAYS.clear(); AMMO.clear(); ATTACHMENTS.clear();
        Path root = FMLPaths.GAMEDIR.get().resolve("tacz");
        if (!Files.isDirectory(root)) return;
        try (Stream<Path> packs = Files.list(root)) {
            // Only folders are read as packs here, while TaCZ also loads gun packs packed as zip
            // files.
            List<Path> dirs = packs.filter(Files::isDirectory).sorted().toList();
            for (Path pack : dirs) {
                each(pack, "index/guns", (id, j) -> {
                    JsonObject data = file(dirs, "data", pointer(j, "data", id), "data/guns");
                    if (data == null) return;
                    GUNS.put(id, new CommonGunIndex(j.has("type") ? j.get("type").getAsString() : "", new GunData(data)));
                    JsonObject display = file(dirs, "assets", pointer(j, "display", id), "display/guns");
                    // Of the gun display file only the hud texture is read, while TaCZ's gun
                    // display also carries models, textures, animations and sounds.
                    ResourceLocation hud = display != null && display.has("hud") ? ResourceLocation.parse(display.get("hud").getAsString()) : null;
                    DISPLAYS.put(id, new GunDisplayInstance(hud == null ? null
                            : ResourceLocation.fromNamespaceAndPath(hud.getNamespace(), "textures/" + hud.getPath() + ".png")));
                });
                each(pack, "index/ammo", (id, j) -> AMMO.put(id, new CommonAmmoIndex(id, j.has("stack_size") ? j.get("stack_size").getAsInt() : 64)));
                each(pack, "index/attachments", (id, j) -> {
                    JsonObject data = file(dirs, "data", pointer(j, "data", id), "data/attachments");
                    AttachmentType type = j.has("type") ? AttachmentType.valueOf(j.get("type").getAsString().toUpperCase(Locale.ROOT)) : AttachmentType.NONE;
                    int level = data != null && data.has("extended_mag_level") ? data.get("extended_mag_level").getAsInt() : 0;
                    ATTACHMENTS.put(id, new CommonAttachmentIndex(type, level));
                });
            }
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private static ResourceLocation pointer(JsonObject index, String key, ResourceLocation id) {
        return index.has(key) ? ResourceLocation.parse(index.get(key).getAsString()) : id;
    }

    /** Every data/<ns>/<sub>/**.json of one pack, with its id "<ns>:<relative path>". */
    private static void each(Path pack, String sub, BiConsumer<ResourceLocation, JsonObject> action) throws IOException {
        Path data = pack.resolve("data");
        if (!Files.isDirectory(data)) return;
        try (Stream<Path> namespaces = Files.list(data)) {
            for (Path ns : namespaces.toList()) {
                Path dir = ns.resolve(sub);
                if (!Files.isDirectory(dir)) continue;
                try (Stream<Path> files = Files.walk(dir)) {
                    for (Path f : files.filter(p -> p.toString().endsWith(".json")).sorted().toList()) {
                        String rel = dir.relativize(f).toString().replace('\\', '/');
                        JsonObject j = read(f);
                        if (j != null) action.accept(ResourceLocation.fromNamespaceAndPath(ns.getFileName().toString(), rel.substring(0, rel.length() - 5)), j);
                    }
                }
            }
        }
    }

    private static JsonObject file(List<Path> packs, String side, ResourceLocation id, String sub) {
        for (Path pack : packs) {
            Path f = pack.resolve(side).resolve(id.getNamespace()).resolve(sub).resolve(id.getPath() + ".json");
            if (Files.isRegularFile(f)) return read(f);
        }
        return null;
    }

    private static JsonObject read(Path f) {
        try (Reader r = Files.newBufferedReader(f)) {
            return JsonParser.parseReader(r).getAsJsonObject(); // lenient: allows // comments
        } catch (Exception e) {
            return null;
        }
    }
}
