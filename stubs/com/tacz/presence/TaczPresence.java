// Stand-in for TaCZ Presence's mod entry: loaded as "tacz_presence" with its client config (the HUD type).
package com.tacz.presence;

import com.tacz.presence.config.PresenceConfig;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

@Mod("tacz_presence")
public class TaczPresence {
    public TaczPresence(ModContainer container) {
        container.registerConfig(ModConfig.Type.CLIENT, PresenceConfig.SPEC, "tacz_presence-client.toml");
    }
}
