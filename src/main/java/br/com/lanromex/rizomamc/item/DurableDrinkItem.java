/*
 * A drink item driven by a JSON definition whose stack durability counts sips. If needsOpening is
 * set, the first use only marks the stack as opened and plays the open sound. Later uses start the
 * 32-tick drink animation. Finishing on the server feeds the player and applies effects, optional
 * cleansing and cooldown. It then adds one damage, and when durability runs out it yields the
 * "returns" item or nothing.
 */
package br.com.lanromex.rizomamc.item;

import com.google.gson.JsonObject;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

public class DurableDrinkItem extends Item {
    private final JsonObject definition;

    public DurableDrinkItem(Properties properties, JsonObject definition) {
        super(properties);
        // The copy means later edits to the caller's JSON do not alter this item.
        this.definition = definition.deepCopy();
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.DRINK;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 32;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (LanromexItemUtil.bool(definition, "needsOpening", false) && !LanromexItemUtil.customFlag(stack, "rizomamc_opened_drink")) {
            if (!level.isClientSide) {
                LanromexItemUtil.setCustomFlag(stack, "rizomamc_opened_drink", true);
                LanromexItemUtil.play(level, player, LanromexItemUtil.string(definition, "openSound", "soda_open"), 0.85F, 1.0F);
            }
            // This returns without startUsingItem, so opening and drinking always take separate
            // uses.
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        }
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // On the client, or for a non-player user, the stack comes back untouched; all effects run
        // only on the server.
        if (level.isClientSide || !(entity instanceof Player player)) return stack;
        player.getFoodData().eat(LanromexItemUtil.integer(definition, "nutrition", 0), LanromexItemUtil.decimal(definition, "saturation", 0.0F));
        LanromexItemUtil.applyEffects(entity, definition.getAsJsonArray("effects"));
        if (LanromexItemUtil.bool(definition, "removesNegative", false)) LanromexItemUtil.clearBalancedNegativeEffects(entity);
        int cooldown = LanromexItemUtil.integer(definition, "cooldown", 0);
        if (cooldown > 0) player.getCooldowns().addCooldown(this, cooldown);
        // Creative players still get the food, effects and cooldown, but the drink takes no
        // damage.
        if (player.getAbilities().instabuild) return stack;
        int nextDamage = stack.getDamageValue() + 1;
        // For example, with max damage 4 a fresh stack goes 0 to 1, 1 to 2 and 2 to 3. The fourth
        // drink reaches 4 and returns the "returns" item, or an empty stack when it is blank.
        if (nextDamage >= stack.getMaxDamage()) {
            String returns = LanromexItemUtil.string(definition, "returns", "");
            return returns.isBlank() ? ItemStack.EMPTY : new ItemStack(LanromexItemUtil.item(returns));
        }
        stack.setDamageValue(nextDamage);
        return stack;
    }
}
