/*
 * A consumable configured by a JSON definition and built on vanilla food handling. The constructor
 * turns the definition into food properties, and vanilla finishing does the eating. On top of
 * that, use plays an optional start sound. Finishing on the server adds cleansing, healing, a
 * finish sound, a cooldown and a returned container. Medical items get always=true in their food
 * definition, a default 60-tick cooldown and an effect tooltip.
 */
package br.com.lanromex.rizomamc.item;

import com.google.gson.JsonObject;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

public class LanromexConsumableItem extends Item {
    private final JsonObject definition;
    private final UseAnim animation;
    /**
     * This is the use length in ticks, taken from the definition's duration, or 32 when absent.
     */
    private final int duration;
    private final boolean medicalTooltip;

    public LanromexConsumableItem(Properties properties, JsonObject definition, UseAnim animation, boolean medicalTooltip) {
        // Food properties must exist before this instance does, so a static helper builds them
        // from its own copy of the definition.
        super(properties.food(LanromexItemUtil.food(foodDefinition(definition, medicalTooltip))));
        this.definition = definition.deepCopy();
        this.animation = animation;
        this.duration = LanromexItemUtil.integer(definition, "duration", 32);
        this.medicalTooltip = medicalTooltip;
    }

    private static JsonObject foodDefinition(JsonObject definition, boolean medical) {
        JsonObject copy = definition.deepCopy();
        // The nested food object gets always=true when present, otherwise the top level does; only
        // the deep copy is edited.
        if (medical) (copy.has("food") ? copy.getAsJsonObject("food") : copy).addProperty("always", true);
        return copy;
    }

    @Override public UseAnim getUseAnimation(ItemStack stack) { return animation; }
    @Override public int getUseDuration(ItemStack stack, LivingEntity entity) { return duration; }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // startSound takes precedence, openSound is the fallback, and an empty result plays
        // nothing.
        String sound = LanromexItemUtil.string(definition, "startSound", LanromexItemUtil.string(definition, "openSound", ""));
        if (!level.isClientSide && !sound.isBlank()) LanromexItemUtil.play(level, player, sound, 0.8F, 1.0F);
        return super.use(level, player, hand);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // This is captured once and used below to skip the cooldown and the returned item for
        // creative players.
        boolean creative = entity instanceof Player player && player.getAbilities().instabuild;
        ItemStack result = super.finishUsingItem(stack, level, entity);
        // On the client, or for a non-player entity, only the vanilla result is returned.
        if (level.isClientSide || !(entity instanceof Player player)) return result;
        if (LanromexItemUtil.bool(definition, "removesNegative", false)) LanromexItemUtil.clearBalancedNegativeEffects(entity);
        if (LanromexItemUtil.bool(definition, "removePoison", false)) LanromexItemUtil.clearEffect(entity, "minecraft:poison");
        // Bleeding is cleared under three effect ids, one per namespace that may define it.
        if (LanromexItemUtil.bool(definition, "removesBleeding", false)) {
            LanromexItemUtil.clearEffect(entity, "rizomamc:bleeding");
            LanromexItemUtil.clearEffect(entity, "survivorsarsenal:bleeding");
            LanromexItemUtil.clearEffect(entity, "sa_core:bleeding");
        }
        // heal is a raw health amount, so 4 restores up to two hearts.
        if (definition.has("heal")) entity.heal(definition.get("heal").getAsFloat());
        String finishSound = LanromexItemUtil.string(definition, "finishSound", "");
        if (!finishSound.isBlank()) LanromexItemUtil.play(level, entity, finishSound, 0.8F, 1.0F);
        // A cooldown in the definition overrides the default; medical items default to 60 ticks,
        // others to none.
        int cooldown = LanromexItemUtil.integer(definition, "cooldown", medicalTooltip ? 60 : 0);
        if (!creative && cooldown > 0) player.getCooldowns().addCooldown(this, cooldown);
        String returns = LanromexItemUtil.string(definition, "returns", "");
        // The container is given or dropped in addition to the vanilla result rather than
        // replacing it.
        if (!creative && !returns.isBlank()) LanromexItemUtil.giveOrDrop(player, new ItemStack(LanromexItemUtil.item(returns)));
        return result;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        // Only medical items list the definition's effects in their tooltip.
        if (medicalTooltip) LanromexItemUtil.appendEffectTooltip(definition, tooltip);
    }
}
