/*
 * Attaches a GeckoLib armor renderer to each catalog armor item on the client. register walks the
 * catalog ids and skips any the item registry cannot resolve. For each item it registers an
 * extension that looks up the worn item's family when the game asks for a humanoid armor model.
 * The extension returns the renderer for that family, taken from a static map that creates it on
 * first use. One renderer is then reused for every piece and every wearer of that family.
 */
package br.com.lanromex.rizomamc.client.armor;

import br.com.lanromex.rizomamc.LanromexMC;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

import software.bernie.geckolib.renderer.GeoArmorRenderer;

public final class LanromexArmorClientExtensions {
    /**
     * Keyed by armor family; filled lazily from the render path, never in register.
     */
    private static final Map<String, GeoArmorRenderer> RENDERERS = new HashMap<>();

    public static void register(RegisterClientExtensionsEvent event) {
        for (ResourceLocation id : LanromexArmorCatalog.itemIds()) {
            Item item = BuiltInRegistries.ITEM.get(id);

            // The item registry hands back air for an unknown id rather than null, so the air
            // check is what catches missing items.
            if (item == null || BuiltInRegistries.ITEM.getKey(item).equals(ResourceLocation.withDefaultNamespace("air"))) {
                LanromexMC.LOG.warn("Armor item {} was not found while registering renderer", id);

                continue;
            }

            event.registerItem(new IClientItemExtensions() {
                @Override
                @SuppressWarnings({ "unchecked", "rawtypes" })
                public HumanoidModel<?> getHumanoidArmorModel(
                        LivingEntity livingEntity,
                        ItemStack stack,
                        EquipmentSlot equipmentSlot,
                        HumanoidModel<?> original) {
                    String family = LanromexArmorCatalog.family(BuiltInRegistries.ITEM.getKey(stack.getItem()));

                    // Items outside the catalog keep the vanilla armor model.
                    if (family == null) {
                        return original;
                    }

                    GeoArmorRenderer renderer = RENDERERS.computeIfAbsent(
                            family,
                            key -> new GeoArmorRenderer(new LanromexArmorModel(key)));

                    // The renderer is shared, so it must be set up with this entity, stack and
                    // slot before each return; otherwise it keeps the state of the last wearer.
                    renderer.prepForRender(livingEntity, stack, equipmentSlot, original);

                    return renderer;
                }
            }, item);
        }
    }

    private LanromexArmorClientExtensions() {
    }
}
