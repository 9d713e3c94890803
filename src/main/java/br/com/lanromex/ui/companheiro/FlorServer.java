/*
 * Handles the shelter flower on the server: flor() builds the marked poppy, entregar() takes one
 * from a hand, and aldeao() picks a reaction from the villager's skin. Depending on the skin, the
 * reaction changes the player's scale, adds a potion effect, launches the player or gives a gift,
 * each with vanilla particles and sounds. Timed outcomes are stored as expiry ticks in three
 * per-player maps keyed by UUID. onTick drops expired entries and restores scale, and onQueda
 * cancels fall damage while a no-fall entry exists. limpar wipes all three maps on logout, respawn
 * or dimension change, and a tagged shelter chicken can eat the flower and drop an egg; none of
 * this upkeep runs until register() is called with an event bus.
 */
package br.com.lanromex.ui.companheiro;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.AbstractIllager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Flor do Golem do Abrigo. Entregue a um habitante do abrigo, cada um reage de um jeito
 * diferente: o servidor aplica tamanho, efeito, proteção de queda, impulso ou agrado, sempre
 * com partículas vanilla. Tudo fica só em memória, por jogador.
 */
public final class FlorServer {
    /**
     * Fixed id of the scale modifier, so tamanho, limpar and onTick can each remove the same
     * modifier by id.
     */
    private static final ResourceLocation TAMANHO =
            ResourceLocation.fromNamespaceAndPath("rizomaui", "flor_tamanho");
    /**
     * Size duration in server ticks: 3600 at 20 ticks per second is three minutes.
     */
    private static final int TRES_MIN = 3600;
    /** tick até quando o jogador fica com o tamanho alterado. */
    private static final Map<UUID, Integer> TAMANHO_ATE = new HashMap<>();
    /** tick até quando a queda fica protegida depois de um efeito. */
    private static final Map<UUID, Integer> SEM_QUEDA_ATE = new HashMap<>();

    /** tick até quando dura o efeito vanilla aplicado pela flor a esse jogador. */
    private static final Map<UUID, Integer> EFEITO_ATE = new HashMap<>();

    private FlorServer() {}

    /**
     * Besides the tick, fall and chicken listeners, three player events all lead to limpar, so
     * size, fall protection and flower effects do not carry over a logout, respawn or dimension
     * change.
     */
    public static void register(IEventBus bus) {
        bus.addListener(FlorServer::onTick);
        bus.addListener(FlorServer::onQueda);
        bus.addListener(FlorServer::onGalinha);
        bus.addListener((PlayerEvent.PlayerLoggedOutEvent e) -> limpar(e.getEntity()));
        bus.addListener((PlayerEvent.PlayerRespawnEvent e) -> limpar(e.getEntity()));
        bus.addListener((PlayerEvent.PlayerChangedDimensionEvent e) -> limpar(e.getEntity()));
    }

    // ================= ENTREGA =============================================================

    /** Cria a flor com o marcador nos dados, nome e descrição. */
    static ItemStack flor() {
        ItemStack stack = new ItemStack(Items.POPPY);
        // The LanromexFlor boolean in custom data marks the stack; the § codes in name and lore
        // are the legacy colour codes, red for the name and grey for the lore.
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("LanromexFlor", true);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        stack.set(DataComponents.CUSTOM_NAME, Component.literal("§cFlor do Golem"));
        stack.set(DataComponents.LORE, new ItemLore(List.of(
                Component.literal("§7Presente do golem do abrigo."),
                Component.literal("§7Entregue a alguém e veja o que acontece."))));
        return stack;
    }

    static boolean ehFlor(ItemStack stack) {
        // Matches on item type alone, so any poppy passes, with or without the marker that flor()
        // writes.
        return stack.is(Items.POPPY);
    }

    /** Consome a flor na mão, se houver uma. Devolve se havia uma flor. */
    static boolean entregar(Player jogador, InteractionHand mao) {
        ItemStack item = jogador.getItemInHand(mao);
        if (!ehFlor(item)) return false;
        // Called on both sides; only the server shrinks the stack, so the count drops once, and
        // true is returned on the client as well so both sides treat the hand-in as done.
        if (!jogador.level().isClientSide) item.shrink(1);
        return true;
    }

    private static void dizer(ServerPlayer jogador, String texto) {
        jogador.displayClientMessage(Component.literal(texto), false);
    }

    private static void petalas(ServerLevel level, double x, double y, double z, int quantidade) {
        // The poppy stack here only sets how the particles look; they spread in a 0.25 box around
        // the point with speed 0.06.
        level.sendParticles(new ItemParticleOption(ParticleTypes.ITEM,
                new ItemStack(Items.POPPY)), x, y, z, quantidade, 0.25, 0.25, 0.25, 0.06);
    }

    // ================= EFEITOS =============================================================

    /**
     * Cada skin do aldeão reage à flor de um jeito diferente.
     */
    static void aldeao(ServerPlayer jogador, AldeaoEntity aldeao) {
        ServerLevel level = jogador.serverLevel();
        // The server tick count is the clock for all three maps, the same counter onTick compares
        // against.
        int agora = level.getServer().getTickCount();
        aldeao.getLookControl().setLookAt(jogador, 30F, 30F);
        // Skins 0 to 6 each have their own branch; any other value, negatives included, goes to
        // the default reaction.
        switch (aldeao.skin()) {
            case 0 -> {
                petalas(level, aldeao.getX(), aldeao.getY() + 0.2, aldeao.getZ(), 20);
                aldeao.playSound(SoundEvents.PILLAGER_CELEBRATE, 0.8F, 0.7F);
                level.sendParticles(ParticleTypes.ANGRY_VILLAGER, aldeao.getX(),
                        aldeao.getY() + 2.1, aldeao.getZ(), 6, 0.3, 0.2, 0.3, 0);
                AldeoesServer.destacar(level, aldeao, true, 200);
                dizer(jogador, "§c⚠ O Saqueador pisou na sua flor. Corra!");
            }
            case 1 -> {
                aldeao.poseTemporaria(AbstractIllager.IllagerArmPose.SPELLCASTING, 60);
                aldeao.playSound(SoundEvents.EVOKER_CAST_SPELL, 0.7F, 1.5F);
                // Factor 0.5 halves the player's scale for TRES_MIN ticks; see tamanho for how the
                // factor becomes a modifier.
                tamanho(jogador, 0.5, agora);
                level.sendParticles(ParticleTypes.POOF, jogador.getX(), jogador.getY() + 1.0,
                        jogador.getZ(), 25, 0.4, 0.8, 0.4, 0.02);
                dizer(jogador, "§e✦ §fO Invocador do Deserto encolheu você por 3 minutos.");
            }
            case 2 -> {
                aldeao.poseTemporaria(AbstractIllager.IllagerArmPose.SPELLCASTING, 60);
                aldeao.playSound(SoundEvents.EVOKER_CAST_SPELL, 0.7F, 1.3F);
                level.sendParticles(ParticleTypes.CHERRY_LEAVES, jogador.getX(),
                        jogador.getY() + 3.5, jogador.getZ(), 80, 1.5, 0.3, 1.5, 0);
                // Jump Boost amplifier 2 (level III) for 1200 ticks, marked ambient, particles
                // hidden, icon shown.
                jogador.addEffect(new MobEffectInstance(MobEffects.JUMP, 1200, 2, true, false, true));
                EFEITO_ATE.put(jogador.getUUID(), agora + 1200);
                // Fall protection outlasts the jump effect by 100 ticks so the landing after the
                // last boosted jump is still covered.
                SEM_QUEDA_ATE.put(jogador.getUUID(), agora + 1300);
                dizer(jogador, "§a✦ §fO Invocador da Selva gostou da flor: pulo alto por 1 minuto.");
            }
            case 3 -> {
                aldeao.poseTemporaria(AbstractIllager.IllagerArmPose.SPELLCASTING, 60);
                aldeao.playSound(SoundEvents.EVOKER_CAST_SPELL, 0.7F, 0.8F);
                tamanho(jogador, 1.5, agora);
                level.sendParticles(ParticleTypes.SNOWFLAKE, jogador.getX(), jogador.getY() + 1.0,
                        jogador.getZ(), 50, 0.5, 1.0, 0.5, 0.05);
                dizer(jogador, "§b✦ §fO Criomante deixou você gigante por 3 minutos.");
            }
            case 4 -> {
                aldeao.poseTemporaria(AbstractIllager.IllagerArmPose.SPELLCASTING, 60);
                aldeao.playSound(SoundEvents.EVOKER_CAST_SPELL, 0.7F, 1.2F);
                // Levitation II for 140 ticks (7 s); fall protection runs for 500 ticks so the
                // drop after the float ends is covered.
                jogador.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 140, 1, true, false, true));
                EFEITO_ATE.put(jogador.getUUID(), agora + 140);
                SEM_QUEDA_ATE.put(jogador.getUUID(), agora + 500);
                level.sendParticles(ParticleTypes.WITCH, jogador.getX(), jogador.getY() + 1.0,
                        jogador.getZ(), 30, 0.4, 0.8, 0.4, 0.02);
                dizer(jogador, "§d✦ §fO Invocador do Pântano fez você flutuar.");
            }
            case 5 -> {
                aldeao.poseTemporaria(AbstractIllager.IllagerArmPose.ATTACKING, 40);
                aldeao.swing(InteractionHand.MAIN_HAND);
                aldeao.playSound(SoundEvents.VINDICATOR_CELEBRATE, 0.8F, 0.7F);
                level.sendParticles(ParticleTypes.ANGRY_VILLAGER, aldeao.getX(),
                        aldeao.getY() + 2.1, aldeao.getZ(), 6, 0.3, 0.2, 0.3, 0);
                petalas(level, aldeao.getX(), aldeao.getY() + 1.2, aldeao.getZ(), 12);
                // Horizontal motion is kept and vertical speed set to 2.6; hurtMarked makes the
                // server send the new velocity to the client, otherwise the client would not show
                // the launch.
                jogador.setDeltaMovement(jogador.getDeltaMovement().x, 2.6, jogador.getDeltaMovement().z);
                jogador.hurtMarked = true;
                level.sendParticles(ParticleTypes.EXPLOSION, jogador.getX(), jogador.getY() + 0.2,
                        jogador.getZ(), 1, 0, 0, 0, 0);
                level.playSound(null, jogador.blockPosition(), SoundEvents.FIREWORK_ROCKET_LAUNCH,
                        SoundSource.NEUTRAL, 0.9F, 0.8F);
                // No effect is applied in this branch, so only a no-fall entry is stored, for 400
                // ticks.
                SEM_QUEDA_ATE.put(jogador.getUUID(), agora + 400);
                dizer(jogador, "§c✖ O Açougueiro não gosta de flores!");
            }
            case 6 -> {
                aldeao.playSound(SoundEvents.VILLAGER_YES, 0.8F, 1.0F);
                level.sendParticles(ParticleTypes.HAPPY_VILLAGER, aldeao.getX(),
                        aldeao.getY() + 1.6, aldeao.getZ(), 8, 0.3, 0.4, 0.3, 0);
                ItemStack troco = new ItemStack(Items.COOKIE, 2);
                // add() moves what fits into the inventory and shrinks troco; when it reports
                // failure and cookies remain, the remainder is dropped at the player.
                if (!jogador.getInventory().add(troco) && !troco.isEmpty()) {
                    jogador.drop(troco, false);
                }
                dizer(jogador, "§a✔ §fO Mercador ficou com a flor e deixou um agrado.");
            }
            default -> {
                aldeao.playSound(SoundEvents.VILLAGER_CELEBRATE, 0.8F, 1.2F);
                level.sendParticles(ParticleTypes.HEART, aldeao.getX(),
                        aldeao.getY() + 2.1, aldeao.getZ(), 6, 0.3, 0.3, 0.3, 0);
                AldeoesServer.destacar(level, aldeao, false, 1200);
                dizer(jogador, "§d✦ §fO Aldeão adorou a flor e vai te acompanhar por um tempo.");
            }
        }
    }

    private static void tamanho(ServerPlayer jogador, double fator, int agora) {
        // A player without a SCALE attribute gets no change and no timer.
        AttributeInstance atributo = jogador.getAttribute(Attributes.SCALE);
        if (atributo == null) return;
        // Removing the previous modifier first lets a new flower replace the current size instead
        // of stacking on it, and the timer restarts from now.
        atributo.removeModifier(TAMANHO);
        // ADD_MULTIPLIED_TOTAL with fator - 1 multiplies the final scale by fator: 0.5 gives -0.5,
        // so scale × 0.5; 1.5 gives +0.5, so scale × 1.5.
        atributo.addTransientModifier(new AttributeModifier(TAMANHO, fator - 1.0,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        TAMANHO_ATE.put(jogador.getUUID(), agora + TRES_MIN);
    }

    private static void limpar(Player jogador) {
        UUID id = jogador.getUUID();
        AttributeInstance atributo = jogador.getAttribute(Attributes.SCALE);
        if (atributo != null) atributo.removeModifier(TAMANHO);
        TAMANHO_ATE.remove(id);
        SEM_QUEDA_ATE.remove(id);
        // Potion effects are removed only when the flower had recorded one, and then both
        // Levitation and Jump Boost are removed whichever one was given.
        if (EFEITO_ATE.remove(id) != null) {
            jogador.removeEffect(MobEffects.LEVITATION);
            jogador.removeEffect(MobEffects.JUMP);
        }
    }

    // ================= MANUTENÇÃO ==========================================================

    private static void onTick(ServerTickEvent.Post event) {
        int agora = event.getServer().getTickCount();
        // Runs once per 20 ticks, at counts 3, 23, 43 and so on, so an expiry can be handled up to
        // 19 ticks late.
        if (agora % 20 != 3) return;
        // An expired size entry is dropped even when the player lookup returns null; only an
        // online player gets the modifier removed and the message.
        TAMANHO_ATE.entrySet().removeIf(e -> {
            if (e.getValue() > agora) return false;
            ServerPlayer jogador = event.getServer().getPlayerList().getPlayer(e.getKey());
            if (jogador != null) {
                AttributeInstance atributo = jogador.getAttribute(Attributes.SCALE);
                if (atributo != null) atributo.removeModifier(TAMANHO);
                dizer(jogador, "§7✦ Você voltou ao tamanho normal.");
            }
            return true;
        });
        // These two maps are only trimmed here; the potion effects themselves end through their
        // own vanilla duration.
        SEM_QUEDA_ATE.values().removeIf(ate -> ate <= agora);
        EFEITO_ATE.values().removeIf(ate -> ate <= agora);
    }

    /** Durante o voo do efeito, o pouso não machuca o jogador. */
    private static void onQueda(LivingFallEvent event) {
        // Cancelling the whole fall event removes the damage; this holds only in the Overworld and
        // while the UUID is still in SEM_QUEDA_ATE, which can be up to 19 ticks past its expiry
        // until onTick runs.
        if (event.getEntity() instanceof ServerPlayer jogador
                && SEM_QUEDA_ATE.containsKey(jogador.getUUID())
                && jogador.level().dimension() == Level.OVERWORLD) {
            event.setCanceled(true);
        }
    }

    // ================= POSTURA DA GALINHA ==================================================

    /** No Abrigo, flor na galinha vira ovo + coração — a galinha “come” a flor. */
    private static void onGalinha(PlayerInteractEvent.EntityInteract event) {
        // Only chickens tagged lanromex_abrigo react; other entities keep their normal
        // interaction.
        if (!(event.getTarget() instanceof Chicken galinha)) return;
        if (!galinha.getTags().contains("lanromex_abrigo")) return;
        if (!ehFlor(event.getItemStack())) return;
        // Cancelled with SUCCESS on both sides so the client skips the default interaction too;
        // the item use, egg and effects below run only on the server.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (!(event.getEntity() instanceof ServerPlayer jogador)) return;
        event.getItemStack().shrink(1);
        ServerLevel level = jogador.serverLevel();
        petalas(level, galinha.getX(), galinha.getY() + 0.4, galinha.getZ(), 14);
        galinha.playSound(SoundEvents.GENERIC_EAT, 0.8F, 1.4F);
        galinha.playSound(SoundEvents.CHICKEN_EGG, 1.0F, 1.0F);
        ItemEntity ovo = new ItemEntity(level, galinha.getX(), galinha.getY() + 0.2,
                galinha.getZ(), new ItemStack(Items.EGG));
        // The egg cannot be picked up, and a lifespan of 200 ticks makes it vanish after about 10
        // seconds; it carries the shelter tag as well.
        ovo.setNeverPickUp();
        ovo.lifespan = 200;
        ovo.addTag("lanromex_abrigo");
        level.addFreshEntity(ovo);
        level.sendParticles(ParticleTypes.HEART, galinha.getX(), galinha.getY() + 0.8,
                galinha.getZ(), 3, 0.2, 0.2, 0.2, 0);
        dizer(jogador, "§e✦ §fA galinha comeu a flor e botou um ovo.");
    }

}
