// Stand-in for Minecraft's AbstractContainerMenu: menu slots, the cursor stack and the click protocol.
package net.minecraft.world.inventory;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;
    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.EMPTY;
    private int dragStatus, dragType;
    private final Set<Slot> dragSlots = new LinkedHashSet<>();

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) { return slots.get(index); }
    public ItemStack getCarried() { return carried; }
    public void setCarried(ItemStack stack) { carried = stack; }
    public abstract ItemStack quickMoveStack(Player player, int index);
    public abstract boolean stillValid(Player player);
    /** In process the client reads the same menu objects, so there is nothing to send. */
    public void broadcastChanges() {}
    /**
     * Does nothing here; Minecraft's menu pushes every slot and the cursor stack to the remote
     * side.
     */
    public void sendAllDataToRemote() {}
    public boolean canDragTo(Slot slot) { return true; }
    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) { return true; }

    /** Closing: whatever is on the cursor goes back to the player's inventory. */
    public void removed(Player player) {
        // Runs for any player; Minecraft returns the cursor stack only for a server player and
        // drops it if that player has disconnected.
        if (carried.isEmpty()) return;
        if (player.isAlive()) player.getInventory().placeItemBackInInventory(carried);
        else player.drop(carried, false);
        carried = ItemStack.EMPTY;
    }

    // ---- drag ("quick craft") button encoding: header 0 start / 1 add slot / 2 end, type 0 split / 1 one each / 2 clone
    public static int getQuickcraftMask(int header, int type) { return header & 3 | (type & 3) << 2; }
    public static int getQuickcraftHeader(int mask) { return mask & 3; }
    public static int getQuickcraftType(int mask) { return mask >> 2 & 3; }

    public static boolean isValidQuickcraftType(int type, Player player) {
        return type == 0 || type == 1 || type == 2 && player.getAbilities().instabuild;
    }

    /** True when stack could be dropped onto slot: empty slot, or same item with room (counting stack when sizes matter). */
    public static boolean canItemQuickReplace(Slot slot, ItemStack stack, boolean stackSizeMatters) {
        if (slot == null || !slot.hasItem()) return true;
        return ItemStack.isSameItemSameComponents(stack, slot.getItem())
                && slot.getItem().getCount() + (stackSizeMatters ? 0 : stack.getCount()) <= stack.getMaxStackSize();
    }

    public static int getQuickCraftPlaceCount(Set<Slot> slots, int type, ItemStack stack) {
        return switch (type) {
            case 0 -> stack.getCount() / Math.max(1, slots.size());
            case 1 -> 1;
            default -> stack.getMaxStackSize();
        };
    }

    public void clicked(int slotId, int button, ClickType type, Player player) {
        if (type == ClickType.QUICK_CRAFT) drag(slotId, button, player);
        else {
            if (dragStatus != 0) resetDrag();
            click(slotId, button, type, player);
        }
    }

    private void resetDrag() {
        dragStatus = 0;
        dragSlots.clear();
    }

    private void drag(int slotId, int button, Player player) {
        int before = dragStatus, header = getQuickcraftHeader(button);
        boolean next = header == before || before == 1 && header == 2;
        if (!next || carried.isEmpty()) { resetDrag(); return; }
        if (header == 0) {
            dragType = getQuickcraftType(button);
            if (isValidQuickcraftType(dragType, player)) { dragStatus = 1; dragSlots.clear(); } else resetDrag();
        } else if (header == 1) {
            if (slotId < 0 || slotId >= slots.size()) return;
            Slot slot = slots.get(slotId);
            if (canItemQuickReplace(slot, carried, true) && slot.mayPlace(carried) && canDragTo(slot)
                    && (dragType == 2 || carried.getCount() > dragSlots.size())) dragSlots.add(slot);
        } else {
            if (dragSlots.size() == 1) {
                int single = dragSlots.iterator().next().index;
                resetDrag();
                click(single, dragType, ClickType.PICKUP, player);
                return;
            }
            ItemStack model = carried.copy();
            int left = carried.getCount();
            for (Slot slot : dragSlots) {
                if (!canItemQuickReplace(slot, carried, true) || !slot.mayPlace(carried) || !canDragTo(slot)) continue;
                if (dragType != 2 && carried.getCount() < dragSlots.size()) continue;
                int already = slot.hasItem() ? slot.getItem().getCount() : 0;
                int total = Math.min(getQuickCraftPlaceCount(dragSlots, dragType, model) + already,
                        Math.min(model.getMaxStackSize(), slot.getMaxStackSize(model)));
                left -= total - already;
                slot.setByPlayer(model.copyWithCount(total));
            }
            if (!dragSlots.isEmpty()) setCarried(model.copyWithCount(Math.max(0, left)));
            if (carried.isEmpty()) carried = ItemStack.EMPTY;
            resetDrag();
        }
    }

    private void click(int slotId, int button, ClickType type, Player player) {
        Inventory inventory = player.getInventory();
        if ((type == ClickType.PICKUP || type == ClickType.QUICK_MOVE) && (button == 0 || button == 1)) {
            if (slotId == SLOT_CLICKED_OUTSIDE) {
                if (!carried.isEmpty()) player.drop(button == 0 ? carried : carried.split(1), true);
                if (button == 0 || carried.isEmpty()) carried = ItemStack.EMPTY;
                return;
            }
            if (slotId < 0 || slotId >= slots.size()) return;
            Slot slot = slots.get(slotId);
            if (type == ClickType.QUICK_MOVE) {
                if (!slot.mayPickup(player)) return;
                for (ItemStack moved = quickMoveStack(player, slotId); !moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved); )
                    moved = quickMoveStack(player, slotId);
                return;
            }
            // Minecraft first offers the click to the items' stacked-on hooks (as bundles use) and
            // to NeoForge's stacked-on event; this stub goes straight to plain pickup and place.
            ItemStack here = slot.getItem();
            if (here.isEmpty()) {
                if (!carried.isEmpty()) carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
            } else if (slot.mayPickup(player)) {
                if (carried.isEmpty()) {
                    int n = button == 0 ? here.getCount() : (here.getCount() + 1) / 2;
                    slot.tryRemove(n, Integer.MAX_VALUE, player).ifPresent(taken -> {
                        carried = taken;
                        slot.onTake(player, taken);
                    });
                } else if (slot.mayPlace(carried)) {
                    if (ItemStack.isSameItemSameComponents(here, carried)) carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
                    else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                        ItemStack held = carried;
                        carried = here;
                        slot.setByPlayer(held);
                    }
                } else if (ItemStack.isSameItemSameComponents(here, carried)) {
                    slot.tryRemove(here.getCount(), carried.getMaxStackSize() - carried.getCount(), player).ifPresent(taken -> {
                        carried.grow(taken.getCount());
                        slot.onTake(player, taken);
                    });
                }
            }
            if (carried.isEmpty()) carried = ItemStack.EMPTY;
            slot.setChanged();
        } else if (type == ClickType.SWAP && (button >= 0 && button < 9 || button == 40) && slotId >= 0 && slotId < slots.size()) {
            Slot slot = slots.get(slotId);
            ItemStack fromInv = inventory.getItem(button), here = slot.getItem();
            if (fromInv.isEmpty() && here.isEmpty()) return;
            if (fromInv.isEmpty()) {
                if (!slot.mayPickup(player)) return;
                inventory.setItem(button, here);
                slot.setByPlayer(ItemStack.EMPTY);
                slot.onTake(player, here);
            } else if (slot.mayPlace(fromInv) && (here.isEmpty() || slot.mayPickup(player))) {
                int max = slot.getMaxStackSize(fromInv);
                if (fromInv.getCount() > max) {
                    slot.setByPlayer(fromInv.split(max));
                    if (!here.isEmpty()) {
                        slot.onTake(player, here);
                        if (!inventory.add(here)) player.drop(here, true);
                    }
                } else {
                    inventory.setItem(button, here);
                    slot.setByPlayer(fromInv);
                    if (!here.isEmpty()) slot.onTake(player, here);
                }
            }
        } else if (type == ClickType.CLONE && player.getAbilities().instabuild && carried.isEmpty() && slotId >= 0 && slotId < slots.size()) {
            ItemStack here = slots.get(slotId).getItem();
            if (!here.isEmpty()) carried = here.copyWithCount(here.getMaxStackSize());
        } else if (type == ClickType.THROW && carried.isEmpty() && slotId >= 0 && slotId < slots.size()) {
            Slot slot = slots.get(slotId);
            ItemStack thrown = slot.safeTake(button == 0 ? 1 : slot.getItem().getCount(), Integer.MAX_VALUE, player);
            if (!thrown.isEmpty()) player.drop(thrown, true);
        } else if (type == ClickType.PICKUP_ALL && slotId >= 0 && slotId < slots.size()) {
            Slot clickedSlot = slots.get(slotId);
            if (carried.isEmpty() || clickedSlot.hasItem() && clickedSlot.mayPickup(player)) return;
            // Slots are always scanned first to last; Minecraft scans last to first when button is
            // 1.
            for (int pass = 0; pass < 2; pass++) {
                for (Slot s : slots) {
                    if (carried.getCount() >= carried.getMaxStackSize()) return;
                    ItemStack it = s.getItem();
                    if (!s.hasItem() || !canItemQuickReplace(s, carried, true) || !s.mayPickup(player) || !canTakeItemForPickAll(carried, s)) continue;
                    if (pass == 0 && it.getCount() == it.getMaxStackSize()) continue;
                    ItemStack taken = s.safeTake(it.getCount(), carried.getMaxStackSize() - carried.getCount(), player);
                    carried.grow(taken.getCount());
                }
            }
        }
    }

    /** Merges stack into slots [start, end) (backwards if reverse): first onto same stacks, then into empty slots. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int k = 0; k < end - start && !stack.isEmpty(); k++) {
                Slot slot = slots.get(reverse ? end - 1 - k : start + k);
                ItemStack here = slot.getItem();
                if (pass == 0 && stack.isStackable() && !here.isEmpty() && ItemStack.isSameItemSameComponents(stack, here)) {
                    int n = Math.min(stack.getCount(), slot.getMaxStackSize(here) - here.getCount());
                    if (n > 0) {
                        stack.shrink(n);
                        here.grow(n);
                        slot.setChanged();
                        moved = true;
                    }
                } else if (pass == 1 && here.isEmpty() && slot.mayPlace(stack)) {
                    // This pass keeps filling further empty slots while the stack lasts;
                    // Minecraft's version stops after filling the first empty slot.
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                    moved = true;
                }
            }
        }
        return moved;
    }
}
