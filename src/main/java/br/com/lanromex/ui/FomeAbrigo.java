/*
 * Keeps server players fed in the overworld while InvServer.ativo is set, with a check once every
 * 20 ticks.
 */
package br.com.lanromex.ui;

import br.com.lanromex.ui.inv.InvServer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** No abrigo (overworld) a fome não existe. */
final class FomeAbrigo {

    private FomeAbrigo() {}

    static void register() {
        NeoForge.EVENT_BUS.addListener((PlayerTickEvent.Post event) -> {
            if (!(event.getEntity() instanceof ServerPlayer player)) return;
            if (!InvServer.ativo
                    || player.level().dimension() != Level.OVERWORLD) return;
            if (player.tickCount % 20 != 0) return; // 1x por segundo chega
            FoodData food = player.getFoodData();
            // Values are only raised: food goes to 20 and saturation to at least 5. Exhaustion is
            // zeroed and Hunger removed, so each check starts again from the same full state.
            if (food.getFoodLevel() < 20) food.setFoodLevel(20);
            if (food.getSaturationLevel() < 5.0F) food.setSaturation(5.0F);
            food.setExhaustion(0.0F);
            if (player.hasEffect(MobEffects.HUNGER)) player.removeEffect(MobEffects.HUNGER);
        });
    }
}
