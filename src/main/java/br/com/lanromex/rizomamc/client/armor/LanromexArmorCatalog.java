/*
 * Groups the catalog's "armor" entries into families by stripping a piece suffix, so every piece
 * of one set shares a family name. That name then selects the models and display configs for the
 * set. The static block fills the lookup once, when the class loads. The public family method
 * reads that lookup, and itemIds builds item ids from the same entries.
 */
package br.com.lanromex.rizomamc.client.armor;

import br.com.lanromex.rizomamc.LanromexMC;
import br.com.lanromex.rizomamc.registry.LanromexCatalog;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class LanromexArmorCatalog {
    private static final String[] SUFFIXES = { "_chestplate", "_leggings", "_helmet", "_boots" };
    private static final Map<String, String> ITEM_TO_FAMILY = new HashMap<>();

    static {
        LanromexCatalog.objects("armor").forEach(entry -> {
            String id = entry.get("id").getAsString();

            // Keys take a literal rizomamc namespace; e.g. id "copper_helmet" stores key
            // "rizomamc:copper_helmet" with family "copper".
            ITEM_TO_FAMILY.put("rizomamc:" + id, family(id));
        });
    }

    public static String family(ResourceLocation itemId) {
        // A null id returns null, and so does any id not listed in the catalog.
        return itemId == null ? null : ITEM_TO_FAMILY.get(itemId.toString().toLowerCase(Locale.ROOT));
    }

    public static ResourceLocation[] itemIds() {
        return LanromexCatalog.objects("armor").stream()
                .map(entry -> LanromexMC.id(entry.get("id").getAsString()))
                .toArray(ResourceLocation[]::new);
    }

    /**
     * The first matching suffix wins, and an id with no known suffix is its own family.
     */
    private static String family(String itemId) {
        for (String suffix : SUFFIXES) {
            if (itemId.endsWith(suffix)) {
                return itemId.substring(0, itemId.length() - suffix.length());
            }
        }

        return itemId;
    }

    private LanromexArmorCatalog() {
    }
}
