/*
 * Builds five creative tabs, each one's title, icon and contents derived from its id. A tab's item
 * names come from the catalog's "creative" section. They are resolved against LanromexItems.ALL
 * only when the tab's display items are generated, so item registration must already have happened
 * by then.
 */
package br.com.lanromex.rizomamc.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class LanromexCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> TABS =
        DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "rizomamc");

    private static DeferredHolder<CreativeModeTab, CreativeModeTab> tab(String id, String icon) {
        return TABS.register(id, () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.rizomamc." + id))
            .icon(() -> new ItemStack((ItemLike) LanromexItems.ALL.get(icon).get()))
            .displayItems((parameters, output) -> LanromexCatalog.creative(id).forEach(name -> {
                DeferredItem<?> holder = LanromexItems.ALL.get(name);
                // Catalog names that are absent from ALL are skipped, so they do not break the
                // tab.
                if (holder != null) {
                    output.accept((ItemLike) holder.get());
                }
            }))
            .build());
    }

    /**
     * For example, FOOD has the title key "itemGroup.rizomamc.food", takes its entries from
     * creative("food") and uses big_burger as its icon.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> FOOD = tab("food", "big_burger");
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MEDICAL = tab("medical", "first_aid_kit");
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MELEE = tab("melee", "katana");
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TOOLS = tab("tools", "scrap_pickaxe");
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> ARMOR = tab("armor", "armored_chemical_chestplate");

    private LanromexCreativeTabs() {
    }
}
