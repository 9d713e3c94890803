// Stand-in for PlayerKits2's KitDefinition: a kit as configured in config/playerkits2/kits.json.
package pk.ajneb97.model;

import java.util.ArrayList;
import java.util.List;

public class KitDefinition {
    public String name;
    public boolean permissionRequired;
    /** Fragments (CoreGuard kit tokens) spent per claim. */
    public int fragmentCost;
    public boolean oneTime;
    /** Seconds between two claims. */
    public long cooldown;
    public List<ItemDefinition> items = new ArrayList<>();
    public ItemDefinition displayDefault;
}
