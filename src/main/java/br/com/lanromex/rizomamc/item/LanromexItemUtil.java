/*
 * Static helpers that turn JSON item definitions into game behaviour: they resolve item and sound
 * ids, build FoodProperties, apply mob effects or list them in tooltips, and read or write boolean
 * flags in an item stack's custom data. The typed readers bool, integer, decimal and string return
 * a fallback when a key is absent. The effect helpers share one private lookup from an entry's
 * "id" to a registered effect, and each entry reads "duration" in ticks (default 20), "amplifier"
 * (default 0) and "chance" (default 1).
 */
package br.com.lanromex.rizomamc.item;

import br.com.lanromex.rizomamc.LanromexMC;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

public final class LanromexItemUtil {
    public static final String OPENED_DRINK = "rizomamc_opened_drink";
    public static final String FLASHLIGHT_ON = "rizomamc_flashlight_on";

    private LanromexItemUtil() {
    }

    /**
     * An id containing ':' is parsed as namespace:path; a bare id such as "flashlight" is placed
     * in the mod's own namespace through LanromexMC.id. Null or blank gives AIR without touching
     * the registry.
     */
    public static Item item(String id) {
        if (id == null || id.isBlank()) return Items.AIR;
        ResourceLocation key = id.indexOf(':') >= 0 ? ResourceLocation.parse(id) : LanromexMC.id(id);
        return BuiltInRegistries.ITEM.get(key);
    }

    /**
     * An empty stack is skipped. If the inventory cannot take the whole stack, what is left of it
     * is dropped into the world.
     */
    public static void giveOrDrop(Player player, ItemStack stack) {
        if (stack.isEmpty()) return;
        if (!player.addItem(stack)) player.drop(stack, false);
    }

    /**
     * Ids resolve as in item. The null player argument to playSound sends the sound to everyone in
     * range, including the user, at the user's block position in the PLAYERS category.
     */
    public static void play(Level level, LivingEntity user, String soundId, float volume, float pitch) {
        if (soundId == null || soundId.isBlank()) return;
        ResourceLocation key = soundId.indexOf(':') >= 0 ? ResourceLocation.parse(soundId) : LanromexMC.id(soundId);
        SoundEvent sound = BuiltInRegistries.SOUND_EVENT.get(key);
        if (sound != null) level.playSound(null, user.blockPosition(), sound, SoundSource.PLAYERS, volume, pitch);
    }

    /**
     * Accepts either a full definition holding a nested "food" object or the food object itself.
     * For example, nutrition 4 with one effect entry of chance 0.5 and duration 200 gives 4
     * nutrition and a 50% chance of that effect for 200 ticks. Entries whose id is not registered
     * are skipped.
     */
    public static FoodProperties food(JsonObject definition) {
        JsonObject food = definition.has("food") ? definition.getAsJsonObject("food") : definition;
        FoodProperties.Builder builder = new FoodProperties.Builder()
                .nutrition(integer(food, "nutrition", 0))
                .saturationModifier(decimal(food, "saturation", 0f));
        if (bool(food, "always", false)) builder.alwaysEdible();
        JsonArray effects = food.getAsJsonArray("effects");
        if (effects != null) {
            for (JsonElement element : effects) {
                JsonObject effectJson = element.getAsJsonObject();
                Holder<MobEffect> effect = effect(effectJson);
                if (effect == null) continue;
                int duration = integer(effectJson, "duration", 20);
                int amplifier = integer(effectJson, "amplifier", 0);
                float chance = decimal(effectJson, "chance", 1f);
                // The supplier builds a fresh MobEffectInstance on each call from the values
                // captured in this iteration.
                builder.effect(() -> new MobEffectInstance(effect, duration, amplifier), chance);
            }
        }
        return builder.build();
    }

    public static void applyEffects(LivingEntity entity, JsonArray effects) {
        if (effects == null) return;
        for (JsonElement element : effects) {
            JsonObject effectJson = element.getAsJsonObject();
            // A random number is drawn only when chance is below 1. With chance 0.25, a roll of
            // 0.6 skips the entry and a roll of 0.1 applies it.
            if (decimal(effectJson, "chance", 1f) < 1f
                    && entity.getRandom().nextFloat() > decimal(effectJson, "chance", 1f)) continue;
            Holder<MobEffect> effect = effect(effectJson);
            if (effect != null)
                entity.addEffect(new MobEffectInstance(effect, integer(effectJson, "duration", 20),
                        integer(effectJson, "amplifier", 0)));
        }
    }

    /**
     * An id without a namespace is parsed into the minecraft namespace. An unregistered id does
     * nothing.
     */
    public static void clearEffect(LivingEntity entity, String effectId) {
        BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.parse(effectId))
                .ifPresent(entity::removeEffect);
    }

    public static void clearBalancedNegativeEffects(LivingEntity entity) {
        clearEffect(entity, "minecraft:poison");
        clearEffect(entity, "minecraft:hunger");
        clearEffect(entity, "minecraft:nausea");
        clearEffect(entity, "minecraft:weakness");
    }

    /**
     * Reads from a copy of the tag. A stack with no custom data, or without the key, gives false.
     */
    public static boolean customFlag(ItemStack stack, String key) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getBoolean(key);
    }

    public static void setCustomFlag(ItemStack stack, String key, boolean value) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putBoolean(key, value));
    }

    /**
     * "effects" is looked up at top level first, then inside "food". The grey header is added only
     * if there are effects, removePoison is true or a "heal" key exists.
     */
    public static void appendEffectTooltip(JsonObject root, List<Component> tooltip) {
        JsonArray effects = root.getAsJsonArray("effects");
        if (effects == null && root.has("food")) effects = root.getAsJsonObject("food").getAsJsonArray("effects");
        if (effects == null && !bool(root, "removePoison", false) && !root.has("heal")) return;
        tooltip.add(Component.translatable("tooltip.rizomamc.effects").withColor(0xaaaaaa));
        if (effects != null) {
            for (JsonElement element : effects) {
                JsonObject effectJson = element.getAsJsonObject();
                Holder<MobEffect> effect = effect(effectJson);
                if (effect == null) continue;
                int ticks = integer(effectJson, "duration", 20);
                // Integer division drops partial seconds: 1300 ticks give 65 s, shown as "01:05",
                // and 30 ticks show as "00:01".
                int seconds = ticks / 20;
                String time = String.format("%02d:%02d", seconds / 60, seconds % 60);
                Component name = Component.translatable(effect.value().getDescriptionId());
                int amplifier = integer(effectJson, "amplifier", 0);
                tooltip.add(Component.literal("▪ ").append(name)
                        .append(amplifier > 0 ? " " + roman(amplifier + 1) : "")
                        .append(" (" + time + ")").withColor(0x6e8bff));
            }
        }
        if (bool(root, "removePoison", false))
            tooltip.add(Component.literal("▪ ").append(Component.translatable("tooltip.rizomamc.cures_poison"))
                    .withColor(0x43e05a));
        if (root.has("heal")) {
            // "heal" is halved and rounded half up, so 5 gives 3 and 4 gives 2.
            int hearts = Math.round(root.get("heal").getAsFloat() / 2f);
            tooltip.add(Component.literal("▪ ")
                    .append(Component.translatable("tooltip.rizomamc.heals", hearts)).withColor(0x43e05a));
        }
    }

    /**
     * Returns null for an unregistered id, which each caller treats as "skip this entry".
     */
    private static Holder<MobEffect> effect(JsonObject effect) {
        return BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.parse(effect.get("id").getAsString()))
                .orElse(null);
    }

    public static boolean bool(JsonObject object, String key, boolean fallback) {
        return object.has(key) ? object.get(key).getAsBoolean() : fallback;
    }

    public static int integer(JsonObject object, String key, int fallback) {
        return object.has(key) ? object.get(key).getAsInt() : fallback;
    }

    public static float decimal(JsonObject object, String key, float fallback) {
        return object.has(key) ? object.get(key).getAsFloat() : fallback;
    }

    public static String string(JsonObject object, String key, String fallback) {
        return object.has(key) ? object.get(key).getAsString() : fallback;
    }

    /**
     * value is the displayed level, amplifier + 1. Levels 2 to 5 become Roman numerals and any
     * other level is printed as digits, so 6 gives "6".
     */
    private static String roman(int value) {
        return switch (value) {
        case 2 -> "II";
        case 3 -> "III";
        case 4 -> "IV";
        case 5 -> "V";
        default -> Integer.toString(value);
        };
    }
}
