/*
 * Listens on the game event bus for Superb Warfare's kill-message event and cancels it whenever
 * the victim is not a player, so only player deaths reach the kill feed.
 */
package br.com.lanromex.rizomamc.compat;

import com.atsuishio.superbwarfare.api.event.PreKillEvent;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;

@EventBusSubscriber(modid = "rizomamc", bus = EventBusSubscriber.Bus.GAME)
public final class SuperbWarfareKillFeedFilter {
    private SuperbWarfareKillFeedFilter() {
    }

    /**
     * Highest priority makes the cancellation happen before lower-priority listeners handle the
     * event.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onlyPlayerVictims(PreKillEvent.SendKillMessage message) {
        if (!(message.getTarget() instanceof Player)) {
            message.setCanceled(true);
        }
    }
}
