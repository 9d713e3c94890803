// Stand-in for NeoForge's ItemFishedEvent: posted when a fishing hook is reeled in with a catch; cancellable.
package net.neoforged.neoforge.event.entity.player;

import java.util.List;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.ICancellableEvent;

public class ItemFishedEvent extends PlayerEvent implements ICancellableEvent {
    private final List<ItemStack> stacks;
    private final int rodDamage;

    public ItemFishedEvent(List<ItemStack> stacks, int rodDamage, FishingHook hook) {
        super(hook.getPlayerOwner());
        this.stacks = stacks;
        this.rodDamage = rodDamage;
    }

    public List<ItemStack> getDrops() { return stacks; }
    /**
     * Fixed here; NeoForge's damageRodBy can change it.
     */
    public int getRodDamage() { return rodDamage; }
}
