package br.com.lanromex.rizomamc;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import host.Host;
import host.Jogo;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.*;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Rizomamc's items, used by the local player's right click (the client's use key). */
class ItemUseTest {
    private static final Host host = Jogo.host();
    private static final ServerPlayer dev = Jogo.dev();

    static Item item(String id) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("rizomamc", id));
    }

    static ItemStack stack(String id, int count) {
        return new ItemStack(item(id), count);
    }

    /** One right click of the local player (the use key), then one tick. */
    static void use() {
        // The click queues a use-key press for the client, and the tick processes it.
        KeyMapping.click(Minecraft.getInstance().options.keyUse.getKey());
        host.tick(1);
    }

    /** A right click held until the started use (eating, drinking) is over. */
    static void useAndFinish() {
        use();
        // Allows at most 200 ticks, and fails if the use has still not ended.
        for (int i = 0; i < 200 && dev.isUsingItem(); i++) host.tick(1);
        assertFalse(dev.isUsingItem());
    }

    static void hold(ItemStack main, ItemStack off) {
        // Clearing the inventory first lets count() see only what the following use produces.
        dev.getInventory().clearContent();
        dev.setItemInHand(InteractionHand.MAIN_HAND, main);
        dev.setItemInHand(InteractionHand.OFF_HAND, off);
        host.tick(1);
    }

    static int count(String id) {
        int n = 0;
        for (int i = 0; i < dev.getInventory().getContainerSize(); i++)
            if (dev.getInventory().getItem(i).is(item(id))) n += dev.getInventory().getItem(i).getCount();
        return n;
    }

    static boolean sounded(String sound, Runnable action) {
        // Only sounds played by the action are counted; the trailing space keeps an id from
        // matching a longer id that starts with it.
        dev.level().events.clear();
        action.run();
        return dev.level().events.stream().anyMatch(e -> e.startsWith("sound " + sound + " "));
    }

    @BeforeEach
    void survivalLookingUp() {
        dev.setGameMode(GameType.SURVIVAL);
        dev.teleportTo(0.5, 64, 0.5);
        dev.setXRot(-90);
        dev.removeAllEffects();
        // The 100 ticks let earlier items' cooldowns and uses run out before each test.
        host.tick(100); // cooldowns of earlier uses run out
    }

    @Test
    void aCanOpensOnlyWithACanOpener() {
        hold(stack("canned_beans", 2), ItemStack.EMPTY);
        dev.messages.clear();
        use();
        // Without an opener the player gets only an action-bar message, and the stack is left
        // untouched.
        assertEquals(List.of("actionbar: message.rizomamc.requires_can_opener"), dev.messages);
        assertEquals(2, dev.getMainHandItem().getCount());
        assertEquals(0, count("canned_beans_open"));

        hold(stack("canned_beans", 1), stack("can_opener", 1));
        assertTrue(sounded("rizomamc:bottle_open", ItemUseTest::use));
        assertTrue(dev.getMainHandItem().is(item("canned_beans_open")));
        // Each opening costs the opener one point of damage.
        assertEquals(1, dev.getOffhandItem().getDamageValue());

        ItemStack opener = stack("can_opener", 1);
        // One point short of maximum damage, so this opening breaks the opener.
        opener.setDamageValue(opener.getMaxDamage() - 1);
        hold(stack("canned_beans", 3), opener);
        use();
        // Only one can of the three is opened; the opened can goes elsewhere in the inventory.
        assertEquals(2, dev.getMainHandItem().getCount());
        assertEquals(1, count("canned_beans_open"));
        assertTrue(dev.getOffhandItem().isEmpty(), "the opener breaks at its maximum damage");

        dev.setGameMode(GameType.CREATIVE);
        hold(stack("canned_beans", 1), stack("can_opener", 1));
        use();
        // In creative the can is not opened at all and the opener takes no damage.
        assertTrue(dev.getMainHandItem().is(item("canned_beans")), "creative keeps the can");
        assertEquals(1, count("canned_beans_open"));
        assertEquals(0, dev.getOffhandItem().getDamageValue());
    }

    @Test
    void eatingDrinkingAndMedicalItemsApplyTheirDefinition() {
        // an opened can: food, and the tin can back
        hold(stack("canned_beans_open", 2), ItemStack.EMPTY);
        // Food goes from 10 to 16, so an opened can of beans gives 6 nutrition.
        dev.getFoodData().setFoodLevel(10);
        useAndFinish();
        assertEquals(16, dev.getFoodData().getFoodLevel());
        assertEquals(1, count("canned_beans_open"));
        assertEquals(1, count("tin_can"));

        // medical at full hunger: heal, cooldown; start sound and effects
        dev.getFoodData().setFoodLevel(20);
        // Hunger is full, so the use only goes through because medical items can always be eaten.
        dev.getFoodData().setSaturation(0);
        dev.setHealth(4);
        hold(stack("first_aid_spray", 2), ItemStack.EMPTY);
        useAndFinish();
        assertEquals(10, dev.getHealth(), 0.01);
        assertEquals(1, count("first_aid_spray"));
        assertTrue(dev.getCooldowns().isOnCooldown(item("first_aid_spray")));
        // While the item is on cooldown the click starts no use.
        use();
        assertFalse(dev.isUsingItem(), "no use during the cooldown");
        // another mod's bleeding (Survivor's Arsenal core), cleared by removesBleeding
        var bleeding = Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, ResourceLocation.parse("sa_core:bleeding"), new MobEffect(MobEffectCategory.HARMFUL, 0x8a0303) {});
        dev.addEffect(new MobEffectInstance(bleeding, 600));
        hold(stack("first_aid_kit", 1), ItemStack.EMPTY);
        assertTrue(sounded("rizomamc:bottle_open", ItemUseTest::useAndFinish));
        assertFalse(dev.hasEffect(bleeding));
        MobEffectInstance regeneration = dev.getEffect(MobEffects.REGENERATION);
        assertNotNull(regeneration);
        // Amplifier 1 is Regeneration II, as the tooltip below shows.
        assertEquals(1, regeneration.getAmplifier());

        // cures: removesNegative clears poison, hunger, nausea and weakness; removePoison clears poison
        for (var effect : List.of(MobEffects.POISON, MobEffects.HUNGER, MobEffects.CONFUSION, MobEffects.WEAKNESS, MobEffects.MOVEMENT_SPEED))
            dev.addEffect(new MobEffectInstance(effect, 600));
        hold(stack("medkit", 1), ItemStack.EMPTY);
        useAndFinish();
        // Speed is a beneficial effect, so the cure leaves it in place.
        assertTrue(dev.hasEffect(MobEffects.MOVEMENT_SPEED));
        for (var negative : List.of(MobEffects.POISON, MobEffects.HUNGER, MobEffects.CONFUSION, MobEffects.WEAKNESS)) assertFalse(dev.hasEffect(negative));
        dev.addEffect(new MobEffectInstance(MobEffects.POISON, 600));
        hold(stack("painkiller", 1), ItemStack.EMPTY);
        useAndFinish();
        assertFalse(dev.hasEffect(MobEffects.POISON));
        assertTrue(dev.hasEffect(MobEffects.DAMAGE_RESISTANCE));

        // creative: no cooldown, no returned item, nothing used up
        dev.setGameMode(GameType.CREATIVE);
        hold(stack("canned_beans_open", 1), ItemStack.EMPTY);
        useAndFinish();
        // In creative no tin can comes back and the can is not used up.
        assertEquals(0, count("tin_can"));
        assertEquals(1, count("canned_beans_open"));
        hold(stack("first_aid_spray", 1), ItemStack.EMPTY);
        useAndFinish();
        assertFalse(dev.getCooldowns().isOnCooldown(item("first_aid_spray")));
    }

    @Test
    void theMedicalTooltipListsEffectsCuresAndHeal() {
        // Lines are compared as rendered strings; the third line of the first aid kit is the
        // effect line whose colour is checked below.
        assertEquals(List.of("item.rizomamc.first_aid_kit", "tooltip.rizomamc.effects", "▪ effect.minecraft.regeneration II (00:10)",
                "▪ tooltip.rizomamc.heals[5]"), tooltip("first_aid_kit"));
        assertEquals(List.of("item.rizomamc.painkiller", "tooltip.rizomamc.effects", "▪ effect.minecraft.resistance (00:30)",
                "▪ tooltip.rizomamc.cures_poison"), tooltip("painkiller"));
        assertEquals(List.of("item.rizomamc.big_burger"), tooltip("big_burger"), "no medical tooltip on food");
        Component effect = stack("first_aid_kit", 1).getTooltipLines(Item.TooltipContext.EMPTY, dev, TooltipFlag.NORMAL).get(2);
        assertEquals(0x6e8bff, effect.getStyle().getColor().getValue());
    }

    static List<String> tooltip(String id) {
        return stack(id, 1).getTooltipLines(Item.TooltipContext.EMPTY, dev, TooltipFlag.NORMAL).stream().map(Component::getString).toList();
    }

    @Test
    void aDurableDrinkOpensFirstThenCostsOneUsePerDrink() {
        hold(stack("bottle_of_water", 1), ItemStack.EMPTY);
        dev.getFoodData().setFoodLevel(10);
        // The first click only opens the bottle: it plays the sound, sets the opened flag in the
        // custom data and starts no drinking.
        assertTrue(sounded("rizomamc:bottle_open", ItemUseTest::use));
        assertFalse(dev.isUsingItem(), "the first use only opens it");
        assertTrue(dev.getMainHandItem().get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag().getBoolean("rizomamc_opened_drink"));
        // Each of the first three drinks adds one damage point; the fourth use, the default of 4
        // uses, gives back the empty bottle.
        for (int drink = 1; drink <= 3; drink++) {
            useAndFinish();
            assertEquals(drink, dev.getMainHandItem().getDamageValue());
        }
        useAndFinish();
        assertTrue(dev.getMainHandItem().is(item("water_bottle_empty")), "the last use returns the empty bottle");

        hold(stack("milk_gallon", 1), ItemStack.EMPTY);
        dev.addEffect(new MobEffectInstance(MobEffects.POISON, 600));
        useAndFinish();
        // The food level builds up from the 10 set above, through the water drinks and then the
        // milk.
        assertEquals(12, dev.getFoodData().getFoodLevel());
        assertFalse(dev.hasEffect(MobEffects.POISON));
        assertEquals(1, dev.getMainHandItem().getDamageValue());
    }

    @Test
    void aContainerHandsOutItsOutputUntilEmpty() {
        hold(stack("pill_bottle", 1), ItemStack.EMPTY);
        // Each click hands out one painkiller; after the eighth click, the pill bottle's 8 uses,
        // the bottle is gone.
        for (int i = 1; i <= 8; i++) {
            use();
            assertEquals(i, count("painkiller"));
        }
        assertEquals(0, count("pill_bottle"));
        hold(stack("barbecue_chips_bag", 1), ItemStack.EMPTY);
        use();
        assertEquals(1, count("chips"));
        // One dispensed item costs the bag one damage point.
        assertEquals(1, dev.getMainHandItem().getDamageValue());
    }

    @Test
    void anEnabledFlashlightKeepsALightAheadOfItsHolder() {
        dev.setXRot(0);
        dev.setYRot(0); // looking south (+z)
        hold(stack("flashlight", 1), ItemStack.EMPTY);
        host.tick(8);
        assertEquals(0, lights(dev, 0));
        use();
        host.tick(4);
        // The light sits in the row at eye level (y 65), four blocks ahead of a player standing at
        // z 0.5.
        BlockPos first = new BlockPos(0, 65, 4);
        assertTrue(dev.level().getBlockState(first).is(Blocks.LIGHT));
        assertEquals(15, dev.level().getBlockState(first).getValue(LightBlock.LEVEL));
        dev.teleportTo(6.5, 64, 0.5);
        host.tick(4);
        // Moving the holder removes the old light, so there is only ever one light per holder.
        assertTrue(dev.level().getBlockState(first).isAir());
        assertTrue(dev.level().getBlockState(new BlockPos(6, 65, 4)).is(Blocks.LIGHT));
        assertEquals(1, lights(dev, 0));

        // Changing slots removes the light; going back to the still-enabled flashlight brings it
        // back.
        Minecraft.getInstance().selectHotbarSlot(1); // letting go
        host.tick(4);
        assertEquals(0, lights(dev, 0));
        Minecraft.getInstance().selectHotbarSlot(0);
        host.tick(4);
        assertEquals(1, lights(dev, 0));
        use(); // off
        host.tick(4);
        assertEquals(0, lights(dev, 0));

        // another player's light goes when they log out, or die
        for (boolean logout : new boolean[] {true, false}) {
            ServerPlayer other = host.login(logout ? "Saindo" : "Morrendo");
            other.teleportTo(30.5, 64, 0.5);
            ItemStack light = stack("flashlight", 1);
            other.setItemInHand(InteractionHand.MAIN_HAND, light);
            // The other player has no client, so the use goes straight through its server game
            // mode.
            other.gameMode.useItem(other, other.level(), light, InteractionHand.MAIN_HAND);
            host.tick(4);
            assertEquals(1, lights(other, 30));
            if (logout) host.server.getPlayerList().remove(other);
            else other.kill();
            host.tick(4);
            assertEquals(0, lights(other, 30));
        }
    }

    /** Light blocks within 8 blocks of (x, 65, 0). */
    static int lights(ServerPlayer player, int x) {
        int n = 0;
        for (BlockPos p : BlockPos.betweenClosed(new BlockPos(x - 8, 60, -8), new BlockPos(x + 8, 70, 8))) if (player.serverLevel().getBlockState(p).is(Blocks.LIGHT)) n++;
        return n;
    }
}
