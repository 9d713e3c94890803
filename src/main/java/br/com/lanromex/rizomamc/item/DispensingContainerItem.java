package br.com.lanromex.rizomamc.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A container (food or pills) that hands out {@code samples} of its {@code output} item per use
 * and costs one use of durability until it is empty.
 */
public class DispensingContainerItem extends Item {
    private final String output;
    private final int samples;

    public DispensingContainerItem(Properties properties, String output, int samples) {
        super(properties);
        this.output = output;
        this.samples = samples;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        Item item = LanromexItemUtil.item(output);
        if (item == net.minecraft.world.item.Items.AIR) return InteractionResultHolder.fail(stack);
        if (!level.isClientSide) {
            LanromexItemUtil.giveOrDrop(player, new ItemStack(item, samples));
            int next = stack.getDamageValue() + 1;
            if (next >= stack.getMaxDamage()) stack.shrink(1);
            else stack.setDamageValue(next);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }
}
