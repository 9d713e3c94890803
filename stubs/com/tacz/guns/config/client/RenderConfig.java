// Stand-in for TaCZ's RenderConfig: the client config switch of TaCZ's own gun HUD.
package com.tacz.guns.config.client;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class RenderConfig {
    public static final ModConfigSpec.BooleanValue GUN_HUD_ENABLE;
    public static final ModConfigSpec SPEC;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        builder.push("render");
        GUN_HUD_ENABLE = builder.define("GunHudEnable", true);
        builder.pop();
        SPEC = builder.build();
    }

    private RenderConfig() {}
}
