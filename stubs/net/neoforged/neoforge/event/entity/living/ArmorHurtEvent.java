// Stand-in for NeoForge's ArmorHurtEvent: per-slot durability damage about to hit a player's armour (may change).
package net.neoforged.neoforge.event.entity.living;

import java.util.EnumMap;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ArmorHurtEvent extends PlayerEvent implements ICancellableEvent {
    private final EnumMap<EquipmentSlot, ItemStack> stacks = new EnumMap<>(EquipmentSlot.class);
    private final EnumMap<EquipmentSlot, Float> damage = new EnumMap<>(EquipmentSlot.class);

    public ArmorHurtEvent(Player player) { super(player); }

    /** Poster: adds one armour piece and the durability damage it is about to take. */
    public void add(EquipmentSlot slot, ItemStack stack, float amount) {
        stacks.put(slot, stack);
        damage.put(slot, amount);
    }

    public ItemStack getArmorItemStack(EquipmentSlot slot) { return stacks.get(slot); }
    public Float getNewDamage(EquipmentSlot slot) { return damage.get(slot); }

    public void setNewDamage(EquipmentSlot slot, float amount) {
        if (damage.containsKey(slot)) damage.put(slot, amount);
    }
}
