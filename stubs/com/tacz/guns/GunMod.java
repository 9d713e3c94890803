// Stand-in for TaCZ's mod entry: items, the bullet damage type, the refit-refresh payload, the client render config, and
// a player's gun properties rebuilt (AttachmentPropertyEvent) when the held gun changes.
package com.tacz.guns;

import com.tacz.guns.config.client.RenderConfig;
import com.tacz.guns.init.ModDamageTypes;
import com.tacz.guns.init.ModItems;
import com.tacz.guns.network.message.ServerMessageRefreshRefitScreen;
import com.tacz.guns.resource.modifier.AttachmentPropertyManager;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

@Mod(GunMod.MOD_ID)
public class GunMod {
    public static final String MOD_ID = "tacz";
    /** The main-hand stack each player held at its last server tick. */
    private static final Map<Player, ItemStack> HELD = new WeakHashMap<>();

    public GunMod(IEventBus modBus, ModContainer container) {
        ModItems.ITEMS.register(modBus);
        ModDamageTypes.DAMAGE_TYPES.register(modBus);
        modBus.addListener((RegisterPayloadHandlersEvent e) -> e.registrar("1").playToClient(
                ServerMessageRefreshRefitScreen.TYPE, ServerMessageRefreshRefitScreen.STREAM_CODEC, ServerMessageRefreshRefitScreen::handle));
        container.registerConfig(ModConfig.Type.CLIENT, RenderConfig.SPEC, "tacz-client.toml");
        NeoForge.EVENT_BUS.addListener((PlayerTickEvent.Post e) -> {
            ItemStack held = e.getEntity().getMainHandItem();
            if (!e.getEntity().level().isClientSide && HELD.put(e.getEntity(), held) != held)
                AttachmentPropertyManager.postChangeEvent(e.getEntity(), held);
        });
    }
}
