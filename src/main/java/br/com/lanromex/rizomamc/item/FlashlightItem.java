package br.com.lanromex.rizomamc.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A flashlight switched on and off by use; the state is kept in the stack's custom data.
 * While an enabled one is held, {@link br.com.lanromex.rizomamc.FlashlightLights} lights the way.
 */
public class FlashlightItem extends Item {
    public FlashlightItem(Properties properties) {
        super(properties);
    }

    public static boolean isEnabled(ItemStack stack) {
        return LanromexItemUtil.customFlag(stack, LanromexItemUtil.FLASHLIGHT_ON);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide) LanromexItemUtil.setCustomFlag(stack, LanromexItemUtil.FLASHLIGHT_ON, !isEnabled(stack));
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }
}
