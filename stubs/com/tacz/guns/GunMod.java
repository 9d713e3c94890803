// Stand-in for TaCZ's mod entry: items, the bullet damage type, the refit-refresh payload and the client render config.
package com.tacz.guns;

import com.tacz.guns.config.client.RenderConfig;
import com.tacz.guns.init.ModDamageTypes;
import com.tacz.guns.init.ModItems;
import com.tacz.guns.network.message.ServerMessageRefreshRefitScreen;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

@Mod(GunMod.MOD_ID)
public class GunMod {
    public static final String MOD_ID = "tacz";

    public GunMod(IEventBus modBus, ModContainer container) {
        ModItems.ITEMS.register(modBus);
        ModDamageTypes.DAMAGE_TYPES.register(modBus);
        modBus.addListener((RegisterPayloadHandlersEvent e) -> e.registrar("1").playToClient(
                ServerMessageRefreshRefitScreen.TYPE, ServerMessageRefreshRefitScreen.STREAM_CODEC, ServerMessageRefreshRefitScreen::handle));
        container.registerConfig(ModConfig.Type.CLIENT, RenderConfig.SPEC, "tacz-client.toml");
    }
}
