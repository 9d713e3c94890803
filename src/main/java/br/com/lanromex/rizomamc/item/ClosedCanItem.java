/*
 * A sealed item that becomes another item, named by id at construction, when used while a can
 * opener is held in either hand. Without an opener the use fails and an action-bar message is
 * shown. On the server it then plays an opening sound, hands over the opened item and wears the
 * opener by one point, except in creative mode.
 */
package br.com.lanromex.rizomamc.item;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ClosedCanItem extends Item {
    private final String openedItem;

    public ClosedCanItem(Properties properties, String openedItem) {
        super(properties);
        this.openedItem = openedItem;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack can = player.getItemInHand(hand);
        ItemStack opener = findOpener(player);
        if (opener.isEmpty()) {
            if (!level.isClientSide) player.displayClientMessage(Component.translatable("message.rizomamc.requires_can_opener"), true);
            return InteractionResultHolder.fail(can);
        }
        if (!level.isClientSide) {
            ItemStack opened = new ItemStack(LanromexItemUtil.item(openedItem));
            LanromexItemUtil.play(level, player, "rizomamc:bottle_open", 0.85F, 1.0F);
            // Creative players keep the can and just receive the opened item. A single can is
            // replaced in the hand. From a larger stack, one is removed and the opened item is
            // given or dropped.
            if (player.getAbilities().instabuild) LanromexItemUtil.giveOrDrop(player, opened);
            else if (can.getCount() == 1) player.setItemInHand(hand, opened);
            else {
                can.shrink(1);
                LanromexItemUtil.giveOrDrop(player, opened);
            }
            if (!player.getAbilities().instabuild) {
                int next = opener.getDamageValue() + 1;
                // For example, an opener with max damage 10 at damage 9 reaches 10 and is removed
                // instead of being set to full damage.
                if (next >= opener.getMaxDamage()) opener.shrink(1);
                else opener.setDamageValue(next);
            }
        }
        // The hand is read again because its stack may have been swapped for the opened item.
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
    }

    private ItemStack findOpener(Player player) {
        Item openerItem = LanromexItemUtil.item("can_opener");
        // The main hand is checked first, so when both hands hold openers the main-hand one wears.
        if (player.getMainHandItem().is(openerItem)) return player.getMainHandItem();
        if (player.getOffhandItem().is(openerItem)) return player.getOffhandItem();
        return ItemStack.EMPTY;
    }
}
