/*
 * Subscribes on the client-only mod event bus to register the mod's eight HUD layers above the
 * vanilla ones. It also schedules WeaponConfig.syncHudSource during client setup. All layer ids
 * use the modernhud namespace and must be unique.
 */
package cc.meltavik.modernhud.client;

import cc.meltavik.modernhud.config.WeaponConfig;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;

@EventBusSubscriber(modid = "modernhud", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ClientEvents {

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("modernhud", path);
    }

    @SubscribeEvent
    public static void onRegisterLayers(RegisterGuiLayersEvent event) {
        // Each registerAboveAll call stacks its layer over everything registered before it, so
        // this order is the draw order, with the minimap frame on top.
        event.registerAboveAll(id("player_hud"), new PlayerHudOverlay());
        event.registerAboveAll(id("team_hud"), new TeamHudOverlay());
        event.registerAboveAll(id("feedback_icon"), new FeedbackIconOverlay());
        event.registerAboveAll(id("weapon_hud"), new WeaponHudOverlay());
        event.registerAboveAll(id("ammo_alert"), new AmmoAlertOverlay());
        event.registerAboveAll(id("compass"), new CompassOverlay());
        event.registerAboveAll(id("sidebar"), new SidebarOverlay());
        event.registerAboveAll(id("minimap_frame"), new MinimapFrameOverlay());
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork delays the sync until the parallel setup phase has finished and runs it on
        // the main thread.
        event.enqueueWork(WeaponConfig::syncHudSource);
    }
}
