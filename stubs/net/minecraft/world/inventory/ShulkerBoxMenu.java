// Stand-in for Minecraft's ShulkerBoxMenu: 27 box slots (no shulker boxes inside) and the player's slots.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ShulkerBoxMenu extends AbstractContainerMenu {
    private final Container container;

    public ShulkerBoxMenu(int containerId, Inventory inventory) { this(containerId, inventory, new SimpleContainer(27)); }

    public ShulkerBoxMenu(int containerId, Inventory inventory, Container container) {
        super(MenuType.SHULKER_BOX, containerId);
        this.container = container;
        container.startOpen(inventory.player);
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++)
                addSlot(new Slot(container, c + r * 9, 8 + c * 18, 18 + r * 18) {
                    @Override public boolean mayPlace(ItemStack stack) {
                        // This refuses items by their registry path ending in shulker_box.
                        // Minecraft instead asks the item whether it can fit inside container
                        // items.
                        return !net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath().endsWith("shulker_box");
                    }
                });
        ChestMenu.addPlayerSlots(this, inventory, 84);
    }

    @Override public boolean stillValid(Player player) { return container.stillValid(player); }

    @Override public void removed(Player player) {
        super.removed(player);
        container.stopOpen(player);
    }

    @Override public ItemStack quickMoveStack(Player player, int index) { return ChestMenu.quickMove(this, index, 27); }
}
