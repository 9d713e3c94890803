package br.com.lanromex.ui.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * "Narrador da partida": fala o que está acontecendo (trechos curtos de áudio)
 * nos momentos em que faz sentido. É tudo interpretado do placar e do
 * tempo que JÁ vêm da rede — não há regra de gameplay segurando a frase.
 * <p>
 * Falas entram numa fila de prioridade: uma pendente de prioridade maior
 * substitui a de menor. Só o resultado corta a fala atual; o resto espera
 * ela terminar e o silêncio mínimo de 8 s.
 * Cada evento tem variantes sorteadas sem repetir a última. Os sons são
 * opcionais: sem o pack de sons instalado, o narrador fica mudo sem quebrar
 * nada (SoundEvents ausentes são ignorados).
 */
final class Narrador {

    private Narrador() {}

    // prioridades — valor maior atropela
    private static final int REACAO = 1; // inimigo encostando etc. (toca se nada fala)
    private static final int CHECKPOINT = 2; // marcos de progresso
    private static final int LIDERANCA = 3; // quem assumiu/caiu da liderança
    private static final int TEMPO = 4; // início, 2min, 1min, 30s
    private static final int RESULTADO = 5; // vitória/derrota/empate — fala SEMPRE

    private static final long INTERVALO = 8_000L; // silêncio mínimo entre falas

    // estado da partida atual
    private static boolean started;
    private static int duration; // duração total (s), tirada do primeiro placar
    private static boolean said2, said1, said30; // avisos de tempo
    // Marcos por % do alvo OU do tempo decorrido — o que chegar primeiro.
    private static boolean midDone;
    private static final int[] CHECKPOINTS = {25, 45, 75, 90}; // % de caminho
    private static final boolean[] checkDone = new boolean[CHECKPOINTS.length];
    private static int announcedLead; // -1 = fundo, 0 = empate, +1 = frente
    private static int candidateLead;
    private static long candidateSince;
    private static final ArrayDeque<long[]> history = new ArrayDeque<>(); // {quando, placar nosso-deles}
    private static long lastSample;
    private static final Map<String, Long> cooldown = new HashMap<>(); // evento tático -> quando falou por último
    private static final Map<String, Integer> lastVariant = new HashMap<>();
    private static final Map<String, Integer> variants = new HashMap<>(); // nome SEM número -> nº de variantes

    // fila de fala: no máximo uma pendente (menor prioridade perde)
    private static String pending;
    private static int pendingPrio;
    private static long lastPlayAt;
    private static SoundInstance current;
    private static String pre = "";

    static void onBoard(JsonObject md) {
        try {
            // A board without "fase" is treated as RUNNING.
            String fase = md.has("fase") ? md.get("fase").getAsString() : "RUNNING";
            if ("COUNTDOWN".equals(fase)) {
                countdownBeep(md.get("segundos").getAsInt());
                return;
            }
            if (!"RUNNING".equals(fase)) return;
            boolean ggAtivo = md.has("gg") && md.get("gg").getAsBoolean();
            boolean tdm = md.has("tdm") && md.get("tdm").getAsBoolean();
            if (ggAtivo) return; // modo gg não é narrado

            // meu placar e o dos adversários
            String self = Minecraft.getInstance().getUser().getName();
            int mine = 0;
            int maxEnemy = 0;
            boolean achei = false;
            if (tdm) {
                int time = 0;
                for (JsonElement el : md.getAsJsonArray("jogadores")) {
                    JsonObject o = el.getAsJsonObject();
                    if (o.has("nome") && o.get("nome").getAsString().equalsIgnoreCase(self))
                        time = o.get("time").getAsInt();
                }
                // Only teams 1 (blue) and 2 (red) are narrated. A player not found in the list
                // gives 0 and is skipped.
                if (time != 1 && time != 2) return;
                int azul = md.get("azul").getAsInt();
                int vermelho = md.get("vermelho").getAsInt();
                mine = time == 1 ? azul : vermelho;
                maxEnemy = time == 1 ? vermelho : azul;
                achei = true;
            } else {
                for (JsonElement el : md.getAsJsonArray("jogadores")) {
                    JsonObject o = el.getAsJsonObject();
                    // A missing "abates" counts as 0. With no opponents, maxEnemy stays 0.
                    int abates = o.has("abates") ? o.get("abates").getAsInt() : 0;
                    if (o.has("nome") && o.get("nome").getAsString().equalsIgnoreCase(self)) {
                        mine = abates;
                        achei = true;
                    } else {
                        maxEnemy = Math.max(maxEnemy, abates);
                    }
                }
            }
            // Nothing is narrated if our own name isn't on the board.
            if (!achei) return;
            // TDM usa o placar do time; FFA conta o próprio individual (máximo
            // entre inimigos). Mesma implementação, prefixos de voz diferentes.
            pre = tdm ? "" : "ffa_";

            int segundos = md.get("segundos").getAsInt();
            int meta = md.get("meta").getAsInt();
            int lead = mine - maxEnemy;
            // A lead counts as comfortable at 5 points or 20% of the target, whichever is larger.
            // With a target of 30 that is ceil(6.0) = 6; with a target of 10 the floor of 5
            // applies.
            boolean folgado = Math.abs(lead) >= Math.max(5, (int) Math.ceil(meta * 0.20));
            long now = Util.getMillis();

            if (!started) {
                started = true;
                // Kept at least 1 because it divides the remaining time when pct is computed
                // below.
                duration = Math.max(segundos, 1);
                // partida já começando abaixo de um marco de tempo não
                // anuncia esse marco
                said2 = segundos <= 120;
                said1 = segundos <= 60;
                said30 = segundos <= 30;
                lastSample = now;
                history.add(new long[]{now, lead});
                say(tdm ? "inicio_tdm" : "inicio_ffa", TEMPO);
                // The first running board only queues the opening line and returns, so no other
                // check runs on that update.
                return;
            }

            // --- tempo ---
            if (!said2 && segundos <= 120) {
                said2 = true;
                say(pre + "tempo_2min", TEMPO);
            } else if (!said1 && segundos <= 60) {
                // Each branch also sets the earlier flags, and only one time warning is checked
                // per update.
                said2 = true;
                said1 = true;
                say(pre + "tempo_1min", TEMPO);
            } else if (!said30 && segundos <= 30) {
                said2 = true;
                said1 = true;
                said30 = true;
                // A tie counts as behind here.
                say(pre + (lead > 0 ? "tempo_30s_frente" : "tempo_30s_atras"), TEMPO);
            }

            // --- liderança: debounce de 3 s pra não brigar com empate rápido ---
            int cand = Integer.signum(lead);
            if (cand != candidateLead) {
                candidateLead = cand;
                candidateSince = now;
            }
            // A change only counts after the sign of the lead has held for 3 s, and it is checked
            // only when a board arrives.
            if (candidateLead != announcedLead && now - candidateSince >= 3_000L) {
                // "Took the lead" is said only when moving from tie or behind to ahead. "Lost it"
                // is said when moving from ahead to tie or behind. Going from behind to a tie is
                // silent but still recorded.
                if (candidateLead > 0 && announcedLead <= 0)
                    say(pre + "lideranca_assumiu", LIDERANCA);
                else if (announcedLead > 0) say(pre + "lideranca_perdeu", LIDERANCA);
                announcedLead = candidateLead;
            }

            // --- metade do alvo atingida por alguém ---
            int leader = Math.max(mine, maxEnemy);
            // Someone reached half the target, for example 15 with a target of 30.
            if (!midDone && meta > 0 && leader * 2 >= meta) {
                midDone = true;
                // Also marks the 45% checkpoint as done, so the same update doesn't earn a second
                // progress line for it.
                checkDone[1] = true;
                // On a tie nothing is said, but the milestone is still used up.
                if (lead != 0)
                    say(pre + (lead > 0 ? (folgado ? "metade_frente_folga" : "metade_frente")
                            : (folgado ? "metade_atras_folga" : "metade_atras")), CHECKPOINT);
            }

            // --- checkpoints por marco: tempo decorrido vs. leader/meta.
            // Cada marco é marcado no máximo uma vez. ---
            float pct = Math.max(1f - (float) segundos / duration, meta > 0 ? (float) leader / meta : 0f) * 100f;
            // pct is the larger of time elapsed and leader/target. For example, with 180 s total
            // and 135 s left, time gives 25%; a leader with 12 of 30 gives 40%. So pct is 40 and
            // only the 25% mark is crossed.
            int crossed = -1;
            for (int i = 0; i < CHECKPOINTS.length; i++) {
                if (!checkDone[i] && pct >= CHECKPOINTS[i]) {
                    checkDone[i] = true;
                    crossed = i;
                }
            }
            // Several marks crossed together produce one line. On a tie the marks are used up
            // silently.
            if (crossed >= 0 && lead != 0)
                say(pre + (lead > 0 ? (folgado ? "vencendo_folga" : "vencendo")
                        : (folgado ? "perdendo_folga" : "perdendo")), CHECKPOINT);

            // --- amostra a cada 5 s, janela de até 35 s: compara com a amostra
            // mais antiga (25 s ou mais) e reage a variação de 3+ no saldo ---
            if (now - lastSample >= 5_000L) {
                lastSample = now;
                history.add(new long[]{now, lead});
                // Samples older than 35 s are dropped, but at least one is always kept for the
                // comparison.
                while (history.size() > 1 && now - history.peekFirst()[0] > 35_000L)
                    history.pollFirst();
            }
            long[] old = history.peekFirst();
            // A reaction needs a sample at least 25 s old. delta is the change in our-minus-theirs
            // since then. For example, a lead of +4 that drops to +1 gives -3, which means
            // inimigo_encostando. A tied score triggers no reaction.
            if (old != null && now - old[0] >= 25_000L) {
                int delta = lead - (int) old[1];
                String reacao = null;
                if (lead > 0 && delta <= -3) reacao = "inimigo_encostando";
                else if (lead > 0 && delta >= 3) reacao = "abrindo_vantagem";
                else if (lead < 0 && delta >= 3) reacao = "encostando";
                else if (lead < 0 && delta <= -3) reacao = "ficando_atras";
                if (reacao != null
                        && now - cooldown.getOrDefault(reacao, -45_000L) >= 45_000L) {
                    cooldown.put(reacao, now); // ancora o cooldown
                    say(pre + reacao, REACAO);
                }
            }
        } catch (Exception e) {
            // narrador nunca derruba a HUD
        }
    }

    /**
     * Resultado do fim de partida. TDM usa o placar do time do jogador.
     */
    static void result(String mode, String outcome, int team, int finalAzul, int finalVermelho,
            int meta) {
        // sem time válido não há resultado a anunciar
        if ("tdm".equals(mode) && (team == 1 || team == 2))
            resultado("", outcome, team == 1 ? finalAzul : finalVermelho,
                    team == 1 ? finalVermelho : finalAzul, meta);
    }

    static void resultFfa(String outcome, int mine, int topEnemy, int meta) {
        resultado("ffa_", outcome, mine, topEnemy, meta);
    }

    private static void resultado(String preFfa, String outcome, int mine, int enemy, int meta) {
        String key;
        if ("DRAW".equals(outcome))
            key = "empate";
        else if ("WIN".equals(outcome)) {
            // A crushing margin is 40% of the target. With a target of 30 the winner needs 12 or
            // more points of difference.
            if (meta > 0 && mine - enemy >= meta * 0.40) key = "vitoria_esmagadora";
            else if (meta > 0 && mine >= meta) {
                // bateu a meta: metade das vezes usa a fala específica
                key = Math.random() < 0.5 ? "vitoria_meta" : "vitoria";
            } else key = "vitoria";
        } else {
            int diference = enemy - mine;
            if (meta > 0 && diference >= meta * 0.40) key = "derrota_esmagadora";
            else if (diference <= 2 && diference >= 1) key = "derrota_apertada";
            else if (meta > 0 && enemy >= meta) {
                key = Math.random() < 0.5 ? "derrota_meta" : "derrota";
            } else key = Math.random() < 0.5 ? "derrota_tempo" : "derrota";
        }
        // reset() clears pending, so the result has to be queued after it. This also leaves the
        // next match starting from clean state.
        reset();
        // In FFA, a key with no audio falls back to the plain ffa_vitoria or
        // ffa_derrota_tempo/ffa_derrota. For example, a missing ffa_vitoria_meta plays
        // ffa_vitoria. A draw keeps its key.
        if (!preFfa.isEmpty() && count(preFfa + key) == 0) {
            key = key.startsWith("vitoria") ? "vitoria" : key.startsWith("derrota")
                    ? count("ffa_derrota_tempo") > 0 ? "derrota_tempo" : "derrota" : key;
        }
        // Set directly instead of through say() so the result always replaces whatever is pending.
        pending = preFfa + key;
        pendingPrio = RESULTADO;
        tick();
    }

    // --- bipes do countdown (voz não dá pra "contar") ---
    private static int lastBeep = -1;

    private static void countdownBeep(int segundos) {
        // Beeps only from 5 down to 1, once per second value. lastBeep is reset by reset().
        if (segundos < 1 || segundos > 5 || segundos == lastBeep) return;
        lastBeep = segundos;
        float pitch = segundos == 1 ? 1.5f : 1.2f; // o último bipe sobe
        Minecraft.getInstance().getSoundManager()
                .play(new SimpleSoundInstance(SoundEvents.NOTE_BLOCK_BELL.value().getLocation(),
                        SoundSource.MASTER, 0.3f, pitch, RandomSource.create(), false, 0,
                        SoundInstance.Attenuation.NONE, 0, 0, 0, true));
    }

    /** Agenda uma fala pro próximo {@link #tick()}. Prioridade maior
     * substitui a pendente — a fala tocando ainda tem o silêncio de 8 s. */
    private static void say(String evento, int prio) {
        // At equal priority the first queued line stays. The later one is discarded.
        if (pending == null || prio > pendingPrio) {
            pending = evento;
            pendingPrio = prio;
        }
    }

    /**
     * Processa a fila de fala: toca a pendente se o silêncio mínimo
     * passou. Evento crítico (resultado) corta a fala atual e fala SEMPRE;
     * o resto espera a fala atual terminar E o silêncio de 8 s.
     */
    static void tick() {
        // The simulation is driven from here, so it only advances while tick() is being called.
        simulationTick();
        if (pending == null) return;
        SoundManager sm = Minecraft.getInstance().getSoundManager();
        long now = Util.getMillis();
        boolean critico = pendingPrio == RESULTADO;
        if (!critico) {
            // Other lines wait for the current sound to finish and for 8 s since the last line
            // started. lastPlayAt marks when a line started, not when it ended.
            if (current != null && sm.isActive(current)) return;
            if (now - lastPlayAt < INTERVALO) return;
        } else if (current != null) {
            // The result cuts off the line in progress.
            sm.stop(current);
        }
        String evento = pending;
        // Cleared before the audio lookup, so an event without sounds is dropped rather than
        // retried.
        pending = null;
        pendingPrio = 0;
        int n = count(evento);
        if (n == 0) return; // pack não instalado (ou tocar() com nome errado)
        // The default 0 never equals a pick, which starts at 1. With a single variant the loop
        // exits at once instead of spinning.
        int last = lastVariant.getOrDefault(evento, 0);
        int pick;
        do {
            pick = 1 + (int) (Math.random() * n);
        } while (n > 1 && pick == last);
        lastVariant.put(evento, pick);
        // Variants must be numbered narrador.<evento>.1, .2 and so on with no gaps. count() stops
        // at the first missing number.
        current = new SimpleSoundInstance(
                ResourceLocation.fromNamespaceAndPath("rizomaui",
                        "narrador." + evento + "." + pick),
                SoundSource.VOICE, 1.0f, 1.0f, RandomSource.create(), false, 0,
                SoundInstance.Attenuation.NONE, 0, 0, 0, true);
        sm.play(current);
        lastPlayAt = now;
    }

    /** Quantas variantes ({@code .1}, {@code .2}…) existem — cacheado só
     * quando há alguma. */
    private static int count(String evento) {
        Integer cached = variants.get(evento);
        if (cached != null) return cached;
        SoundManager sm = Minecraft.getInstance().getSoundManager();
        int n = 0;
        while (sm.getSoundEvent(
                ResourceLocation.fromNamespaceAndPath("rizomaui",
                        "narrador." + evento + "." + (n + 1))) != null)
            n++;
        // ausente não é cacheado: o pack pode aparecer depois
        if (n > 0) variants.put(evento, n);
        return n;
    }

    /** Descarta todo o estado da partida anterior. */
    static void reset() {
        // The variant cache, the sound in progress and lastPlayAt survive a reset, so the 8 s
        // silence carries over into the next match.
        started = false;
        duration = 0;
        midDone = false;
        said2 = said1 = said30 = false;
        java.util.Arrays.fill(checkDone, false);
        announcedLead = candidateLead = 0; // 0 = empate desde o início
        history.clear();
        cooldown.clear();
        lastVariant.clear();
        pending = null;
        pendingPrio = 0;
        lastBeep = -1;
    }

    // ---------- /narrador tocar <evento> ----------
    // Eventos sugeridos no comando; o narrador pula o que não tem áudio.
    static final String[] EVENTOS = {
            "inicio_tdm", "inicio_ffa", "inicio", "tempo_2min", "tempo_1min",
            "tempo_30s_atras", "tempo_30s_frente", "lideranca_assumiu",
            "lideranca_perdeu", "vencendo", "vencendo_folga", "perdendo",
            "perdendo_folga", "inimigo_encostando", "abrindo_vantagem",
            "encostando", "ficando_atras", "metade_frente", "metade_frente_folga",
            "metade_atras", "metade_atras_folga", "vitoria", "vitoria_meta",
            "vitoria_esmagadora", "derrota", "derrota_meta", "derrota_tempo",
            "derrota_apertada", "derrota_esmagadora", "empate",
            "ffa_tempo_2min", "ffa_tempo_1min", "ffa_tempo_30s_atras",
            "ffa_tempo_30s_frente", "ffa_vitoria", "ffa_derrota_tempo",
            "ffa_derrota_esmagadora", "ffa_empate"};

    // ---------- /narrador simular ----------
    private static final int[][] SIM = { // {segundo, azul, vermelho}
            {0, 0, 0}, {10, 3, 0}, {25, 4, 7}, {40, 10, 8}, {60, 15, 8},
            {90, 16, 16}, {120, 17, 23}, {150, 24, 25}, {170, 29, 26}, {180, 30, 26}};
    private static final int SIM_DURACAO = 180;
    private static final int SIM_META = 30;
    private static long simStart = -1;
    private static int simLast = -1;

    /** Roda uma partida TDM inventada de 3 min em tempo real, alimentando o
     * narrador pelo mesmo caminho do placar real. */
    static void simulate() {
        reset();
        simStart = Util.getMillis();
        simLast = -1;
    }

    static void stopSimulation() {
        simStart = -1;
        reset();
        SoundManager sm = Minecraft.getInstance().getSoundManager();
        if (current != null) sm.stop(current);
    }

    /** Toca um evento na hora (teste de som). Retorna false se não há áudio
     * para ele — o pack do narrador pode não estar instalado. */
    static boolean play(String evento) {
        // Checked before queuing, so a missing event leaves the queue untouched.
        if (count(evento) == 0) return false;
        pending = evento;
        pendingPrio = RESULTADO; // toca na hora, sem esperar as falas atuais
        tick();
        return true;
    }

    private static void simulationTick() {
        if (simStart < 0) return;
        // simLast makes sure each simulated second feeds at most one board, however often tick()
        // runs.
        int seg = (int) ((Util.getMillis() - simStart) / 1000);
        if (seg == simLast) return;
        simLast = seg;
        // Final score 30 x 26 with a target of 30. The margin of 4 is under 12, and blue reached
        // the target, so it plays vitoria_meta or vitoria with even odds.
        if (seg >= SIM_DURACAO) {
            simStart = -1; // fim da simulação: resultado direto
            int[] f = SIM[SIM.length - 1];
            result("tdm", "WIN", 1, f[1], f[2], SIM_META);
            return;
        }
        // interpola o placar entre os pontos da tabela
        int azul = 0, vermelho = 0;
        // Linear interpolation. For example, at second 15, between {10,3,0} and {25,4,7}, a =
        // 5/15: blue is round(3.33) = 3 and red is round(2.33) = 2.
        for (int i = 0; i + 1 < SIM.length; i++) {
            if (seg >= SIM[i][0] && seg <= SIM[i + 1][0]) {
                float a = (float) (seg - SIM[i][0]) / (SIM[i + 1][0] - SIM[i][0]);
                azul = Math.round(SIM[i][1] + (SIM[i + 1][1] - SIM[i][1]) * a);
                vermelho = Math.round(SIM[i][2] + (SIM[i + 1][2] - SIM[i][2]) * a);
                break;
            }
        }
        JsonObject md = new JsonObject();
        md.addProperty("tdm", true);
        // Counts down from 180, so the first board sets duration to 180.
        md.addProperty("segundos", SIM_DURACAO - seg);
        md.addProperty("meta", SIM_META);
        md.addProperty("azul", azul);
        md.addProperty("vermelho", vermelho);
        JsonArray jogadores = new JsonArray();
        JsonObject eu = new JsonObject();
        eu.addProperty("nome", Minecraft.getInstance().getUser().getName());
        // The local player is always on team 1, blue.
        eu.addProperty("time", 1);
        jogadores.add(eu);
        md.add("jogadores", jogadores);
        onBoard(md);
        net.minecraft.client.player.LocalPlayer p = Minecraft.getInstance().player;
        if (p != null)
            p.displayClientMessage(net.minecraft.network.chat.Component.literal(String.format(
                    "§7Simulação §f%d:%02d  §9AZUL %d §7x §c%d VERMELHO",
                    (SIM_DURACAO - seg) / 60, (SIM_DURACAO - seg) % 60, azul, vermelho)), true);
    }

    static void registerCommands(net.neoforged.neoforge.client.event.RegisterClientCommandsEvent e) {
        com.mojang.brigadier.builder.LiteralArgumentBuilder<
                net.minecraft.commands.CommandSourceStack> root =
                net.minecraft.commands.Commands.literal("narrador");
        root.then(net.minecraft.commands.Commands.literal("simular").executes(c -> {
            simulate();
            c.getSource().sendSystemMessage(
                    net.minecraft.network.chat.Component.literal(
                    "§6✦ §fSimulando uma partida TDM de 3 min (meta 30). §7/narrador parar para cancelar."));
            return 1;
        }));
        root.then(net.minecraft.commands.Commands.literal("parar").executes(c -> {
            stopSimulation();
            c.getSource().sendSystemMessage(
                    net.minecraft.network.chat.Component.literal("§6✦ §fNarrador parado."));
            return 1;
        }));
        root.then(net.minecraft.commands.Commands.literal("tocar")
                .then(net.minecraft.commands.Commands.argument("evento",
                        com.mojang.brigadier.arguments.StringArgumentType.word())
                        .suggests((c, b) -> net.minecraft.commands.SharedSuggestionProvider.suggest(
                                EVENTOS, b))
                        .executes(c -> {
                            String ev = com.mojang.brigadier.arguments.StringArgumentType
                                    .getString(c, "evento");
                            boolean ok = play(ev);
                            c.getSource().sendSystemMessage(
                                    net.minecraft.network.chat.Component.literal(ok
                                    ? "§6✦ §fTocando: §e" + ev + " §7(" + count(ev) + " variante(s))"
                                    : "§c✖ §fSem áudio para §e" + ev
                                    + "§f. O pack de sons do narrador está ativo?"));
                            return 1;
                        })));
        e.getDispatcher().register(root);
        // /sons: diagnóstico de sons (SonsDebug)
        e.getDispatcher().register(net.minecraft.commands.Commands.literal("sons")
                .executes(c -> SonsDebug.run(c.getSource())));
    }

    /** Invalida o cache de variantes. */
    static void clearCache() {
        // Only found events are cached, so this is needed after a pack that is already cached
        // changes its number of variants.
        variants.clear();
    }
}
