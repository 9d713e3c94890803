// Stand-in for PlayerKits2's ConfigService: the kits, read from <game>/config/playerkits2/kits.json ({"<name>": KitDefinition}).
package pk.ajneb97.service;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import net.neoforged.fml.loading.FMLPaths;
import pk.ajneb97.model.KitDefinition;

public class ConfigService {
    private static final Gson GSON = new Gson();
    private Map<String, KitDefinition> kits;

    public synchronized Map<String, KitDefinition> getKits() {
        if (kits == null) reload();
        return kits;
    }

    public synchronized void reload() {
        kits = new LinkedHashMap<>();
        Path file = FMLPaths.CONFIGDIR.get().resolve("playerkits2").resolve("kits.json");
        if (!Files.isRegularFile(file)) return;
        try (Reader r = Files.newBufferedReader(file)) {
            JsonObject root = JsonParser.parseReader(r).getAsJsonObject();
            for (String name : root.keySet()) {
                KitDefinition kit = GSON.fromJson(root.get(name), KitDefinition.class);
                kit.name = name;
                kits.put(name, kit);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
