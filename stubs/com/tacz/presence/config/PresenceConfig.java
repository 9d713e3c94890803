// Stand-in for TaCZ Presence's PresenceConfig: which gun HUD it draws.
package com.tacz.presence.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class PresenceConfig {
    public enum HudType { TACZ_HUD, TACZ_P_HUD }

    public static final ModConfigSpec.EnumValue<HudType> GUN_HUD_TYPE;
    public static final ModConfigSpec SPEC;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        GUN_HUD_TYPE = builder.defineEnum("GunHudType", HudType.TACZ_P_HUD);
        SPEC = builder.build();
    }

    private PresenceConfig() {}
}
