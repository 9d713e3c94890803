package cc.meltavik.modernhud;

import cc.meltavik.modernhud.config.CommonConfig;
import cc.meltavik.modernhud.network.ShieldFeedbackPacket;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * All maps are weak-keyed, so removed or unloaded entities are not held here.
 */
@EventBusSubscriber(modid = ModernHud.MOD_ID)
public class CommonEvents {
    // Rastreia a absorção de cada entidade ANTES que o dano do tick atual seja aplicado
    private static final Map<LivingEntity, Float> pendingHurtAbsorption = new WeakHashMap<>();
    // Rastreia a absorção de cada entidade no final do ciclo de tick anterior
    private static final Map<LivingEntity, Float> lastTickAbsorption = new WeakHashMap<>();
    // Entidade → tick do jogo em que uma quebra de absorção já foi tratada
    private static final Map<LivingEntity, Long> lastBreakHandledTick = new WeakHashMap<>();

    // Chamado ANTES da matemática de absorção executar. Captura o valor para comparação posterior.
    @SubscribeEvent
    public static void onLivingHurt(LivingIncomingDamageEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide()) return;
        // This snapshot is taken before absorption is applied and is compared in onLivingDamage.
        pendingHurtAbsorption.put(entity, entity.getAbsorptionAmount());
    }

    // Chamado DEPOIS de todos os efeitos de dano (inclusive absorção) serem aplicados.
    // Se a absorção diminuiu, o golpe acertou o escudo: notifica atacante e vítima,
    // indicando se o escudo apenas foi atingido ou se zerou (quebra).
    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent.Post event) {
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide()) return;

        // remove consumes the snapshot, so each hit is compared at most once. A missing or zero
        // snapshot means there was no shield to hit.
        Float absorptionBefore = pendingHurtAbsorption.remove(entity);
        if (absorptionBefore == null || absorptionBefore <= 0f) return;

        float absorptionAfter = entity.getAbsorptionAmount();

        // Se a absorção não diminuiu, o golpe não atingiu o escudo
        if (absorptionAfter >= absorptionBefore) return;

        // With 4 absorption, a hit of 6 leaves 0, which is a break. A hit of 1 leaves 3, which is
        // hit feedback only.
        boolean broke = absorptionAfter <= 0f;
        if (broke && !CommonConfig.enableBreakFeedback) return;
        if (!broke && !CommonConfig.enableHitFeedback) return;

        // Identifica atacante e vítima (cada um só se for jogador)
        ServerPlayer attacker = event.getSource().getEntity() instanceof ServerPlayer sp ? sp : null;
        ServerPlayer victim = entity instanceof ServerPlayer sp ? sp : null;

        // Envia packets SÓ para atacante e vítima, sem broadcast.
        if (attacker != null) send(attacker, broke, true);
        // This avoids a second packet when a player damages themselves.
        if (victim != null && victim != attacker) send(victim, broke, false);

        // Marca o tick em que a quebra foi tratada para suprimir o fallback do tick handler
        if (broke) {
            lastBreakHandledTick.put(entity, entity.level().getGameTime());
            // Storing 0 makes the next tick's previous value 0, so onLivingTick skips this break
            // on later ticks too.
            lastTickAbsorption.put(entity, 0f);
        }
    }

    // Ao fim do efeito de absorção, zera a absorção restante e trata como quebra.
    @SubscribeEvent
    public static void onEffectRemoved(MobEffectEvent.Remove event) { onEffectEnded(event); }

    @SubscribeEvent
    public static void onEffectExpired(MobEffectEvent.Expired event) { onEffectEnded(event); }

    /**
     * Both removal and natural expiry end the effect, so they share one path.
     */
    private static void onEffectEnded(MobEffectEvent event) {
        if (!CommonConfig.clearAbsorptionOnEffectEnd) return;
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide()) return;

        MobEffectInstance instance = event.getEffectInstance();
        if (instance == null || !instance.is(MobEffects.ABSORPTION)) return;

        // With no absorption left there is nothing to clear or report.
        if (entity.getAbsorptionAmount() <= 0f) return;
        entity.setAbsorptionAmount(0f);
        // Recording both the tick and 0 keeps onLivingTick from sending a second break packet.
        lastTickAbsorption.put(entity, 0f);
        long tick = entity.level().getGameTime();
        lastBreakHandledTick.put(entity, tick);
        if (CommonConfig.enableBreakFeedback && entity instanceof ServerPlayer sp) {
            // Only the holder is notified, since an effect ending has no attacker.
            send(sp, true, false);
        }
    }

    // Fallback para jogadores cuja absorção zerou fora do handler de dano
    // (ex.: comandos). Evita disparo duplicado com os handlers acima.
    @SubscribeEvent
    public static void onLivingTick(EntityTickEvent.Post event) {
        if (!CommonConfig.enableBreakFeedback) return;
        if (!(event.getEntity() instanceof LivingEntity entity)) return;
        if (entity.level().isClientSide()) return;
        // Only players are tracked, because the packet needs a ServerPlayer. Other entities never
        // enter lastTickAbsorption here.
        if (!(entity instanceof ServerPlayer sp)) return;

        float currentAbsorption = entity.getAbsorptionAmount();
        // put stores the current value and returns last tick's, so a break is a drop from above
        // zero to zero between consecutive ticks.
        Float previous = lastTickAbsorption.put(entity, currentAbsorption);
        if (previous == null || previous <= 0f) return;
        if (currentAbsorption > 0f) return;

        // Se a quebra já foi tratada neste mesmo tick, não dispara de novo
        Long lastHandled = lastBreakHandledTick.get(entity);
        long currentTick = entity.level().getGameTime();
        // This catches breaks already sent earlier in this same tick by the damage or effect
        // handlers.
        if (lastHandled != null && lastHandled == currentTick) return;

        send(sp, true, false);
    }

    private static void send(ServerPlayer target, boolean broke, boolean isAttacker) {
        PacketDistributor.sendToPlayer(
            target, new ShieldFeedbackPacket(broke, isAttacker));
    }
}
