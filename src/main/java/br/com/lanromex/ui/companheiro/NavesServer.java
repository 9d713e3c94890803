package br.com.lanromex.ui.companheiro;

import br.com.lanromex.ui.inv.DevServer;
import br.com.lanromex.ui.inv.InvServer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.CommandEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

/**
 * Naves de cenário: de tempos em tempos cruzam o céu sobre o abrigo; só aparecem com alguém por
 * perto.
 *
 * Motivos de aparição, todos lançados por aqui:
 * - periódica (tick): {@link #esquadrilha} no abrigo, só com gente a até {@code raioAbrigo};
 * - extração (efeito de levitação): {@link #lancar} vai buscar o jogador fora do overworld;
 * - chegada: nave sobre quem volta pro overworld logo depois de ser buscado, ou sai pro mapa
 *   do mundo aberto;
 * - /explorar: nave sobre quem digita o comando no overworld;
 * - login: quem entra no servidor dentro do abrigo chega de nave (config {@code login}).
 *
 * Configurado por {@code config/rizomaui/naves.json}, lido quando o servidor inicia: ativo
 * (default = InvServer), intervaloMinutos, chanceEsquadrilha, chanceTrio, raioAbrigo, extracao,
 * chegada, login, mapa, nivelLevitacao.
 */
public final class NavesServer {

    private static final Logger LOG = LogUtils.getLogger();

    /**
     * These defaults hold until onStarted reads the config; any key missing from the file keeps
     * its value here, except ativo, which falls back to InvServer.ativo.
     */
    private static boolean ativo = true;
    private static boolean extracao = true;
    private static boolean chegada = true;
    private static boolean login = true;
    /** Login em cerimônia: uuid → [tick pra entregar a nave, id da nave (-1 = ainda não lançada)]. */
    private static final Map<UUID, long[]> LOGIN = new HashMap<>();

    private static int intervaloMinutos = 4;
    private static int raioAbrigo = 120;
    private static int nivelLevitacao = 4;
    private static double chanceEsquadrilha = 0.6D;
    private static double chanceTrio = 0.5D;
    /** Mapa de mundo aberto do /explorar (a ida do overworld pra lá desperta uma nave). */
    private static String mapa = "minecraft:openworld";
    /**
     * Zero means "not yet scheduled"; onTick then sets the first pass relative to the current game
     * time.
     */
    private static long proxima;
    /** Quando cada jogador foi buscado por uma nave (uuid → tick). */
    private static final Map<UUID, Long> PEGOU = new HashMap<>();
    /** Tick da última nave disparada via /explorar — cooldown GLOBAL (anti-spam). */
    private static long ultimaExplorar = -1_000_000L;
    /** 6000 ticks = 5 min: no máximo uma nave a cada 5 minutos por /explorar. */
    private static final long INTERVALO_EXPLORAR = 6000;

    private NavesServer() {
    }

    /**
     * Each listener's event type comes from its parameter type; onTick and onLoginTick both run on
     * ServerTickEvent.Post.
     */
    public static void register(IEventBus bus) {
        bus.addListener(NavesServer::onStarted);
        bus.addListener(NavesServer::onTick);
        bus.addListener(NavesServer::onEfeito);
        bus.addListener(NavesServer::onMundo);
        bus.addListener(NavesServer::onComando);
        bus.addListener(NavesServer::onLogin);
        bus.addListener(NavesServer::onLoginTick);
    }

    private static void onStarted(ServerStartedEvent event) {
        Path path = FMLPaths.CONFIGDIR.get().resolve("rizomaui/naves.json");
        try {
            if (!Files.exists(path)) {
                Files.createDirectories(path.getParent());
                // Written only when the file is absent, so an edited file is never overwritten.
                // chanceTrio is not written, so a fresh file keeps the 0.5 default here, while its
                // chanceEsquadrilha of 0.35 replaces the 0.6 default.
                Files.writeString(path, """
                        {
                          "_comentario": "Naves de cenário. intervaloMinutos: de quanto em quanto tempo uma nave passa sobre o abrigo (spawn do overworld), só com alguém a até raioAbrigo blocos. extracao: nave busca o jogador no fim da extração (o LanromexRules dá Levitação nivelLevitacao+1). chegada: nave passa sobre quem chega no abrigo de paraquedas. login: quem entra no servidor dentro do abrigo chega de nave (no mundo aberto não, para não entregar a base).",
                          "ativo": %s,
                          "intervaloMinutos": 4,
                          "chanceEsquadrilha": 0.35,
                          "raioAbrigo": 120,
                          "extracao": true,
                          "chegada": true,
                          "login": true,
                          "mapa": "minecraft:openworld",
                          "nivelLevitacao": 4
                        }
                        """.formatted(InvServer.ativo), StandardCharsets.UTF_8);
            }
            JsonObject json = JsonParser.parseString(Files.readString(path, StandardCharsets.UTF_8)).getAsJsonObject();
            ativo = json.has("ativo") ? json.get("ativo").getAsBoolean() : InvServer.ativo;
            // Clamped to at least 1 minute, so the 1200L multiplier in onTick never schedules a
            // pass at the current tick.
            if (json.has("intervaloMinutos")) intervaloMinutos = Math.max(1, json.get("intervaloMinutos").getAsInt());
            if (json.has("chanceTrio")) chanceTrio = Math.max(0D, Math.min(1D, json.get("chanceTrio").getAsDouble()));
            if (json.has("chanceEsquadrilha")) chanceEsquadrilha = Math.max(0D, Math.min(1D, json.get("chanceEsquadrilha").getAsDouble()));
            if (json.has("raioAbrigo")) raioAbrigo = Math.max(16, json.get("raioAbrigo").getAsInt());
            if (json.has("extracao")) extracao = json.get("extracao").getAsBoolean();
            if (json.has("chegada")) chegada = json.get("chegada").getAsBoolean();
            if (json.has("login")) login = json.get("login").getAsBoolean();
            if (json.has("mapa")) mapa = json.get("mapa").getAsString();
            // This is compared with the effect's zero-based amplifier, so 4 matches Levitation
            // shown as level 5.
            if (json.has("nivelLevitacao")) nivelLevitacao = json.get("nivelLevitacao").getAsInt();
        } catch (Exception e) {
            // Config ilegível: desliga as naves em vez de travar o servidor.
            LOG.warn("LanromexUI: não foi possível ler {}; naves de cenário desligadas", path, e);
            // Keys read before the failure keep their new values; only ativo is forced off.
            ativo = false;
        }
        proxima = 0;
        LOG.info("LanromexUI: naves de cenário {} (abrigo a cada {} min, extração {}, chegada {})",
                ativo ? "LIGADAS" : "desligadas", intervaloMinutos, extracao, chegada);
    }

    // ---------------------------------------------------------------- modelos ----

    private static int sortearModelo(ServerLevel level) {
        // A random model from 1 to 6, inclusive.
        return 1 + level.random.nextInt(6);
    }

    // ---------------------------------------------------------------- montagem ----

    /** Lança uma nave isolada numa rota (extração, chegada, /explorar e login). */
    static NaveEntity lancar(ServerLevel level, Vec3 de, int modelo, int rota, double velocidade) {
        NaveEntity nave = new NaveEntity(Registro.NAVE.get(), level);
        nave.modelo(modelo);
        nave.voo(de, level.random.nextFloat() * 360F, rota, velocidade);
        level.addFreshEntity(nave);
        return nave;
    }

    // ---------------------------------------------------------------- passagem periódica ----

    private static void onTick(ServerTickEvent.Post event) {
        if (!ativo) return;
        ServerLevel overworld = event.getServer().getLevel(Level.OVERWORLD);
        if (overworld == null) return;
        long agora = overworld.getGameTime();
        // Ticks per minute are 1200. The first pass waits at most 3 minutes, for example 3600
        // ticks when intervaloMinutos is 4; later passes wait 4800.
        if (proxima == 0) proxima = agora + 1200L * Math.min(3, intervaloMinutos);
        if (agora < proxima) return;
        // This rescheduling happens before the player check, so an empty shelter skips the pass
        // and waits a full interval.
        proxima = agora + 1200L * intervaloMinutos;

        Vec3 centro = Vec3.atBottomCenterOf(overworld.getSharedSpawnPos());
        // Squared distances are compared. The cast makes the radius multiplication use doubles, so
        // a large raioAbrigo cannot overflow int.
        boolean alguem = overworld.players().stream().anyMatch(p -> p.position().distanceToSqr(centro) < (double) raioAbrigo * raioAbrigo);
        if (!alguem) return; // naves não bagunçam um abrigo vazio
        // With probability 1 − chanceEsquadrilha one ship is sent; otherwise three with
        // chanceTrio, else two. The route is 0 to 3.
        esquadrilha(overworld, centro, overworld.random.nextDouble() < chanceEsquadrilha
                ? (overworld.random.nextDouble() < chanceTrio ? 3 : 2) : 1, overworld.random.nextInt(4));
    }

    /** Uma formação: nave-guia e até duas outras, uma adiante e outra atrás dela, um pouco mais altas. */
    public static void esquadrilha(ServerLevel level, Vec3 centro, int naves, int rota) {
        float rumo = level.random.nextFloat() * 360F;
        // Flight altitude is 40 to 54 blocks above the spawn.
        Vec3 alvo = centro.add(0, 40 + level.random.nextInt(15), 0);
        double rad = Math.toRadians(rumo);
        Vec3 avante = new Vec3(-Math.cos(rad), 0, -Math.sin(rad));
        int guia = sortearModelo(level);
        for (int i = 0; i < naves; i++) {
            // The second ship is placed 24 blocks along avante and the third 24 blocks against it.
            // They sit 4 and 8 blocks higher and fly at 238 against the leader's 220.
            double recuo = i == 0 ? 0 : (i == 1 ? 24 : -24);
            NaveEntity nave = new NaveEntity(Registro.NAVE.get(), level);
            nave.modelo(i == 0 ? guia : sortearModelo(level));
            nave.voo(alvo.add(avante.scale(recuo)).add(0, i * 4, 0), rumo, rota, 220 + (i == 0 ? 0 : 18));
            level.addFreshEntity(nave);
        }
    }

    // ---------------------------------------------------------------- extração ----

    private static void onEfeito(MobEffectEvent.Added event) {
        if (!ativo || !extracao) return;
        if (!(event.getEntity() instanceof ServerPlayer jogador)) return;
        MobEffectInstance efeito = event.getEffectInstance();
        if (!efeito.is(MobEffects.LEVITATION) || efeito.getAmplifier() != nivelLevitacao) return;
        // No overworld (abrigo) não há extração.
        if (jogador.level().dimension() == Level.OVERWORLD) return;
        // Uma nave por jogador a cada 200 ticks.
        long agora = jogador.serverLevel().getGameTime();
        // The -1000 default lets a first extraction pass. PEGOU is shared with /explorar and
        // onMundo, so any ship in the last 200 ticks (10 s) blocks this one.
        if (agora - PEGOU.getOrDefault(jogador.getUUID(), -1000L) < 200) return;
        // Recorded before launch; onMundo reads this tick to recognise a return within 400 ticks.
        PEGOU.put(jogador.getUUID(), agora);
        NaveEntity nave = lancar(jogador.serverLevel(), jogador.position().add(0, 16, 0),
                sortearModelo(jogador.serverLevel()), 4, 60.0D);
        nave.esperar(jogador.getUUID());
        nave.feixe(jogador.getUUID(), 0, true);
    }

    // ---------------------------------------------------------------- chegada (paraquedas) ----

    private static void onMundo(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!ativo || !chegada) return;
        if (!(event.getEntity() instanceof ServerPlayer jogador)) return;
        String destino = event.getTo().location().toString();
        // Volta de uma partida: de outra dimensão pro overworld logo depois de uma nave buscar o jogador.
        boolean volta = event.getFrom() != Level.OVERWORLD && event.getTo() == Level.OVERWORLD
                && jogador.serverLevel().getGameTime() - PEGOU.getOrDefault(jogador.getUUID(), -1000L) <= 400;
        // Ida pelo /explorar: do overworld direto pro mapa do mundo aberto.
        boolean ida = event.getFrom() == Level.OVERWORLD && destino.equals(mapa);
        if (!volta && !ida) return;
        // An arrival ship is lower (7 blocks) and slower (4.0) than a pickup, with 70 as its feixe
        // value and no esperar call.
        lancar(jogador.serverLevel(), jogador.position().add(0, 7, 0),
                sortearModelo(jogador.serverLevel()), 4, 4.0D)
                .feixe(jogador.getUUID(), 70, false);
    }

    // ---------------------------------------------------------------- /explorar (ida) ----

    private static void onComando(CommandEvent event) {
        // /explorar is gated by the chegada flag, not a flag of its own; cancelled commands are
        // ignored.
        if (!ativo || !chegada || event.isCanceled()) return;
        String comando = event.getParseResults().getReader().getString().trim();
        if (comando.startsWith("/")) comando = comando.substring(1);
        // Matches the bare word or the word followed by arguments, so "explorarx" does not match.
        if (!comando.equals("explorar") && !comando.startsWith("explorar ")) return;
        if (!(event.getParseResults().getContext().getSource().getEntity() instanceof ServerPlayer jogador)) return;
        // Só quem digita no overworld (abrigo) ganha a nave.
        if (!(jogador.level().dimension() == Level.OVERWORLD)) return;
        long agora = jogador.serverLevel().getGameTime();
        // Nave recente para este jogador: não lança outra.
        if (agora - PEGOU.getOrDefault(jogador.getUUID(), -1000L) < 200) return;
        // Cooldown global: dentro dele o comando passa normal, só sem a nave.
        if (agora - ultimaExplorar < INTERVALO_EXPLORAR) return;
        ultimaExplorar = agora;
        PEGOU.put(jogador.getUUID(), agora);
        NaveEntity nave = lancar(jogador.serverLevel(), jogador.position().add(0, 16, 0),
                sortearModelo(jogador.serverLevel()), 4, 60.0D);
        nave.esperar(jogador.getUUID());
        nave.feixe(jogador.getUUID(), 0, false);
    }

    // ---------------------------------------------------------------- login ----

    private static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!ativo || !login) return;
        if (!(event.getEntity() instanceof ServerPlayer jogador)) return;
        if (jogador.isSpectator() || jogador.isCreative()) return;
        if (!(jogador.level().dimension() == Level.OVERWORLD)) return;
        if (DevServer.dev(jogador)) return;
        // Só dentro do abrigo (com folga de 6 blocos) e sob céu aberto.
        AABB abrigo = AbrigoServer.area();
        // With no shelter area there is no ship.
        if (abrigo == null || !abrigo.inflate(6D).contains(jogador.position())) return;
        if (!jogador.level().canSeeSky(jogador.blockPosition().above())) return;
        // Agenda a nave para daqui a 40 ticks.
        LOGIN.put(jogador.getUUID(), new long[]{jogador.serverLevel().getGameTime() + 40, -1});
    }

    private static void onLoginTick(ServerTickEvent.Post event) {
        // There is no ativo check here; entries only come from onLogin, which already checks it.
        if (LOGIN.isEmpty()) return;
        Iterator<Map.Entry<UUID, long[]>> it = LOGIN.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, long[]> e = it.next();
            ServerPlayer jogador = event.getServer().getPlayerList().getPlayer(e.getKey());
            // Saiu do servidor ou do overworld durante a espera: sem nave.
            if (jogador == null || !(jogador.level().dimension() == Level.OVERWORLD)) {
                // Removal goes through the iterator; removing from the map inside this loop would
                // throw ConcurrentModificationException.
                it.remove();
                continue;
            }
            ServerLevel level = jogador.serverLevel();
            long[] dados = e.getValue();
            if (dados[1] == -1) { // lança a nave e marca o prazo
                if (level.getGameTime() < dados[0]) continue;
                NaveEntity nave = lancar(level, jogador.position().add(0, 14, 0), sortearModelo(level), 4, 60.0D);
                nave.feixe(jogador.getUUID(), 80, false);
                // The int entity id is stored in the long array and cast back when it is looked
                // up.
                dados[1] = nave.getId();
                dados[0] = level.getGameTime() + 240; // prazo de 12 s
            } else { // quando a nave entra na fase 1, nuvem sobre o jogador e fim
                // The lookup is in the player's current level. If the ship is gone or 240 ticks
                // have passed, the entry is dropped without the cloud.
                if (level.getEntity((int) dados[1]) instanceof NaveEntity nave && level.getGameTime() <= dados[0]) {
                    if (nave.fase() == 1) {
                        level.sendParticles(ParticleTypes.CLOUD, jogador.getX(), jogador.getY() + 0.2, jogador.getZ(),
                                20, 0.6, 0.1, 0.6, 0.02);
                        it.remove();
                    }
                } else {
                    it.remove(); // nave sumiu ou prazo vencido
                }
            }
        }
    }
}
