// Stand-in for Minecraft's InventoryMenu: the player's own menu (0 result, 1-4 craft grid without recipes, 5-8 armour head..feet, 9-35 main, 36-44 hotbar, 45 offhand).
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    public static final int ARMOR_SLOT_START = 5, INV_SLOT_START = 9, USE_ROW_SLOT_START = 36,
            SHIELD_SLOT = 45;
    private static final EquipmentSlot[] ARMOR = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
    public final boolean active;
    private final Player owner;

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, 0);
        this.active = active;
        this.owner = owner;
        SimpleContainer craft = new SimpleContainer(5);
        // This result slot only refuses items. There is no crafting here, so filling slots 1 to 4
        // never makes an output, unlike Minecraft, whose player menu has a working 2x2 recipe
        // grid.
        addSlot(new Slot(craft, 0, 154, 28) {
            @Override public boolean mayPlace(ItemStack stack) { return false; }
        });
        for (int i = 0; i < 4; i++) addSlot(new Slot(craft, 1 + i, 98 + i % 2 * 18, 18 + i / 2 * 18));
        for (int i = 0; i < 4; i++) {
            EquipmentSlot slot = ARMOR[i];
            addSlot(new Slot(inventory, 39 - i, 8, 8 + i * 18) {
                @Override public int getMaxStackSize() { return 1; }
                // This only accepts an ArmorItem for this slot. Minecraft accepts any item whose
                // equipment slot matches, such as a carved pumpkin or a head in the head slot. It
                // also blocks taking off gear with the curse of binding outside creative, and this
                // stub has no such check.
                @Override public boolean mayPlace(ItemStack stack) { return armorSlot(stack) == slot; }
            });
        }
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col + (row + 1) * 9, 8 + col * 18, 84 + row * 18));
        for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col, 8 + col * 18, 142));
        addSlot(new Slot(inventory, 40, 77, 62));
    }

    private static EquipmentSlot armorSlot(ItemStack stack) { return stack.getItem() instanceof ArmorItem a ? a.getEquipmentSlot() : null; }

    @Override public boolean stillValid(Player player) { return true; }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem(), before = stack.copy();
        EquipmentSlot armor = armorSlot(stack);
        int armorIndex = armor == null ? -1 : ARMOR_SLOT_START + 3 - armor.getIndex();
        boolean moved;
        if (index < INV_SLOT_START) moved = moveItemStackTo(stack, INV_SLOT_START, SHIELD_SLOT, false);
        else if (armorIndex >= 0 && !slots.get(armorIndex).hasItem()) moved = moveItemStackTo(stack, armorIndex, armorIndex + 1, false);
        else if (index < USE_ROW_SLOT_START) moved = moveItemStackTo(stack, USE_ROW_SLOT_START, SHIELD_SLOT, false);
        else if (index < SHIELD_SLOT) moved = moveItemStackTo(stack, INV_SLOT_START, USE_ROW_SLOT_START, false);
        else moved = moveItemStackTo(stack, INV_SLOT_START, SHIELD_SLOT, false);
        if (!moved) return ItemStack.EMPTY;
        slot.setByPlayer(stack.isEmpty() ? ItemStack.EMPTY : stack);
        if (stack.getCount() == before.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, stack);
        return before;
    }
}
