// Stand-in for PlayerKits2's KitService: permission, cooldown, items and the claim itself.
package pk.ajneb97.service;

import br.com.lanromex.coreguard.CoreGuard;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.Map;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import pk.ajneb97.model.ItemDefinition;
import pk.ajneb97.model.KitDefinition;

public class KitService {
    private final PlayerDataService data;

    public KitService(PlayerDataService data) { this.data = data; }

    /** Kits that require a permission need operator level 2. */
    public boolean playerHasKitPermission(ServerPlayer player, KitDefinition kit) {
        return !kit.permissionRequired || player.hasPermissions(2);
    }

    /** Milliseconds until the kit can be claimed again (0 = now). */
    public long remainingCooldown(ServerPlayer player, KitDefinition kit) {
        long last = data.lastClaim(player, kit.name);
        return last == 0 ? 0 : Math.max(0, last + kit.cooldown * 1000 - System.currentTimeMillis());
    }

    public ItemStack buildDisplayItem(ServerPlayer player, KitDefinition kit) {
        if (kit.displayDefault != null) return createRuntimeItem(kit.displayDefault, player, kit);
        return kit.items.isEmpty() ? ItemStack.EMPTY : createRuntimeItem(kit.items.get(0), player, kit);
    }

    public ItemStack createRuntimeItem(ItemDefinition def, ServerPlayer player, KitDefinition kit) {
        ResourceLocation id = ResourceLocation.tryParse(def.id);
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) return ItemStack.EMPTY;
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(id), Math.max(1, def.amount));
        if (def.name != null) stack.set(DataComponents.CUSTOM_NAME, Component.literal(color(def.name)));
        if (def.lore != null && !def.lore.isEmpty())
            stack.set(DataComponents.LORE, new ItemLore(def.lore.stream().map(l -> (Component) Component.literal(color(l))).toList()));
        if (def.customData != null) stack.set(DataComponents.CUSTOM_DATA, CustomData.of(toTag(def.customData)));
        return stack;
    }

    /** Gives the kit: checks permission, one-time, cooldown and fragment cost, then hands the items over. */
    public Component claim(ServerPlayer player, KitDefinition kit) {
        if (!playerHasKitPermission(player, kit)) return Component.literal("§cYou don't have permission to claim this kit.");
        if (kit.oneTime && data.hasOneTime(player, kit.name)) return Component.literal("§cYou can only claim this kit once.");
        if (remainingCooldown(player, kit) > 0) return Component.literal("§cYou must wait before claiming this kit again.");
        if (kit.fragmentCost > 0 && !CoreGuard.takeKitTokens(player, kit.fragmentCost))
            return Component.literal("§cYou don't have enough fragments for this kit.");
        for (ItemDefinition def : kit.items) {
            ItemStack stack = createRuntimeItem(def, player, kit);
            if (!stack.isEmpty() && !player.getInventory().add(stack)) player.drop(stack, false);
        }
        data.recordClaim(player, kit.name, kit.oneTime);
        return Component.literal("§aKit " + kit.name + " claimed!");
    }

    private static String color(String s) { return s.replace('&', '§'); }

    private static CompoundTag toTag(JsonObject json) {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonObject()) tag.put(e.getKey(), toTag(v.getAsJsonObject()));
            else if (v instanceof JsonPrimitive p && p.isBoolean()) tag.putBoolean(e.getKey(), p.getAsBoolean());
            else if (v instanceof JsonPrimitive p && p.isNumber()) {
                double d = p.getAsDouble();
                if (d == Math.rint(d) && Math.abs(d) <= Integer.MAX_VALUE) tag.putInt(e.getKey(), (int) d); else tag.putDouble(e.getKey(), d);
            } else if (v instanceof JsonPrimitive p) tag.putString(e.getKey(), p.getAsString());
        }
        return tag;
    }
}
