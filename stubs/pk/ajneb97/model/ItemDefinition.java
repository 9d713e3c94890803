// Stand-in for PlayerKits2's ItemDefinition: one item of a kit (id, amount, display name, lore, custom data).
package pk.ajneb97.model;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;

public class ItemDefinition {
    public String id = "minecraft:air";
    public int amount = 1;
    public String name;
    public List<String> lore = new ArrayList<>();
    /** Copied into the stack's custom data (strings, numbers, booleans, nested objects). */
    public JsonObject customData;
}
