/*
 * Adds two client key mappings that start unbound, registers them on the mod event bus, and polls
 * them once per client tick on the game event bus. One key opens the HUD editor screen and the
 * other cycles the weapon HUD source.
 */
package cc.meltavik.modernhud.client;

import cc.meltavik.modernhud.client.compat.TaczCompat;
import cc.meltavik.modernhud.client.gui.HudEditorScreen;
import cc.meltavik.modernhud.config.WeaponConfig;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

/**
 * Both mappings are static so the registration handler and the tick handler share the same
 * instances.
 */
public class ModKeybinds {
    public static final String CATEGORY = "key.categories.modernhud";
    /**
     * InputConstants.UNKNOWN as the default key leaves the action unbound until the player picks a
     * key in the controls menu.
     */
    public static final KeyMapping OPEN_HUD_EDITOR = new KeyMapping("key.modernhud.open_editor",
            InputConstants.Type.KEYSYM, InputConstants.UNKNOWN.getValue(), CATEGORY);
    public static final KeyMapping TOGGLE_WEAPON_HUD = new KeyMapping("key.modernhud.toggle_weapon_hud",
            InputConstants.Type.KEYSYM, InputConstants.UNKNOWN.getValue(), CATEGORY);

    /**
     * Key mappings must be registered during the mod-bus RegisterKeyMappingsEvent, or they never
     * show up in the controls menu and never receive presses.
     */
    @EventBusSubscriber(modid = "modernhud", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ModBus {
        @SubscribeEvent
        public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
            event.register(OPEN_HUD_EDITOR);
            event.register(TOGGLE_WEAPON_HUD);
        }
    }

    @EventBusSubscriber(modid = "modernhud", value = Dist.CLIENT)
    public static class ForgeBus {
        @SubscribeEvent
        public static void onClientTick(ClientTickEvent.Post event) {
            // The loop drains every press queued since the last tick. After the first press opens
            // the editor, mc.screen is set, so any further presses in the same tick are used up
            // without opening a second screen.
            while (OPEN_HUD_EDITOR.consumeClick()) {
                Minecraft mc = Minecraft.getInstance();
                if (mc.screen == null) {
                    mc.setScreen(new HudEditorScreen());
                }
            }
            // The toggle only cycles the weapon HUD source while TaCZ is loaded.
            while (TOGGLE_WEAPON_HUD.consumeClick()) {
                // Presses are still consumed when TaCZ is absent, so they do not pile up and fire
                // later.
                if (TaczCompat.loaded()) {
                    WeaponConfig.cycleHudSource();
                }
            }
        }
    }
}
