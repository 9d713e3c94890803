/*
 * Iron golem subtype for the shelter that has no vanilla goals, takes no damage, is never saved
 * and never despawns, with all its behaviour in customServerAiStep. Each step looks for the
 * nearest non-spectator player within 4 blocks; a running delivery countdown comes first, else a
 * nearby player is watched and, after ESPERA steps with the same visitor outside the DESCANSO
 * cooldown, a 100-step delivery starts that puts a flower in their inventory halfway. With nobody
 * near it idles, sometimes drips water unless recently given a flower, wanders to points from
 * AbrigoServer and is teleported back when outside its area. area(AABB) must be called first, or
 * the custom AI does nothing.
 */
package br.com.lanromex.ui.companheiro;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * O golem triste do abrigo. Passeia pela área, para olhando o vazio e, quando alguém fica perto
 * por um tempo, oferece uma flor: uma flor de verdade, no inventário, para dar a alguém do
 * abrigo. Às vezes cai um pingo d'água dele enquanto está triste.
 */
public class GolemTristeEntity extends IronGolem {
    private static final double PERTO = 4.0;
    private static final int ESPERA = 200; // 10s com alguém perto → a flor vem
    private static final long DESCANSO = 6000L; // 5 min antes de a mesma pessoa ganhar outra

    /**
     * Null until area() is called, and while null customServerAiStep stops after the base class
     * step.
     */
    private AABB area;
    /**
     * Count of idle steps while navigation is done; drives the drip timing and when the next
     * wander starts.
     */
    private int parado;
    private int proximoPasseio = 100;
    /**
     * Player whose time is being counted in tVisita; replaced when another player becomes nearest
     * and cleared when nobody is near.
     */
    private UUID visita;
    private int tVisita;
    /**
     * Delivery countdown: set to 100 when a delivery starts, the flower is given at 50, and it
     * ends at 0.
     */
    private int entrega;
    /**
     * Game time until which drips are suppressed; set by mobInteract.
     */
    private long felizAte;
    /**
     * Game time of each player's last flower, checked against DESCANSO; held in memory only.
     */
    private final Map<UUID, Long> jaGanhou = new HashMap<>();

    public GolemTristeEntity(EntityType<? extends GolemTristeEntity> type, Level level) {
        super(type, level);
        setInvulnerable(true);
        setPersistenceRequired();
    }

    void area(AABB criada) {
        this.area = criada;
    }

    @Override
    protected void registerGoals() {
        // Nenhum goal vanilla: nada de matar monstro ou perseguir aldeão.
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean shouldBeSaved() {
        // Não é salvo com o mundo.
        return false;
    }

    @Override
    public void checkDespawn() {
        // Nunca some por despawn.
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Without a flower in the hand the golem ignores the click; FlorServer.entregar takes the
        // flower on the server side.
        if (!FlorServer.entregar(player, hand)) return InteractionResult.PASS;
        if (player instanceof ServerPlayer jogador && level() instanceof ServerLevel level) {
            // Fica feliz por dois minutos: sem pingos d'água nesse tempo.
            felizAte = level.getGameTime() + 2400L;
            level.sendParticles(ParticleTypes.HEART, getX(), getY() + 2.6, getZ(),
                    8, 0.6, 0.3, 0.6, 0);
            playSound(SoundEvents.IRON_GOLEM_REPAIR, 0.7F, 1.3F);
            getLookControl().setLookAt(jogador, 10F, 30F);
            jogador.displayClientMessage(Component.literal(
                    "§d✦ §fO golem ficou feliz de novo."), false);
        }
        // sidedSuccess gives SUCCESS on the client and CONSUME on the server.
        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    @Override
    public boolean canBeLeashed() {
        return false;
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        if (!(level() instanceof ServerLevel level) || area == null) return;

        ServerPlayer alguem = null;
        // Squared distance, so 16.0 means within 4 blocks.
        double melhor = 16.0;
        for (ServerPlayer jogador : level.players()) {
            double d = jogador.distanceToSqr(this);
            if (d < melhor && !jogador.isSpectator()) {
                melhor = d;
                alguem = jogador;
            }
        }

        // A running delivery takes over the whole step, including skipping the area check below.
        if (entrega > 0) {
            entregar(level);
            return;
        }

        if (alguem != null) {
            getNavigation().stop();
            getLookControl().setLookAt(alguem, 10F, 30F);
            if (!alguem.getUUID().equals(visita)) {
                visita = alguem.getUUID();
                tVisita = 0;
            }
            tVisita++;
            Long ganhou = jaGanhou.get(visita);
            // Example: last flower at game time 10000, so another one can start only once game
            // time passes 16000.
            if (tVisita >= ESPERA && (ganhou == null || level.getGameTime() - ganhou > DESCANSO)) {
                entrega = 100;
                // offerFlower(true) puts the golem in the holding-flower pose until entregar calls
                // offerFlower(false).
                offerFlower(true);
                playSound(SoundEvents.IRON_GOLEM_REPAIR, 0.6F, 0.8F);
            }
            return;
        }

        visita = null;
        tVisita = 0;
        if (getNavigation().isDone()) {
            parado++;
            Vec3 olhando = Vec3.directionFromRotation(0, getYRot());
            getLookControl().setLookAt(getX() + olhando.x * 1.5, getY() + 0.4,
                    getZ() + olhando.z * 1.5, 5F, 30F);
            // Checked on every 14th idle step with a 1 in 3 chance, and only once felizAte has
            // passed.
            if (parado % 14 == 0 && random.nextInt(3) == 0 && level.getGameTime() > felizAte) {
                // Um pingo d'água, como uma lágrima, quando não está feliz.
                level.sendParticles(ParticleTypes.FALLING_WATER, getX() + olhando.x * 0.5,
                        getY() + 2.3, getZ() + olhando.z * 0.5, 1, 0.15, 0.02, 0.15, 0);
            }
            if (parado >= proximoPasseio) {
                parado = 0;
                // The next wander starts after 120 to 379 idle steps.
                proximoPasseio = 120 + random.nextInt(260);
                Vec3 destino = AbrigoServer.destino(level, position(), 16.0);
                if (destino != null)
                    getNavigation().moveTo(destino.x, destino.y, destino.z, 0.55);
            }
        }
        // Reached only when no player is near and no delivery runs; outside the area grown by
        // PERTO on every side, the golem is teleported to a point from AbrigoServer.ponto, if one
        // is found.
        if (!area.inflate(PERTO).contains(position())) {
            Vec3 de_volta = AbrigoServer.ponto(level, 0.1);
            if (de_volta != null) {
                getNavigation().stop();
                teleportTo(de_volta.x, de_volta.y, de_volta.z);
            }
        }
    }

    private void entregar(ServerLevel level) {
        entrega--;
        ServerPlayer jogador = visita == null ? null : level.getServer().getPlayerList().getPlayer(visita);
        // Aborts if the visitor is offline, in another level or farther than 8 blocks (64
        // squared).
        if (jogador == null || jogador.level() != level || jogador.distanceToSqr(this) > 64.0) {
            entrega = 0;
            offerFlower(false);
            return;
        }
        getLookControl().setLookAt(jogador, 10F, 30F);
        // Halfway through the 100-step countdown the flower is given; the rest of the countdown
        // only holds the pose.
        if (entrega == 50) {
            ItemStack flor = FlorServer.flor();
            if (!jogador.getInventory().add(flor) && !flor.isEmpty()) {
                jogador.drop(flor, false);
            }
            // The cooldown is stamped only when a flower is actually given, so an aborted delivery
            // leaves the player eligible.
            jaGanhou.put(jogador.getUUID(), level.getGameTime());
            level.sendParticles(ParticleTypes.HEART, getX(), getY() + 2.6, getZ(),
                    5, 0.5, 0.3, 0.5, 0);
            level.playSound(null, jogador.blockPosition(), SoundEvents.ITEM_PICKUP,
                    SoundSource.NEUTRAL, 0.6F, 1.2F);
            jogador.sendSystemMessage(Component.literal("✦ ")
                    .withStyle(s -> s.withColor(TextColor.fromRgb(0xFF6A2B)))
                    .append(Component.literal("O golem te deu uma flor. Entregue a alguém "
                            + "do abrigo.").withStyle(ChatFormatting.WHITE)));
        }
        if (entrega == 0) offerFlower(false);
    }
}
