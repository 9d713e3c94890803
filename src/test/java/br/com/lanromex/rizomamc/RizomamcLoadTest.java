package br.com.lanromex.rizomamc;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.lanromex.rizomamc.item.ClosedCanItem;
import br.com.lanromex.rizomamc.item.DispensingContainerItem;
import br.com.lanromex.rizomamc.item.FlashlightItem;
import br.com.lanromex.rizomamc.item.LanromexConsumableItem;
import host.Jogo;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class RizomamcLoadTest {
    private static Item item(String id) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("rizomamc", id));
    }

    @Test
    void catalogEntriesBecomeItemsOfTheirGroupsClasses() {
        Jogo.host();
        assertInstanceOf(ClosedCanItem.class, item("canned_beans"));
        assertInstanceOf(LanromexConsumableItem.class, item("canned_beans_open"));
        assertTrue(new ItemStack(item("can_opener")).getMaxDamage() > 0);
        assertInstanceOf(FlashlightItem.class, item("flashlight"));
        assertInstanceOf(DispensingContainerItem.class, item("barbecue_chips_bag"));
    }
}
