package br.com.lanromex.rizomamc;

import br.com.lanromex.rizomamc.registry.LanromexBlocks;
import br.com.lanromex.rizomamc.registry.LanromexCreativeTabs;
import br.com.lanromex.rizomamc.registry.LanromexEntities;
import br.com.lanromex.rizomamc.registry.LanromexItems;
import br.com.lanromex.rizomamc.registry.LanromexSounds;

import com.mojang.logging.LogUtils;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

import org.slf4j.Logger;

/**
 * Mod entrypoint.
 */
@Mod(LanromexMC.MOD_ID)
public final class LanromexMC {
    public static final String MOD_ID = "rizomamc";
    public static final Logger LOG = LogUtils.getLogger();

    public LanromexMC(IEventBus modBus) {
        LanromexSounds.SOUNDS.register(modBus);
        LanromexBlocks.BLOCKS.register(modBus);
        LanromexEntities.ENTITY_TYPES.register(modBus);
        LanromexItems.ITEMS.register(modBus);
        LanromexCreativeTabs.TABS.register(modBus);
    }

    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }
}
