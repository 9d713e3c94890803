package br.com.lanromex.rizomamc.client;

import br.com.lanromex.rizomamc.LanromexMC;
import br.com.lanromex.rizomamc.client.airdrop.LanromexAirDropRenderer;
import br.com.lanromex.rizomamc.client.armor.LanromexArmorClientExtensions;
import br.com.lanromex.rizomamc.client.melee.ChainsawGeoModel;
import br.com.lanromex.rizomamc.client.melee.GenericGeoItemModel;
import br.com.lanromex.rizomamc.registry.LanromexEntities;
import br.com.lanromex.rizomamc.registry.LanromexItems;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

/**
 * Client-only registrations.
 */
public final class LanromexClientEvents {

    /**
     * Mod-bus registrations that happen only on the client distribution.
     */
    @EventBusSubscriber(modid = LanromexMC.MOD_ID, value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class ModBus {
        @SubscribeEvent
        public static void registerExtensions(RegisterClientExtensionsEvent event) {
            LanromexArmorClientExtensions.register(event);
            // Each chainsaw id gets a model built from its own id, unlike the shared generic model
            // below.
            registerChainsaw(event, "chainsaw");
            registerChainsaw(event, "chainsaw_sword");
            // Reusable GeckoLib geo+animation renderer for each of these items.
            for (String id : new String[] {"sledgehammer", "aluminum_baseball_bat", "pipe_wrench",
                    "baseball_bat", "pipe",
                    "boxing_gloves",
                    "manhole_shield", "police_shield", "scrap_shield", "stop_sign_shield", "trash_lid_shield"}) {
                registerGenericGeoItem(event, id);
            }
        }

        @SubscribeEvent
        public static void clientSetup(FMLClientSetupEvent event) {
            // Item property registration is deferred to the main thread because setup events may
            // run in parallel.
            event.enqueueWork(() -> {
                // "using" item-predicate: 1 while the holder is using this stack, otherwise 0.
                registerUsingPredicate("first_aid_kit");
                registerUsingPredicate("first_aid_spray");
            });
        }

        @SubscribeEvent
        public static void registerEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
            event.registerEntityRenderer(LanromexEntities.AIR_DROP.get(), LanromexAirDropRenderer::new);
        }

        private static void registerUsingPredicate(String id) {
            net.neoforged.neoforge.registries.DeferredItem<?> item = LanromexItems.ALL.get(id);
            // Ids that are not in LanromexItems.ALL are skipped without error.
            if (item == null) return;
            net.minecraft.client.renderer.item.ItemProperties.register(item.get(),
                net.minecraft.resources.ResourceLocation.withDefaultNamespace("using"),
                (stack, level, entity, seed) -> (entity != null && entity.isUsingItem() && entity.getUseItem() == stack) ? 1.0f : 0.0f);
        }

        private static void registerChainsaw(RegisterClientExtensionsEvent event, String familyId) {
            event.registerItem(new IClientItemExtensions() {
                private net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer renderer;
                @Override
                public net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer getCustomRenderer() {
                    // The renderer is built lazily on first request and then reused for that item.
                    if (renderer == null) {
                        renderer = new software.bernie.geckolib.renderer.GeoItemRenderer<>(new ChainsawGeoModel(familyId));
                    }
                    return renderer;
                }
            }, LanromexItems.ALL.get(familyId).get());
        }

        private static void registerGenericGeoItem(RegisterClientExtensionsEvent event, String id) {
            net.neoforged.neoforge.registries.DeferredItem<?> item = LanromexItems.ALL.get(id);
            // Ids that are not registered are skipped instead of failing the whole loop.
            if (item == null) return;
            event.registerItem(new IClientItemExtensions() {
                private net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer renderer;
                @Override
                public net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer getCustomRenderer() {
                    if (renderer == null) {
                        renderer = new software.bernie.geckolib.renderer.GeoItemRenderer<>(new GenericGeoItemModel<>());
                    }
                    return renderer;
                }
            }, item.get());
        }
    }

    /**
     * Game-bus render hooks that run on the client only.
     */
    @EventBusSubscriber(modid = LanromexMC.MOD_ID, value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
    public static final class GameBus {
        /**
         * The Pre and Post handlers are paired around each living entity's render, so the
         * visibility change made before rendering can be reverted after it.
         */
        @SubscribeEvent public static void beforeLiving(RenderLivingEvent.Pre<?, ?> event) { br.com.lanromex.rizomamc.client.armor.LanromexArmorVisibility.onRenderLivingPre(event); }
        @SubscribeEvent public static void afterLiving(RenderLivingEvent.Post<?, ?> event) { br.com.lanromex.rizomamc.client.armor.LanromexArmorVisibility.onRenderLivingPost(event); }

    }

    private LanromexClientEvents() {}
}
