package br.com.lanromex.ui.inv;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Per-player chaos meter for the open world. It is updated about once per second from the player
 * tick, and it drives zombie aggression, the action bar and extraction pressure.
 */
public final class CaosServer {

    private static final ResourceLocation MUNDO_ABERTO =
            ResourceLocation.fromNamespaceAndPath("minecraft", "openworld");

    private static final String TAG_PHANTOM = "lanromex_extracao_phantom";
    private static final String TAG_ZUMBI = "lanromex_extracao_zumbi";

    /** uuid -> nível de caos (0..100). */
    private static final Map<UUID, Float> CAOS = new ConcurrentHashMap<>();
    /** uuid -> momento do último tiro/explosão (ms). */
    private static final Map<UUID, Long> ULTIMO_TIRO = new ConcurrentHashMap<>();
    /** uuid -> início de extração já atendido (só manda os Phantoms uma vez). */
    private static final Map<UUID, Long> PHANTOMS_DA_SESSAO = new ConcurrentHashMap<>();
    /** uuid -> ids dos Phantoms vivos da extração atual. */
    private static final Map<UUID, List<UUID>> PHANTOMS = new ConcurrentHashMap<>();
    /** Conjunto de pontos ativos no tick anterior: detecta nascer/sumir de extração. */
    private static Set<String> ativasAntes = Set.of();

    // Reflexão no LanromexRules: se a classe não estiver presente, semRules
    // desliga a consulta e tudo segue como se não houvesse extração.
    private static Field sessoes;
    private static Field pontoSessao;
    private static Field inicioSessao;
    private static boolean semRules;

    private CaosServer() {}

    public static void register() {
        NeoForge.EVENT_BUS.addListener(CaosServer::onTick);
        NeoForge.EVENT_BUS.addListener(CaosServer::onExplosao);
        // Phantoms da extração recarregados do disco não voltam ao mundo.
        NeoForge.EVENT_BUS.addListener(CaosServer::onEntra);
    }

    /** Nível de caos 0..100. */
    public static float caos(ServerPlayer p) {
        return CAOS.getOrDefault(p.getUUID(), 0f);
    }

    /**
     * The merge clamps the stored value to 0..100. For example, 99 plus 2 is stored as 100.
     */
    private static void somar(ServerPlayer p, float delta) {
        CAOS.merge(p.getUUID(), delta, (atual, d) ->
                Math.max(0f, Math.min(100f, atual + d)));
    }

    private static boolean noMundoAberto(Entity e) {
        return e.level().dimension().location().equals(MUNDO_ABERTO);
    }

    // ---------------------------------------------------------------- eventos

    /** Disparo de arma (chamado pelo CaosTacz). Em AUTO cada tiro soma menos. */
    public static void tiro(ServerPlayer p, boolean automatico) {
        if (!noMundoAberto(p)) return;
        // A semi-auto shot adds 2 and an AUTO shot adds 1.2. Either one resets the 8 s decay
        // timer.
        somar(p, automatico ? 1.2f : 2f);
        ULTIMO_TIRO.put(p.getUUID(), System.currentTimeMillis());
    }

    private static void onExplosao(ExplosionEvent.Detonate ev) {
        if (!(ev.getLevel() instanceof ServerLevel level)) return;
        if (!level.dimension().location().equals(MUNDO_ABERTO)) return;
        Vec3 centro = ev.getExplosion().center();
        for (ServerPlayer p : level.players()) {
            // This is a squared-distance check, so the radius is 24 blocks (576 squared).
            if (p.distanceToSqr(centro) < 24 * 24) {
                somar(p, 18f); // explosão é barulho de verdade
                ULTIMO_TIRO.put(p.getUUID(), System.currentTimeMillis());
            }
        }
    }

    private static void onEntra(EntityJoinLevelEvent ev) {
        if (!ev.loadedFromDisk()) return;
        // Tagged Phantoms are set to persist, so they are saved with their chunk. Cancelling here
        // keeps them from coming back untracked.
        if (ev.getEntity().getTags().contains(TAG_PHANTOM)) ev.setCanceled(true);
    }

    private static void onTick(PlayerTickEvent.Post ev) {
        if (!(ev.getEntity() instanceof ServerPlayer p)) return;
        // The remainder 13 staggers this pass off tick 0. The %40 and %120 checks below also use
        // remainder 13, so they fire on every 2nd and every 6th pass.
        if (p.tickCount % 20 != 13) return; // ~1x por segundo
        // O mapa vai pra todo mundo, não só pra quem está no mundo aberto.
        // Só o primeiro online atualiza — avisa todos se a lista de extrações mudou.
        if (p.getUUID().equals(primeiroOnline(p))) atualizarMapa(p);
        if (!noMundoAberto(p) || !p.isAlive()
                || p.isSpectator() || p.isCreative()) {
            // Fora do mundo aberto / morto / criativo: esquece tudo.
            CAOS.remove(p.getUUID());
            limparPhantoms(p);
            return;
        }
        ServerLevel level = p.serverLevel();
        long agora = System.currentTimeMillis();

        // 1) Jogadores muito próximos não passam despercebidos.
        int perto = 0;
        for (ServerPlayer outro : level.players()) {
            if (outro != p && !outro.isSpectator() && outro.distanceToSqr(p) < 16 * 16) perto++;
        }
        // Each nearby player adds 1.5 per second. For example, three players within 16 blocks add
        // 4.5.
        if (perto > 0) somar(p, 1.5f * perto);

        // 2) Extração em curso sobe o caos aos poucos até 55.
        long inicio = inicioExtracao(p);
        // This stops adding once chaos reaches 55. Shots or nearby players can still push it
        // higher. Starting from 0, reaching 55 takes about 79 passes.
        if (inicio > 0 && caos(p) < 55f) somar(p, 0.7f);

        // 3) 8s sem tiro e fora de extração: o caos cai (mais rápido correndo).
        if (agora - ULTIMO_TIRO.getOrDefault(p.getUUID(), 0L) > 8_000 && inicio <= 0) {
            float queda = p.isSprinting() ? 6f : 3f;
            somar(p, -queda + (perto > 0 ? 0 : 0));
        }

        float caos = caos(p);

        // 4) Acima de 35 os zumbis próximos FAREJAM o jogador.
        if (caos >= 35) agitarZumbis(p, level, caos);

        // 5) Barra de caos na action bar a cada 2s; texto mais agressivo acima de 70.
        if (caos >= 35 && p.tickCount % 40 == 13) {
            // Chaos here is between 35 and 100, so faixas is between 4 and 10 and the empty-bar
            // count never goes negative. For example, 47 gives 5 filled bars and 5 empty ones.
            int faixas = Math.round(caos / 10);
            p.displayClientMessage(Component.literal(
                    (caos >= 70 ? "§4☠ CAOS " : "§c☠ CAOS ")
                    + "§8[§c" + "|".repeat(faixas) + "§8" + "|".repeat(10 - faixas) + "§8]"
                    + (caos >= 70 ? " §7Os zumbis estão furiosos." : " §7Você está chamando atenção.")),
                    true);
        }

        // 6) Extração em curso: a pressão aperta (mais zumbis) e, após ~90s, os
        //    PHANTOMS descem atrás do jogador.
        if (inicio > 0) pressaoExtracao(p, level, inicio);
        else limparPhantoms(p);
    }

    /** Acima de 35 a horda denuncia o jogador; acima de 70 caça de verdade. */
    private static void agitarZumbis(ServerPlayer p, ServerLevel level, float caos) {
        // The AABB inflate makes this a cube, not a sphere.
        double raio = caos >= 70 ? 36 : 26;
        for (Zombie z : level.getEntitiesOfClass(Zombie.class,
                new AABB(p.blockPosition()).inflate(raio))) {
            if (!z.isAlive()) continue;
            // Zombies already chasing a player are left alone, so two noisy players don't steal
            // each other's zombies.
            if (z.getTarget() == null || !(z.getTarget() instanceof ServerPlayer)) {
                z.setTarget(p);
            }
            // The effect lasts 50 ticks (2.5 s) and is reapplied every 20 ticks, so it stays on as
            // long as chaos holds. Amplifier 2 is Speed III.
            z.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 50,
                    caos >= 70 ? 2 : 1, false, false));
            if (caos >= 70) {
                z.addEffect(new MobEffectInstance(MobEffects.JUMP, 50, 2, false, false));
            }
        }
    }

    // --------------------------------------------------------- pressão da horda

    private static void pressaoExtracao(ServerPlayer p, ServerLevel level, long inicio) {
        RandomSource r = p.getRandom();

        // Horda sozinha: a cada ~6s nasce um zumbi em anel ao redor do jogador,
        // até 10 zumbis por perto.
        if (p.tickCount % 120 == 13
                && level.getEntitiesOfClass(Zombie.class,
                        new AABB(p.blockPosition()).inflate(24)).size() < 10) {
            double ang = r.nextDouble() * Math.PI * 2;
            // The spawn distance is 14 to 24 blocks, because nextInt(11) returns 0..10.
            double dist = 14 + r.nextInt(11);
            int x = (int) (p.getX() + Math.cos(ang) * dist);
            int z = (int) (p.getZ() + Math.sin(ang) * dist);
            // Y is a placeholder: the heightmap lookup below puts the zombie on the surface.
            BlockPos pos = new BlockPos(x, 0, z);
            // Skipping unloaded chunks keeps the spawn from loading or generating terrain.
            if (level.hasChunkAt(pos)) {
                pos = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos);
                Zombie zumbi = EntityType.ZOMBIE.create(level, null, pos,
                        MobSpawnType.EVENT, false, false);
                if (zumbi != null) {
                    zumbi.addTag(TAG_ZUMBI);
                    zumbi.setTarget(p);
                    zumbi.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 400, 0, false, false));
                    level.addFreshEntity(zumbi);
                }
            }
        }

        // PHANTOMS: ~90s depois da extração começar, só se ela durou (não foi
        // cancelada). Cada sessão recebe os seus uma vez só.
        if (System.currentTimeMillis() - inicio >= 90_000
                && !Objects.equals(PHANTOMS_DA_SESSAO.get(p.getUUID()), inicio)) {
            // The session is marked before spawning, so a failed spawn still counts as served and
            // no retry happens.
            PHANTOMS_DA_SESSAO.put(p.getUUID(), inicio);
            limparPhantoms(p); // sessão velha não deixa sobra
            List<UUID> novos = new ArrayList<>();
            level.playSound(null, p.getX(), p.getY(), p.getZ(),
                    SoundEvents.PHANTOM_AMBIENT,
                    SoundSource.HOSTILE, 2f, 0.6f);
            for (int i = 0; i < 3; i++) {
                // The three Phantoms are placed 120° apart, 14 blocks above the player.
                double ang = i * Math.PI * 2 / 3;
                double x = p.getX() + Math.cos(ang) * 8;
                double y = p.getY() + 14;
                double z = p.getZ() + Math.sin(ang) * 12;
                Phantom ph = EntityType.PHANTOM.create(level);
                if (ph == null) continue;
                ph.moveTo(x, y, z, 0, 0);
                ph.addTag(TAG_PHANTOM);
                ph.setTarget(p);
                ph.setPersistenceRequired();
                level.addFreshEntity(ph);
                // entrada com fumaça pra não surgir do nada
                level.sendParticles(ParticleTypes.LARGE_SMOKE,
                        x, y, z, 40, 1.2, 1.2, 1.2, 0.02);
                level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                        x, y, z, 20, 0.8, 0.8, 0.8, 0.02);
                novos.add(ph.getUUID());
            }
            PHANTOMS.put(p.getUUID(), novos);
            // Anúncio grande na tela (título pelo pacote).
            var conn = p.connection;
            // Fade-in, stay and fade-out times are in ticks: 0.25 s, 2 s and 0.5 s.
            conn.send(new ClientboundSetTitlesAnimationPacket(5, 40, 10));
            conn.send(new ClientboundSetTitleTextPacket(
                    Component.literal("§5☠ PHANTOMS")));
            conn.send(new ClientboundSetSubtitleTextPacket(
                    Component.literal("§fMetade da extração: eles estão descendo!")));
        } else {
            // Se algum Phantom se perdeu do alvo, repuxa pro jogador.
            List<UUID> vivos = PHANTOMS.getOrDefault(p.getUUID(), List.of());
            for (UUID id : vivos) {
                var e = level.getEntity(id);
                if (e instanceof Phantom ph && ph.isAlive()) ph.setTarget(p);
            }
        }
    }

    private static void limparPhantoms(ServerPlayer p) {
        List<UUID> vivos = PHANTOMS.remove(p.getUUID());
        // The entry is removed first, so later calls for the same player do nothing.
        if (vivos == null || !(p.level() instanceof ServerLevel)) return;
        // Procura em todas as dimensões — o jogador pode ter saído do mundo.
        for (ServerLevel lvl : p.server.getAllLevels()) {
            for (UUID id : vivos) {
                var e = lvl.getEntity(id);
                if (e != null) {
                    lvl.sendParticles(ParticleTypes.LARGE_SMOKE,
                            e.getX(), e.getY(), e.getZ(), 20, 0.6, 0.6, 0.6, 0.02);
                    e.discard();
                }
            }
        }
    }

    // ------------------------------------- sessões do LanromexRules (por reflexão)

    private static Map<UUID, Object> sessoes() {
        // After one failure the reflection is never tried again, and every caller sees "no
        // extraction".
        if (semRules) return Map.of();
        try {
            // The Field is cached after the first successful lookup.
            if (sessoes == null) {
                sessoes = Class.forName("br.com.lanromex.rules.ExtractionRules")
                        .getDeclaredField("SESSIONS");
                sessoes.setAccessible(true);
            }
            return (Map<UUID, Object>) sessoes.get(null);
        } catch (Throwable t) {
            semRules = true;
            return Map.of();
        }
    }

    /** Início (ms) da extração do jogador, 0 se não extrai. */
    public static long inicioExtracao(ServerPlayer p) {
        Object sess = sessoes().get(p.getUUID());
        if (sess == null) return 0;
        try {
            if (inicioSessao == null) {
                // The field is looked up on the first session's class and reused for all sessions.
                inicioSessao = sess.getClass().getDeclaredField("started");
                inicioSessao.setAccessible(true);
            }
            // Any existing session counts as started: the value is floored at 1, and it falls back
            // to 1 on failure. With a start of 1, the 90 s Phantom check passes at once.
            return Math.max(1, inicioSessao.getLong(sess));
        } catch (Throwable t) { return 1; }
    }

    /** Ids dos pontos com extração correndo agora. */
    public static Set<String> pontosAtivos() {
        Set<String> ids = new HashSet<>();
        for (Object sess : sessoes().values()) {
            try {
                if (pontoSessao == null) {
                    pontoSessao = sess.getClass().getDeclaredField("point");
                    pontoSessao.setAccessible(true);
                }
                // Sessions whose point can't be read are skipped silently.
                ids.add(String.valueOf(pontoSessao.get(sess)));
            } catch (Throwable ignored) { }
        }
        return ids;
    }

    /** Primeiro jogador online — quem dispara a atualização global do mapa. */
    private static UUID primeiroOnline(ServerPlayer p) {
        var list = p.server.getPlayerList().getPlayers();
        // This is null when nobody is online, so no player UUID will match.
        return list.isEmpty() ? null : list.get(0).getUUID();
    }

    private static void atualizarMapa(ServerPlayer quem) {
        Set<String> agora = pontosAtivos();
        // Set equality ignores order, so only a real change in active points triggers a resend.
        if (agora.equals(ativasAntes)) return;
        // This is static state shared across players and is updated only by the first-online
        // player's tick.
        ativasAntes = agora;
        for (ServerPlayer outro : quem.server.getPlayerList().getPlayers()) {
            MarcadoresServer.enviar(outro);
        }
    }
}
