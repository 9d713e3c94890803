package br.com.lanromex.rizomamc;

import br.com.lanromex.rizomamc.registry.LanromexBlocks;
import br.com.lanromex.rizomamc.registry.LanromexCreativeTabs;
import br.com.lanromex.rizomamc.registry.LanromexEntities;
import br.com.lanromex.rizomamc.registry.LanromexItems;
import br.com.lanromex.rizomamc.registry.LanromexSounds;

import com.mojang.logging.LogUtils;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.slf4j.Logger;

/**
 * Mod entrypoint.
 */
@Mod(LanromexMC.MOD_ID)
public final class LanromexMC {
    public static final String MOD_ID = "rizomamc";
    public static final Logger LOG = LogUtils.getLogger();

    /**
     * Each deferred register must be attached to the mod bus here, during construction, or its
     * entries are never registered.
     */
    public LanromexMC(IEventBus modBus) {
        LanromexSounds.SOUNDS.register(modBus);
        LanromexBlocks.BLOCKS.register(modBus);
        LanromexEntities.ENTITY_TYPES.register(modBus);
        LanromexItems.ITEMS.register(modBus);
        LanromexCreativeTabs.TABS.register(modBus);
        // Runs after each player tick. Only ServerPlayer instances get lights, so client-side
        // players are ignored.
        NeoForge.EVENT_BUS.addListener((PlayerTickEvent.Post e) -> { if (e.getEntity() instanceof ServerPlayer p) FlashlightLights.tick(p); });
        // Without this, a player who logs out would leave their light block in the world and their
        // entry in the map.
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent e) -> { if (e.getEntity() instanceof ServerPlayer p) FlashlightLights.clear(p); });
    }

    /**
     * For example, id("chainsaw") gives rizomamc:chainsaw.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }
}
