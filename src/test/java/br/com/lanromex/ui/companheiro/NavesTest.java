package br.com.lanromex.ui.companheiro;

import static org.junit.jupiter.api.Assertions.*;

import host.Host;
import host.Jogo;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import org.junit.jupiter.api.Test;

/** Naves: /nave, /esquadrilha, a esquadrilha periódica, o resgate da extração, a chegada, o /explorar e o login no abrigo. */
class NavesTest {
    /**
     * An interval of 1 minute lets each 1200-tick window in the periodic test cover a full cycle.
     */
    static final Host H = Jogo.iniciar(p -> {
        Jogo.escrever(p, "config/rizomaui/inventario.json", "{\"ativo\": true}");
        Jogo.escrever(p, "config/rizomaui/naves.json", "{\"ativo\": true, \"intervaloMinutos\": 1}");
        Jogo.escrever(p, "config/rizomaui/abrigo.json", "{\"galinhas\": 0}"); // sem pos1: volta ao padrão
    });
    /**
     * NOVAS collects ships as they join a level. ONDE keeps each ship's spawn position, since the
     * ship moves afterwards.
     */
    static final List<NaveEntity> NOVAS = new ArrayList<>();
    static final java.util.Map<NaveEntity, Vec3> ONDE = new java.util.HashMap<>();
    static final List<Boolean> RECEPCAO = new ArrayList<>();

    static {
        // The listeners are registered once for the shared host and stay for the whole class.
        NeoForge.EVENT_BUS.addListener((EntityJoinLevelEvent e) -> {
            if (e.getEntity() instanceof NaveEntity n) {
                NOVAS.add(n);
                ONDE.put(n, n.position());
            }
        });
        // This listener runs at the lowest priority and still receives cancelled events, so it
        // records the final cancel state of each receiving-screen render.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, ScreenEvent.Render.Pre.class, e -> {
            if (e.getScreen() instanceof ReceivingLevelScreen) RECEPCAO.add(e.isCanceled());
        });
    }

    static ServerLevel nivel(String id) {
        return H.server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(id)));
    }

    /** As naves que entram no mundo enquanto a ação roda. */
    static List<NaveEntity> naves(Runnable acao) {
        // The list is cleared first so only ships joining during the action count. The copy keeps
        // later joins out of the result.
        NOVAS.clear();
        acao.run();
        return List.copyOf(NOVAS);
    }

    /**
     * This assumes at least one message, since an empty list makes m.get(-1) throw.
     */
    static String ultima(ServerPlayer p) {
        List<String> m = H.messages(p);
        return m.get(m.size() - 1);
    }

    /** Ticks until the ship reaches the phase (or is gone); returns whether it did. */
    static boolean ate(NaveEntity n, int fase, int max) {
        // The loop stops early once the ship is removed. It returns true only if the phase reached
        // equals the target.
        for (int i = 0; i < max && n.fase() != fase && !n.isRemoved(); i++) H.tick(1);
        return n.fase() == fase;
    }

    @Test
    void naveEEsquadrilhaPorComandoCruzamOCeuEVaoEmbora() {
        ServerPlayer dev = Jogo.dev();
        dev.teleportTo(H.server.overworld(), 0, 64, 0, 0, 0);
        NaveEntity subida = naves(() -> H.command(dev, "nave 3 subida")).get(0);
        assertEquals("system: §a✔ Nave 3 (subida) a caminho: olhe para o céu.", ultima(dev));
        assertEquals(3, subida.modelo());
        assertEquals(102, subida.getY(), 1e-6); // 38 acima do jogador, 200 blocos antes dele
        assertEquals(200, Math.hypot(subida.getX(), subida.getZ()), 1e-6);
        NaveEntity parada = naves(() -> H.command(dev, "nave 0 parada")).get(0);
        assertEquals("system: §a✔ Nave protótipo (parada) a caminho: olhe para o céu.", ultima(dev));
        List<NaveEntity> sorteada = naves(() -> H.command(dev, "nave"));
        assertEquals("system: §a✔ Nave a caminho: olhe para o céu.", ultima(dev));
        assertTrue(sorteada.get(0).modelo() >= 1 && sorteada.get(0).modelo() <= 6);
        List<NaveEntity> tres = naves(() -> H.command(dev, "esquadrilha 3 curva_direita"));
        assertEquals("system: §a✔ 3 naves (curva direita) a caminho: olhe para o céu.", ultima(dev));
        assertEquals(3, tres.size());
        assertEquals(4, tres.get(1).getY() - tres.get(0).getY(), 1e-6); // as escoltas voam mais alto
        assertEquals(1, naves(() -> H.command(dev, "esquadrilha 1 parada")).size()); // parada não vale: sorteia outra
        assertTrue(ultima(dev).matches("system: §a✔ 1 nave \\((reto|curva esquerda|curva direita|subida)\\) a caminho: olhe para o céu\\."));
        assertTrue(ate(parada, 1, 200)); // estaciona sobre o jogador
        // The parked ship must be within 2 blocks of the axis and 28 to 34 blocks above a player
        // standing at y 64.
        assertTrue(Math.hypot(parada.getX(), parada.getZ()) < 2 && parada.getY() >= 92 && parada.getY() < 98, parada.position()::toString);
        // no cliente, os jatos: chama no protótipo, chama de alma nos cascos
        var eventos = Minecraft.getInstance().level.events;
        assertTrue(eventos.stream().anyMatch(e -> e.startsWith("particle minecraft:flame ")));
        assertTrue(eventos.stream().anyMatch(e -> e.startsWith("particle minecraft:soul_fire_flame ")));
        assertTrue(ate(parada, 2, 60)); // e vai embora
        assertTrue(ate(subida, 2, 200));
        // 300 more ticks let every ship fly off and despawn.
        H.tick(300);
        assertTrue(subida.isRemoved() && parada.isRemoved() && tres.stream().allMatch(NaveEntity::isRemoved));
        // no cliente, o som da passagem
        assertTrue(Minecraft.getInstance().getSoundManager().played.stream().anyMatch(s -> s.getLocation().toString().equals("rizomaui:nave.passagem")));
    }

    @Test
    void resgateNaExtracaoPuxaOJogadorEATransicaoCobreAViagem() {
        ServerPlayer dev = Jogo.dev();
        dev.teleportTo(H.server.overworld(), 0, 64, 0, 0, 0);
        // In the overworld, even amplifier 4 levitation calls no ship.
        assertEquals(List.of(), naves(() -> dev.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 200, 4)))); // no overworld não
        dev.removeEffect(MobEffects.LEVITATION);
        ServerLevel nether = H.server.getLevel(Level.NETHER);
        dev.teleportTo(nether, 500, 64, 500, 0, 0);
        H.tick(3);
        // In the Nether, amplifier 3 is not enough.
        assertEquals(List.of(), naves(() -> dev.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 200, 3)))); // outro nível
        dev.removeEffect(MobEffects.LEVITATION);
        // A 40-tick levitation at amplifier 4 in the Nether calls exactly one ship.
        NaveEntity nave = naves(() -> dev.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 40, 4))).get(0);
        dev.removeEffect(MobEffects.LEVITATION);
        assertEquals(List.of(), naves(() -> dev.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 40, 4)))); // uma por vez
        dev.removeEffect(MobEffects.LEVITATION);
        assertTrue(ate(nave, 1, 200));
        H.tick(2);
        assertEquals(dev.getId(), nave.alvoFeixe());
        assertTrue(Minecraft.getInstance().level.events.stream().anyMatch(e -> e.startsWith("particle minecraft:glow "))); // o feixe no cliente
        // The player is moved 8 blocks off the ship's axis, and 20 ticks later the beam must have
        // pulled them within 7.
        dev.teleportTo(nether, nave.getX() + 8, 64, nave.getZ(), 0, 0);
        H.tick(20);
        assertTrue(Math.hypot(dev.getX() - nave.getX(), dev.getZ() - nave.getZ()) < 7); // o feixe puxa para baixo da nave
        // a volta ao overworld: nave de chegada sobre o jogador, e a tela de recepção vira a travessia
        RECEPCAO.clear();
        NaveEntity chegada = naves(() -> dev.teleportTo(H.server.overworld(), 20, 64, 20, 0, 0)).get(0);
        assertEquals(71, chegada.getY(), 1e-6); // 7 acima do jogador
        H.tick(3);
        // The receiving screen rendered exactly once, that render was cancelled, and no screen is
        // left open.
        assertEquals(List.of(true), RECEPCAO);
        assertNull(Minecraft.getInstance().screen);
        H.tick(15);
        // The Nether ship, left without its player, reaches phase 2 within these 18 ticks.
        assertEquals(2, nave.fase()); // sem o jogador perto ela sai cedo
        assertTrue(ate(chegada, 1, 200));
        H.tick(2);
        assertEquals(dev.getId(), chegada.alvoFeixe());
        assertTrue(ate(chegada, 2, 80)); // o feixe da chegada dura 70 ticks
    }

    @Test
    void explorarEIdaAoMapaTrazemNave() {
        ServerPlayer bia = H.login("Bia"), cid = H.login("Cid");
        bia.teleportTo(H.server.overworld(), -500, 64, 0, 0, 0);
        cid.teleportTo(H.server.getLevel(Level.NETHER), -500, 64, 300, 0, 0);
        assertEquals(List.of(), naves(() -> H.command(cid, "explorar"))); // fora do overworld não
        NaveEntity nave = naves(() -> H.command(bia, "explorar")).get(0);
        assertEquals(80, nave.getY(), 1e-6); // 16 acima do jogador
        assertEquals(List.of(), naves(() -> H.command(bia, "explorar norte"))); // uma a cada 5 minutos
        assertTrue(ate(nave, 1, 200));
        H.tick(2);
        assertEquals(bia.getId(), nave.alvoFeixe());
        // Bia was rescued, so going to the openworld dimension brings a ship there too. Cid was
        // not, and gets none.
        NaveEntity noMapa = naves(() -> bia.teleportTo(nivel("minecraft:openworld"), 50, 64, 50, 0, 0)).get(0);
        assertEquals(nivel("minecraft:openworld"), noMapa.level());
        assertEquals(List.of(), naves(() -> cid.teleportTo(H.server.overworld(), -500, 64, 300, 0, 0))); // sem resgate, sem nave
        assertTrue(ate(noMapa, 1, 200));
        H.tick(2);
        assertEquals(bia.getId(), noMapa.alvoFeixe());
        assertTrue(ate(noMapa, 2, 80));
    }

    @Test
    void quemEntraNoAbrigoChegaDeNave() throws Exception {
        // The setup wrote no pos1, so the default was written back into the file.
        assertTrue(Files.readString(H.server.getServerDirectory().resolve("config/rizomaui/abrigo.json")).contains("\"pos1\": [-7, 65, 149]"));
        ServerPlayer ivo = H.login("Ivo"), jon = H.login("Jon"), kai = H.login("Kai");
        jon.setGameMode(GameType.CREATIVE);
        // Ivo, Jon and Kai stand at z 190, 210 and 230, 20 blocks apart.
        for (ServerPlayer p : List.of(ivo, jon, kai)) p.teleportTo(H.server.overworld(), 30, 64, 190 + 20 * List.of(ivo, jon, kai).indexOf(p), 0, 0);
        // The stone sits 16 blocks above Kai, so he has no open sky.
        H.server.overworld().setBlock(new BlockPos(30, 80, 230), Blocks.STONE.defaultBlockState(), 3); // Kai sob um teto
        List<ServerPlayer> saem = List.of(ivo, jon, kai);
        for (ServerPlayer p : saem) H.server.getPlayerList().remove(p);
        List<NaveEntity> vindas = naves(() -> {
            for (ServerPlayer p : saem) H.login(p.getGameProfile().getName());
            // 39 ticks after the logins there is still no ship.
            H.tick(39);
        });
        assertEquals(List.of(), vindas);
        // Jon is in creative and Kai is under a roof, so only Ivo gets a ship.
        NaveEntity nave = naves(() -> H.tick(2)).get(0); // depois de 40 ticks, só para Ivo
        ServerPlayer ivo2 = H.server.getPlayerList().getPlayerByName("Ivo");
        assertTrue(ate(nave, 1, 200));
        H.tick(2);
        assertEquals(ivo2.getId(), nave.alvoFeixe());
        // Clouds mark Ivo's landing spot.
        assertTrue(H.server.overworld().events.contains("particle minecraft:cloud x20 at 30 64 190"));
        // No second ship comes in the next 100 ticks.
        assertEquals(List.of(), naves(() -> H.tick(100)));
    }

    @Test
    void esquadrilhaPeriodicaSoComAlguemPertoDoSpawn() {
        ServerLevel mundo = H.server.overworld();
        // With every player 3000 blocks away, no high ship shows up for a whole minute.
        for (ServerPlayer p : mundo.players()) p.teleportTo(mundo, 3000, 64, 3000, 0, 0);
        // Ships spawning above y 100 are the periodic squadron. The filter uses spawn height from
        // ONDE.
        assertEquals(List.of(), naves(() -> H.tick(1200)).stream().filter(n -> ONDE.get(n).y > 100).toList());
        Jogo.dev().teleportTo(mundo, 0, 64, 0, 0, 0);
        List<Vec3> passam = naves(() -> H.tick(1200)).stream().map(ONDE::get).filter(v -> v.y > 100).toList();
        assertFalse(passam.isEmpty());
        assertTrue(passam.size() <= 3);
        // At most 3 ships pass, each spawning 230 ± 11 blocks from the centre of block (0, 0).
        assertTrue(passam.stream().allMatch(v -> Math.abs(Math.hypot(v.x - 0.5, v.z - 0.5) - 230) < 11), passam::toString);
    }
}
