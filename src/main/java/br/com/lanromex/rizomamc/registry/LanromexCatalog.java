/*
 * Reads JSON resources bundled on the classpath and hands them to the registries as lists. The
 * item catalog is parsed once, during class initialisation, into ROOT, and both objects and
 * creative read that shared tree. sounds instead reparses its own file on every call. A missing or
 * malformed item catalog fails class initialisation, so any registry that touches this class fails
 * with it.
 */
package br.com.lanromex.rizomamc.registry;

import br.com.lanromex.rizomamc.LanromexMC;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.StreamSupport;

public final class LanromexCatalog {
    private static final JsonObject ROOT = load();

    private LanromexCatalog() {
    }

    public static List<JsonObject> objects(String group) {
        JsonArray values = ROOT.getAsJsonArray(group);
        // An absent group gives an empty list, so a registry that loops over it registers nothing
        // instead of failing.
        if (values == null) {
            return List.of();
        }
        return StreamSupport.stream(values.spliterator(), false)
            .map(JsonElement::getAsJsonObject)
            .toList();
    }

    public static List<String> creative(String tab) {
        // Unlike objects, this has no null check: a missing "creative" object or tab name throws
        // NullPointerException, and a non-string entry throws from getAsString.
        JsonArray values = ROOT.getAsJsonObject("creative").getAsJsonArray(tab);
        return StreamSupport.stream(values.spliterator(), false).map(value -> value.getAsString()).toList();
    }

    private static JsonObject load() {
        InputStream input = LanromexCatalog.class.getResourceAsStream("/rizomamc/item_catalog.json");
        if (input == null) {
            throw new IllegalStateException("Missing /rizomamc/item_catalog.json");
        }
        try (InputStreamReader reader = new InputStreamReader(input, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (Exception exception) {
            LanromexMC.LOG.error("Could not load LanromexMC item catalog", exception);
            throw new IllegalStateException("Invalid LanromexMC item catalog", exception);
        }
    }

    public static List<String> sounds() {
        InputStream input = LanromexCatalog.class.getResourceAsStream("/assets/rizomamc/sounds.json");
        // A missing sounds file yields no sound events, but a malformed one is logged and
        // rethrown.
        if (input == null) return List.of();
        try (InputStreamReader reader = new InputStreamReader(input, StandardCharsets.UTF_8)) {
            // Only the top-level keys are kept, and each becomes one sound event name; their
            // values are not read here.
            return List.copyOf(JsonParser.parseReader(reader).getAsJsonObject().keySet());
        } catch (Exception exception) {
            LanromexMC.LOG.error("Could not load LanromexMC sound catalog", exception);
            throw new IllegalStateException("Invalid LanromexMC sound catalog", exception);
        }
    }
}
