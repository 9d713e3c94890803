/*
 * Mod entry point. The constructor registers network payloads on the mod event bus and the common
 * config on both sides. Only on a physical client does it then register two client configs under
 * their own file names and start client setup.
 */
package cc.meltavik.modernhud;

import cc.meltavik.modernhud.client.ClientInit;
import cc.meltavik.modernhud.config.CommonConfig;
import cc.meltavik.modernhud.config.HudConfig;
import cc.meltavik.modernhud.config.WeaponConfig;
import cc.meltavik.modernhud.network.ModNetworking;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;

@Mod(ModernHud.MOD_ID)
public class ModernHud {
  public static final String MOD_ID = "modernhud";

  public ModernHud(IEventBus modEventBus, ModContainer modContainer) {
    modEventBus.addListener(ModNetworking::register);
    modContainer.registerConfig(ModConfig.Type.COMMON, CommonConfig.SPEC);

    if (FMLEnvironment.dist == Dist.CLIENT) {
      // Each CLIENT config gets an explicit file name, because both share one config type and mod
      // id.
      modContainer.registerConfig(ModConfig.Type.CLIENT, HudConfig.SPEC, "modernhud-hud.toml");
      modContainer.registerConfig(ModConfig.Type.CLIENT, WeaponConfig.SPEC, "modernhud-weapon.toml");
      ClientInit.init(modContainer);
    }
  }
}
