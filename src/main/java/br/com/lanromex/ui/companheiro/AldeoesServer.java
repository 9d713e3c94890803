package br.com.lanromex.ui.companheiro;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.monster.AbstractIllager;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Grupos de aldeões que vivem dentro da área dos companheiros: conversam, andam,
    se juntam a outros grupos, brigam, invocam e olham ou seguem os jogadores.
    Somem todos se o mundo ou a área deixarem de existir. */
final class AldeoesServer {
    // === Modos de um grupo ===
    private static final int ANDAR = 0, CONVERSAR = 1, CORRER = 2, INVOCAR = 3, BRIGA = 4, OLHAR = 5, JUNTAR = 6, VISITAR = 7, PERSEGUIR = 8;

    // === Temperamentos ===
    private static final int BRAVO = 0, CALMO = 1, CURIOSO = 2, SOLITARIO = 3, BRINCALHAO = 4, SOCIAVEL = 5, MEDROSO = 6;
    /** temperamento de cada skin, na mesma ordem das skins. */
    private static final int[] TEMPERAMENTO = {BRAVO, CALMO, CURIOSO, SOLITARIO, BRINCALHAO, BRAVO, SOCIAVEL, MEDROSO};
    /** quantos aldeões nascem, no máximo, num grupo novo. */
    private static final int NASCE_EM = 3;

    /** um grupo de aldeões e a ação que fazem juntos. */
    private static final class Grupo {
        final java.util.List<AldeaoEntity> m = new java.util.ArrayList<>(); // membros
        int modo = CONVERSAR;
        int t, dur = 60;
        Vec3 ponto = Vec3.ZERO;        // centro ou destino do grupo
        AldeaoEntity ator, alvo;       // quem age / para quem age
        AldeaoEntity falando;          // quem está "falando" agora na conversa
        Grupo destino;                 // quando JUNTAR: o grupo para onde vão
    }

    private static final java.util.List<Grupo> GRUPOS = new java.util.ArrayList<>();
    /** grupos novos (ao separar outros) só entram em GRUPOS no fim do tick — mexer na
     *  lista enquanto ela é varrida daria ConcurrentModification! */
    private static final java.util.List<Grupo> NOVOS = new java.util.ArrayList<>();
    private static GolemTristeEntity golem;

    private AldeoesServer() {}

    /**
     * The skin must be a valid index into TEMPERAMENTO (0 to 7), otherwise this throws
     * ArrayIndexOutOfBoundsException.
     */
    private static int temp(AldeaoEntity a) { return TEMPERAMENTO[a.skin()]; }
    private static boolean tem(Grupo g, int t) { return g.m.stream().anyMatch(a -> temp(a) == t); }
    /** o calmo anda mais devagar; o brincalhão e o medroso, mais depressa. */
    private static double ritmo(AldeaoEntity a) {
        return switch (temp(a)) { case BRINCALHAO, MEDROSO -> 1.1; case CALMO -> 0.85; default -> 1.0; };
    }

    /** Mantém a população em {@code max} aldeões: tira os que sumiram, descarta o
        excedente (o último a entrar sai primeiro) e faz nascer um grupo novo quando
        falta gente. {@code ato} decide se o golem existe; {@code area} é a caixa
        que o prende. */
    static void manter(final ServerLevel level, final AABB area, final int max, final boolean ato) {
        // quem sumiu sai do grupo, e o grupo volta a conversar
        for (final Grupo g : GRUPOS) {
            // removeIf returns true only if someone left, so groups that lost nobody keep their
            // current action.
            if (g.m.removeIf(a -> sumiu(level, a))) acalmar(g);
        }
        GRUPOS.removeIf(g -> g.m.isEmpty());
        int pop = GRUPOS.stream().mapToInt(g -> g.m.size()).sum();
        // Example: max 5 with 7 alive removes two, each time the last member of the last group. A
        // group emptied this way is removed, so the loop moves on to the previous one.
        while (pop > max && !GRUPOS.isEmpty()) {          // excedente: some primeiro o último grupo
            final Grupo g = GRUPOS.get(GRUPOS.size() - 1);
            g.m.remove(g.m.size() - 1).discard();
            acalmar(g);
            if (g.m.isEmpty()) GRUPOS.remove(g);
            pop--;
        }
        if (pop < max) {
            final Vec3 casa = AbrigoServer.ponto(level, 0.1);
            if (casa != null) {
                final Grupo g = new Grupo();
                g.ponto = casa;
                final java.util.List<Integer> skins = skinsLivres(level.random);
                // Spawns min(NASCE_EM, missing, free skins). With max 5 and pop 4 it spawns one;
                // with every skin in use none spawn and no group is added.
                for (int i = 0; i < Math.min(Math.min(NASCE_EM, max - pop), skins.size()); i++) {
                    final AldeaoEntity a = new AldeaoEntity(Registro.ALDEAO.get(), level);
                    a.skin(skins.get(i));   // só skins que nenhum grupo usa
                    // Each spawn lands within half a block of casa on x and z, facing a random
                    // yaw.
                    a.moveTo(casa.x + level.random.nextDouble() - .5, casa.y, casa.z + level.random.nextDouble() - .5,
                            level.random.nextFloat() * 360, 0);
                    // Only entities the level accepted join the group.
                    if (level.addFreshEntity(a)) g.m.add(a);
                }
                if (!g.m.isEmpty()) GRUPOS.add(g);
            }
        }
        // Dropping a vanished golem here lets the block below spawn a replacement in the same
        // call.
        if (golem != null && sumiu(level, golem)) golem = null;     // sumiu: pode nascer outro
        if (!ato && golem != null) { golem.discard(); golem = null; } // sem ato, sem golem
        if (ato && golem == null) {
            final Vec3 casa = AbrigoServer.ponto(level, 0.1);
            if (casa != null) {
                final GolemTristeEntity g = new GolemTristeEntity(Registro.GOLEM.get(), level);
                g.area(area);
                g.moveTo(casa.x, casa.y, casa.z, level.random.nextFloat() * 360, 0);
                if (level.addFreshEntity(g)) golem = g;
            }
        }
    }

    /** as skins ainda sem dono em algum grupo, embaralhadas. */
    private static java.util.List<Integer> skinsLivres(final net.minecraft.util.RandomSource rng) {
        final java.util.List<Integer> skins = new java.util.ArrayList<>();
        for (int s = 0; s < AldeaoEntity.SKINS.length; s++) {
            final int sk = s;
            if (GRUPOS.stream().noneMatch(g -> g.m.stream().anyMatch(a -> a.skin() == sk))) skins.add(s);
        }
        // Shuffled with a java.util.Random seeded from the level RNG, so the order in which free
        // skins are used is random.
        java.util.Collections.shuffle(skins, new java.util.Random(rng.nextLong()));
        return skins;
    }

    /** removido, ou não é mais a entidade registrada com esse id. */
    private static boolean sumiu(final ServerLevel level, final net.minecraft.world.entity.Entity e) {
        // A different object now registered under the same id also counts as gone, so stale
        // references are dropped.
        return e.isRemoved() || level.getEntity(e.getId()) != e;
    }

    /** encerra a ação em curso e o grupo volta a conversar onde está o primeiro. */
    private static void acalmar(final Grupo g) {
        for (final AldeaoEntity a : g.m) soltar(a);
        g.falando = null; g.alvo = null; g.ator = null; g.destino = null;
        if (!g.m.isEmpty()) g.ponto = g.m.get(0).position();
        mudar(g, CONVERSAR, 80);
    }

    /** volta aos braços cruzados e deixa de ser agressivo. */
    private static void soltar(final AldeaoEntity a) {
        a.pose(AbstractIllager.IllagerArmPose.CROSSED);
        a.setAggressive(false);
    }

    static void onTick(final ServerTickEvent.Post event) {
        // With no groups nothing here runs, including the teardown below.
        if (GRUPOS.isEmpty()) return;
        final ServerLevel level = event.getServer().getLevel(Level.OVERWORLD);
        final AABB area = AbrigoServer.areaPets();
        if (level == null || area == null) { // sem mundo ou sem área: some tudo
            GRUPOS.forEach(g -> g.m.forEach(net.minecraft.world.entity.Entity::discard));
            GRUPOS.clear();
            if (golem != null) golem.discard();
            golem = null;
            return;
        }
        for (final Grupo g : GRUPOS) {
            // A group with any removed member is skipped until manter prunes it, so no mode code
            // reads a discarded entity.
            if (g.m.isEmpty() || g.m.stream().anyMatch(net.minecraft.world.entity.Entity::isRemoved)) continue;
            tick(level, area, g);
        }
        // Empty groups are dropped before NOVOS is merged, so groups split off this tick survive
        // even though they were never ticked.
        GRUPOS.removeIf(g -> g.m.isEmpty()); // grupo absorvido pelo destino sai
        GRUPOS.addAll(NOVOS);
        NOVOS.clear();
    }

    /** lugar do aldeão de índice i: num círculo ao redor do ponto do grupo. */
    private static Vec3 vaga(final Grupo g, final int i) {
        final int n = g.m.size();
        if (n <= 1) return g.ponto;
        final double a0 = 2 * Math.PI * i / n;
        // Example: four members get radius 0.8 + 0.25 × 4 = 1.8 blocks, spaced 90 degrees apart
        // starting on +x.
        final double raio = 0.8 + 0.25 * n;   // o círculo cresce com o grupo
        return g.ponto.add(Math.cos(a0) * raio, 0, Math.sin(a0) * raio);
    }

    private static void tick(final ServerLevel level, final AABB area, final Grupo g) {
        final net.minecraft.util.RandomSource rng = level.random;
        g.t++;
        // quem saiu da área (com folga) volta ao abrigo
        for (final AldeaoEntity a : g.m) {
            // Allows a 4-block margin beyond the area. If AbrigoServer has no point, the member
            // stays where it is.
            if (!area.inflate(4).contains(a.position())) {
                final Vec3 casa = AbrigoServer.ponto(level, 0.1);
                if (casa != null) { a.getNavigation().stop(); a.teleportTo(casa.x, casa.y, casa.z); }
            }
        }
        switch (g.modo) {
            case ANDAR, CORRER, JUNTAR -> {
                if (g.modo == JUNTAR) {
                    if (g.destino == null || g.destino == g || g.destino.m.isEmpty()
                            || !GRUPOS.contains(g.destino)) { // destino inválido: desistem
                        g.destino = null;
                        g.ponto = g.m.get(0).position();
                        mudar(g, CONVERSAR, 100);
                        break;
                    }
                    g.ponto = g.destino.m.get(0).position(); // seguem o grupo de destino
                }
                // Speed is multiplied by ritmo; for example, a calm member walking moves at 0.45 ×
                // 0.85 ≈ 0.38.
                final double vel = g.modo == CORRER ? 0.66 : 0.45;
                boolean estaAqui = true;
                for (int i = 0; i < g.m.size(); i++) {
                    final AldeaoEntity a = g.m.get(i);
                    final Vec3 vaga = vaga(g, i);
                    // 6.25 is 2.5 squared; distances here are always compared squared.
                    if (a.position().distanceToSqr(vaga) > 6.25) {     // >2,5 blocos: ainda a caminho
                        estaAqui = false;
                        // Because mudar leaves t at 0, t % 20 == 1 sends every member off on the
                        // mode's first tick. After that they re-path every 20 ticks, or when a
                        // path ends.
                        if (g.t % 20 == 1 || a.getNavigation().isDone()) {
                            a.getNavigation().moveTo(vaga.x, vaga.y, vaga.z, vel * ritmo(a)); // não refaz o caminho todo tick
                        }
                    }
                }
                // chegaram todos, ou o tempo acabou
                if (estaAqui || g.t > g.dur) {
                    // perto do destino: juntam-se a ele
                    if (g.modo == JUNTAR && g.m.get(0).position().distanceToSqr(g.ponto) < 49) {
                        final Grupo destino = g.destino;
                        for (final AldeaoEntity a : g.m) a.getNavigation().stop();
                        // Members are appended to the destination, so its vaga indices and ring
                        // radius grow. Its mode and timer are left untouched.
                        destino.m.addAll(g.m);
                        // The group is emptied rather than removed because onTick is still
                        // iterating GRUPOS. A group whose destino is this one gives up on its next
                        // tick, since destino.m is empty.
                        g.m.clear();                       // o grupo vazio sai da GRUPOS no fim do tick
                        return;
                    }
                    for (final AldeaoEntity a : g.m) {
                        a.getNavigation().stop();
                        // quem ficou muito para trás (>12 blocos) é trazido ao primeiro
                        if (!estaAqui && a.position().distanceToSqr(g.m.get(0).position()) > 144) {
                            final Vec3 c = g.m.get(0).position();
                            a.teleportTo(c.x, c.y, c.z);
                        }
                    }
                    // If everyone arrived, the target stays as the new centre. Otherwise, and
                    // always after a failed merge, the centre moves to the first member.
                    if (!estaAqui || g.modo == JUNTAR) g.ponto = g.m.get(0).position();
                    g.destino = null;
                    // Calm groups talk for 160–299 ticks, others for 90–229.
                    mudar(g, CONVERSAR, (tem(g, CALMO) ? 160 : 90) + rng.nextInt(140)); // o calmo conversa mais tempo
                }
            }
            case OLHAR -> {
                // todos olham o jogador mais perto
                for (final AldeaoEntity a : g.m) {
                    final ServerPlayer p = jogadorPerto(level, a, 12);
                    if (p != null) a.getLookControl().setLookAt(p, 30, 30);
                }
                if (g.t > g.dur) mudar(g, CONVERSAR, 100 + rng.nextInt(160));
            }
            case PERSEGUIR -> { // vai atrás do jogador, armado
                // Only the first member acts; destacar makes this a one-member group.
                final AldeaoEntity caça = g.m.get(0);
                final ServerPlayer praga = jogadorPerto(level, caça, 24);
                if (praga == null || g.t > g.dur) {      // despistou; cansou
                    soltar(caça);
                    caça.getNavigation().stop();
                    g.ponto = caça.position();
                    mudar(g, CONVERSAR, 100);
                    return;
                }
                // The tick counter is raised before the switch and mudar resets it to 0, so t == 1
                // is the first tick of a mode. Checks against 1 run once, at its start.
                if (g.t == 1) { caça.pose(AbstractIllager.IllagerArmPose.ATTACKING); caça.setAggressive(true); }
                caça.getLookControl().setLookAt(praga, 30, 30);
                if (g.t % 10 == 1) caça.getNavigation().moveTo(praga, 0.62);
                // Every 14 ticks, within 2.5 blocks, it swings and shows particles; no damage is
                // dealt.
                if (g.t % 14 == 0 && caça.distanceToSqr(praga) < 6.25) {
                    caça.swing(InteractionHand.MAIN_HAND);
                    level.sendParticles(ParticleTypes.ANGRY_VILLAGER,
                            caça.getX(), caça.getY() + 2.1, caça.getZ(), 2, 0.3, 0.2, 0.3, 0);
                }
            }
            case VISITAR -> { // o grupo vai até o jogador mais perto
                final AldeaoEntity l = g.m.get(0);
                final ServerPlayer pl = jogadorPerto(level, l, 24);
                if (pl == null || g.t > g.dur) {
                    for (final AldeaoEntity a : g.m) a.getNavigation().stop();
                    g.ponto = l.position();
                    mudar(g, CONVERSAR, 120 + rng.nextInt(160));
                    return;
                }
                for (final AldeaoEntity a : g.m) {
                    a.getLookControl().setLookAt(pl, 30, 30);
                    // 12.25 is 3.5 squared. Members re-path every 20 ticks and stop once closer.
                    if (a.distanceToSqr(pl) > 12.25) {   // param a 3,5 blocos
                        if (g.t % 20 == 1) a.getNavigation().moveTo(pl, 0.45 * ritmo(a));
                    } else a.getNavigation().stop();
                }
            }
            case CONVERSAR -> {
                // sozinho: olha o jogador ou à toa, resmunga às vezes e decide logo
                if (g.m.size() == 1) {
                    final AldeaoEntity s = g.m.get(0);
                    final ServerPlayer quem = jogadorPerto(level, s, temp(s) == CURIOSO ? 12 : 7);
                    if (quem != null) s.getLookControl().setLookAt(quem, 20, 30);
                    else if (g.t % 50 == 1) {
                        final double a0 = rng.nextDouble() * Math.PI * 2;
                        s.getLookControl().setLookAt(s.getX() + Math.cos(a0) * 4, s.getEyeY() + rng.nextDouble() - .5, s.getZ() + Math.sin(a0) * 4, 15, 30);
                    }
                    if (g.t % 90 == 0 && rng.nextInt(4) == 0) s.playSound(s.voz(), 0.4F, 0.9F + rng.nextFloat() * 0.3F);
                    // A lone aldeão talks for at most 80 ticks, whatever dur is.
                    if (g.t > Math.min(g.dur, 80)) proximo(level, g); // monólogo curto!
                    return;
                }
                // troca quem fala de vez em quando
                if (g.falando == null || !g.m.contains(g.falando) || g.t % 60 == 0 && rng.nextInt(2) == 0) {
                    g.falando = g.m.get(rng.nextInt(g.m.size()));
                    g.falando.playSound(g.falando.voz(), 0.5F, 0.9F + rng.nextFloat() * 0.3F);
                    if (rng.nextInt(temp(g.falando) == BRINCALHAO ? 2 : 6) == 0) g.falando.getJumpControl().jump(); // o brincalhão pula mais
                }
                for (final AldeaoEntity a : g.m) {
                    final ServerPlayer quem = jogadorPerto(level, a, temp(a) == CURIOSO ? 12 : 5);
                    if (quem != null && a != g.falando) a.getLookControl().setLookAt(quem, 20, 30);
                    else if (a != g.falando) a.getLookControl().setLookAt(g.falando, 20, 30);
                    else a.getLookControl().setLookAt(g.ponto.x, a.getEyeY(), g.ponto.z, 20, 30);
                }
                if (g.t > g.dur) proximo(level, g);
            }
            case BRIGA -> {
                final AldeaoEntity a = g.ator, b = g.alvo;
                // Either side leaving the group ends the fight through acalmar.
                if (a == null || b == null || !g.m.contains(a) || !g.m.contains(b)) { acalmar(g); return; } // um dos dois saiu
                if (g.t == 1) {
                    a.pose(AbstractIllager.IllagerArmPose.ATTACKING); a.setAggressive(true);
                    a.playSound(a.voz(), 0.7F, 0.7F);
                    level.sendParticles(ParticleTypes.ANGRY_VILLAGER,
                            a.getX(), a.getY() + 2.1, a.getZ(), 4, 0.3, 0.2, 0.3, 0);
                }
                a.getLookControl().setLookAt(b, 30, 30);
                if (g.t % 10 == 1) a.getNavigation().moveTo(b, 0.6);
                // o alvo foge para um ponto próximo de tempos em tempos
                if (g.t % 40 == 1) {
                    // The target flees to a spot within 8 blocks every 40 ticks. If no spot is
                    // found, it keeps its current path.
                    final Vec3 onde = AbrigoServer.destino(level, b.position(), 8);
                    if (onde != null) b.getNavigation().moveTo(onde.x, onde.y, onde.z, 0.62 * ritmo(b));
                }
                if (g.t % 14 == 0 && a.distanceToSqr(b) < 6.25) { // golpe leve: um pulo e um som, sem dano
                    a.swing(InteractionHand.MAIN_HAND);
                    b.getJumpControl().jump();
                    level.sendParticles(ParticleTypes.CRIT,
                            b.getX(), b.getY() + 1.2, b.getZ(), 6, 0.2, 0.3, 0.2, 0.1);
                    b.playSound(SoundEvents.PLAYER_ATTACK_WEAK, 0.5F, 1F);
                }
                for (final AldeaoEntity o : g.m) { if (o != a && o != b) o.getLookControl().setLookAt(a, 30, 30); } // a plateia olha o agressor
                if (g.t > g.dur) {
                    // fim: fazem as pazes e o grupo anda
                    soltar(a);
                    for (final AldeaoEntity u : new AldeaoEntity[]{a, b}) {
                        u.getNavigation().stop();
                        level.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                                u.getX(), u.getY() + 1.6, u.getZ(), 6, 0.3, 0.4, 0.3, 0);
                    }
                    g.ponto = a.position();
                    // After making up, the group regathers around the aggressor for up to 300
                    // ticks.
                    mudar(g, ANDAR, 300);
                }
            }
            case INVOCAR -> {
                final AldeaoEntity inv = g.ator;
                if (inv == null || !g.m.contains(inv)) { acalmar(g); return; }
                final boolean nevasca = inv.skin() == 3; // a skin 3 invoca neve
                if (g.t == 1) {
                    inv.pose(AbstractIllager.IllagerArmPose.SPELLCASTING);
                    inv.playSound(SoundEvents.EVOKER_PREPARE_SUMMON, 0.6F, 1F);
                }
                inv.getLookControl().setLookAt(g.ponto.x, inv.getEyeY() + 1.0, g.ponto.z, 20, 30);
                for (final AldeaoEntity o : g.m) { if (o != inv) o.getLookControl().setLookAt(inv, 20, 30); } // a plateia assiste
                // The spiral angle steps 0.35 rad per tick and the height 0.025 blocks per tick,
                // so by t = 78 the particles sit about 2.15 blocks up.
                if (g.t < 80 && g.t % 3 == 0) { // a espiral de partículas sobe até o feitiço
                    final double ang = g.t * 0.35;
                    level.sendParticles(nevasca ? ParticleTypes.SNOWFLAKE : ParticleTypes.WITCH,
                            inv.getX() + Math.cos(ang) * 0.9, inv.getY() + 0.2 + g.t * 0.025, inv.getZ() + Math.sin(ang) * 0.9, 2, 0.05, 0.05, 0.05, 0);
                    level.sendParticles(ParticleTypes.ENCHANT,
                            inv.getX(), inv.getY() + 2.2, inv.getZ(), 3, 0.4, 0.3, 0.4, 0.5);
                }
                if (g.t == 80) { // o feitiço estoura à frente do invocador
                    // A horizontal unit vector from the head yaw at pitch 0, scaled to 1.5 blocks
                    // ahead.
                    final Vec3 p = inv.position().add(Vec3.directionFromRotation(0, inv.getYHeadRot()).scale(1.5));
                    inv.playSound(SoundEvents.EVOKER_CAST_SPELL, 0.6F, 1F);
                    level.sendParticles(
                            nevasca ? ParticleTypes.SNOWFLAKE : ParticleTypes.TOTEM_OF_UNDYING,
                            p.x, p.y + 1.2, p.z, 40, 0.3, 0.5, 0.3, 0.25);
                    level.sendParticles(ParticleTypes.END_ROD,
                            p.x, p.y + 1.2, p.z, 12, 0.2, 0.4, 0.2, 0.05);
                    inv.pose(AbstractIllager.IllagerArmPose.CROSSED);
                    for (final AldeaoEntity o : g.m) {
                        if (o == inv) continue;
                        o.pose(AbstractIllager.IllagerArmPose.CELEBRATING);
                        o.getJumpControl().jump();
                    }
                }
                if (g.t > 80 && g.t % 12 == 0) { for (final AldeaoEntity o : g.m) { if (o != inv) o.getJumpControl().jump(); } } // a plateia comemora pulando
                // The whole spell lasts 130 ticks: 80 of casting, then 50 of celebration.
                if (g.t >= 130) { for (final AldeaoEntity o : g.m) o.pose(AbstractIllager.IllagerArmPose.CROSSED); mudar(g, CONVERSAR, 140 + rng.nextInt(200)); }
            }
            // Any unknown mode falls back to talking.
            default -> mudar(g, CONVERSAR, 100);
        }
    }

    private static void mudar(final Grupo g, final int modo, final int dur) {
        g.modo = modo; g.t = 0; g.dur = dur; g.falando = null;
    }

    /** um aldeão deixa o grupo e forma um grupo só seu, rumo a um ponto próximo. */
    private static Grupo sair(final ServerLevel level, final Grupo g, final AldeaoEntity a, final boolean levar) {
        g.m.remove(a); soltar(a);
        final Grupo novo = new Grupo();
        novo.m.add(a);
        final Vec3 t = AbrigoServer.destino(level, a.position(), 36);
        // With no destination within 36 blocks, the ring centre stays where the aldeão is.
        novo.ponto = t != null ? t : a.position();
        mudar(novo, levar ? CORRER : ANDAR, 400);
        // Not added to GRUPOS now because this runs while onTick iterates it.
        NOVOS.add(novo);    // entra em GRUPOS no fim do tick
        return novo;
    }

    /** tira o aldeão do seu grupo (se houver outros) e o põe a visitar o jogador
        mais perto por {@code ticks}; com {@code bate}, a persegui-lo armado. */
    static void destacar(final ServerLevel level, final AldeaoEntity a, final boolean bate, final int ticks) {
        Grupo com = null;
        // The last group holding the aldeão wins; an aldeão is expected in only one group.
        for (final Grupo g : GRUPOS) if (g.m.contains(a)) com = g;
        if (com == null) return; // não está em grupo algum
        Grupo meu = com;
        // A lone aldeão keeps its own group. Otherwise it splits off, and the old group is calmed
        // only if the aldeão was its ator or alvo.
        if (meu.m.size() > 1) {
            final boolean eratora = meu.ator == a || meu.alvo == a;
            meu.m.remove(a);
            if (eratora) acalmar(meu);
            meu = new Grupo();
            meu.m.add(a);
            // Adds to GRUPOS directly rather than through NOVOS, so this must not run while onTick
            // is iterating GRUPOS.
            GRUPOS.add(meu);
        }
        soltar(a);
        meu.destino = null;
        meu.ponto = a.position();
        mudar(meu, bate ? PERSEGUIR : VISITAR, ticks);
    }

    /** chance (%) de o aldeão deixar o grupo; maior em grupos de quatro ou mais. */
    private static int vontadeDeSair(final AldeaoEntity a, final int tamanho) {
        final int medo = switch (temp(a)) {
            case BRAVO -> 25;
            case CALMO -> 15;
            case CURIOSO -> 30;
            case SOLITARIO -> 55;
            case BRINCALHAO, MEDROSO -> 22;
            default -> 0;
        };
        // Example: a solitário in a group of four leaves at 55 + 15 = 70%. SOCIAVEL (0) never
        // leaves and gets no bonus.
        return medo == 0 ? 0 : medo + (tamanho >= 4 ? 15 : 0);
    }

    /** escolhe a próxima ação do grupo quando a atual termina. */
    private static void proximo(final ServerLevel level, final Grupo g) {
        final net.minecraft.util.RandomSource rng = level.random;
        int n = g.m.size();
        // SEPARAR: quem não aguenta mais vira grupo novo; às vezes, leva outro junto
        if (n >= 2) {
            final AldeaoEntity out = g.m.get(rng.nextInt(n));
            if (rng.nextInt(100) < vontadeDeSair(out, n)) {
                final Grupo novo = sair(level, g, out, false);
                // em grupos de três ou mais, um segundo pode ir junto (nunca o solitário)
                if (n >= 3 && rng.nextInt(100) < 35) {
                    // Drawn from those still in g after the first left; picking a solitário means
                    // nobody follows.
                    final AldeaoEntity o2 = g.m.get(rng.nextInt(g.m.size()));
                    if (temp(o2) != SOLITARIO) { g.m.remove(o2); soltar(o2); novo.m.add(o2); }
                }
                // n only shrinks here from at least 2, so at least one member always stays and
                // g.m.get(0) below works. n can drop to 1, which rules out fights and raises the
                // merge chance.
                n = g.m.size();
            }
        }
        // o grupo mais perto (até 40 blocos) que não esteja juntando nem brigando
        Grupo alvo = null; double melhor = 40 * 40;
        for (final Grupo h : GRUPOS) {
            if (h == g || h.m.isEmpty() || h.modo == JUNTAR || h.modo == BRIGA) continue;
            final double d = h.m.get(0).position().distanceToSqr(g.m.get(0).position());
            if (d < melhor) { melhor = d; alvo = h; }
        }
        // juntar-se a ele: o sociável quer mais, o solitário quase nunca
        if (alvo != null) {
            int cv = switch (temp(g.m.get(0))) { case SOCIAVEL -> 35; case SOLITARIO -> 4; default -> 12; };
            // Integer maths: a lone sociável gets 35 * 3 / 2 = 52, and a solitário in a group of
            // four or more gets 4 / 3 = 1.
            if (n == 1) cv = cv * 3 / 2; if (n >= 4) cv /= 3;
            if (rng.nextInt(100) < cv) {
                g.destino = alvo;
                mudar(g, JUNTAR, 500);
                return;
            }
        }
        final java.util.List<AldeaoEntity> valentes = g.m.stream().filter(AldeaoEntity::invocador).toList();
        final java.util.List<AldeaoEntity> bestas = g.m.stream().filter(x -> !x.aldeao()).toList();
        final java.util.List<AldeaoEntity> bravos = bestas.stream().filter(x -> temp(x) == BRAVO).toList();
        int roll = rng.nextInt(100);
        final boolean tem = g.m.stream().anyMatch(x -> jogadorPerto(level, x, 12) != null);
        // chance de briga: só com quem não é aldeão, maior quanto mais bravos houver
        final int briga = n >= 2 && !bestas.isEmpty() ? 6 + bravos.size() * 10 : 0;
        // Without an invoker, a roll under 14 still falls into the fight test below, so a fight's
        // real chance is 14 + briga percent. With one bravo that is 14 + 16 = 30.
        if (roll < 14 && !valentes.isEmpty()) { g.ator = valentes.get(rng.nextInt(valentes.size())); mudar(g, INVOCAR, 130); }
        else if (briga > 0 && roll < 14 + briga) {
            final java.util.List<AldeaoEntity> pauta = !bravos.isEmpty() && rng.nextInt(4) != 0 ? bravos : bestas;
            g.ator = pauta.get(rng.nextInt(pauta.size()));
            final AldeaoEntity ator = g.ator;
            // outros is never empty, since a fight needs n >= 2 and only the actor is filtered
            // out.
            final java.util.List<AldeaoEntity> outros = g.m.stream().filter(x -> x != ator).toList();
            g.alvo = outros.get(rng.nextInt(outros.size()));
            // os medrosos de fora da briga fogem correndo
            for (final AldeaoEntity o : new java.util.ArrayList<>(g.m)) {
                if (temp(o) == MEDROSO && o != g.ator && o != g.alvo) sair(level, g, o, true);
            }
            mudar(g, BRIGA, 160 + rng.nextInt(100));
        }
        else if (roll < 50 && tem) mudar(g, OLHAR, 60 + rng.nextInt(80));
        // com um curioso no grupo e um jogador perto, vão visitá-lo
        else if (roll < 62 && tem(g, CURIOSO) && jogadorPerto(level, g.m.get(0), 20) != null) {
            mudar(g, VISITAR, 200 + rng.nextInt(120));
        } else {
            final Vec3 t = AbrigoServer.destino(level, g.m.get(0).position(), 36);
            if (t == null) { mudar(g, CONVERSAR, 100); return; } // sem destino: continuam conversando
            g.ponto = t;
            // às vezes vão correndo; com um brincalhão, mais vezes
            mudar(g, roll >= (tem(g, BRINCALHAO) ? 86 : 93) ? CORRER : ANDAR, 500);
        }
    }

    /** o jogador (não espectador) mais perto dentro do raio, ou null. */
    private static ServerPlayer jogadorPerto(final ServerLevel level, final net.minecraft.world.entity.Entity e, final double raio) {
        ServerPlayer melhor = null;
        // Only players strictly closer than raio count, and ties keep the first player found.
        // Spectators are ignored.
        double melhorD = raio * raio;
        for (final ServerPlayer p : level.players()) {
            final double d = p.distanceToSqr(e);
            if (d < melhorD && !p.isSpectator()) { melhorD = d; melhor = p; }
        }
        return melhor;
    }
}
