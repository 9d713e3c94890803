package br.com.lanromex.ui.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.lanromex.minigames.RizomaMinigames;
import br.com.lanromex.ui.MatchMode;
import cc.meltavik.modernhud.config.WeaponConfig;
import com.google.gson.JsonParser;
import host.Host;
import host.Jogo;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.LerpingBossEvent;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The in-match client parts, driven as the minigames mod drives them: MatchMode's calls on the server player. */
class PartidaTest {
    /**
     * Fake clock behind Util.timeSource. passar advances it, and every countdown and feed-age
     * check here reads it.
     */
    private static long relogio = System.nanoTime();
    private static final List<ResourceLocation> CANCELADAS = new ArrayList<>();
    /**
     * All tests share one host and player. Each test turns match mode off at the end so the next
     * one starts clean.
     */
    private static Host host;
    private static ServerPlayer dev;
    private static Minecraft mc;

    @BeforeAll
    static void iniciar() throws IOException {
        Util.timeSource = () -> relogio;
        String api = "{\"versao\":4,\"urlApi\":\"http://127.0.0.1:" + Jogo.portaLivre() + "\"}";
        host = Jogo.iniciar(pasta -> {
            // user.home points at the test folder, so anything read from the home directory comes
            // from there.
            System.setProperty("user.home", pasta.toString());
            Jogo.escrever(pasta, "config/rizomaui-launcher.json", api);
        });
        dev = Jogo.dev();
        mc = Minecraft.getInstance();
        // LOWEST priority with receiveCanceled set, so this listener sees a layer's final cancel
        // state after every other listener has run.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, (RenderGuiLayerEvent.Pre e) -> {
            if (e.isCanceled()) CANCELADAS.add(e.getName());
        });
    }

    private static void passar(long ms) { relogio += ms * 1_000_000L; }

    private static void tecla(int key) {
        // Action 1 is press and action 0 is release. Both are sent so the key registers as a full
        // tap.
        mc.keyboardHandler.keyPress(0, key, 0, 1, 0);
        mc.keyboardHandler.keyPress(0, key, 0, 0, 0);
    }

    /** The layers hidden in one frame. */
    private static List<ResourceLocation> canceladas() {
        // Cleared before the tick, so the copy holds only this frame's cancellations.
        CANCELADAS.clear();
        host.tick(1);
        return List.copyOf(CANCELADAS);
    }

    /** The match HUD layer drawn once. */
    private static Gravador matchHud() {
        Gravador g = new Gravador();
        // Draws the layer directly. orElseThrow fails the test if the layer is not registered.
        mc.getGuiLayers().layers().stream().filter(l -> l.name().toString().equals("rizomaui:match_hud")).findFirst()
            .orElseThrow().layer().render(g, DeltaTracker.ONE);
        return g;
    }

    @Test
    void oModoPartidaTrocaAHudEBloqueiaInventarioSoltarTrocarDeMaoEQuebrarBlocos() {
        dev.setGameMode(GameType.CREATIVE);
        // Looking straight down, the left click below targets the block under the player.
        dev.setXRot(90f); // olhando a pedra debaixo dos pés
        BlockPos chao = dev.blockPosition().below();
        dev.getInventory().selected = 0;
        dev.getInventory().setItem(0, new ItemStack(Items.PAPER, 5));
        // Saved so the test can check it is restored after leaving the match.
        int offsetY = WeaponConfig.offsetY;
        List<ResourceLocation> vanilla = List.of(VanillaGuiLayers.HOTBAR, VanillaGuiLayers.PLAYER_HEALTH, VanillaGuiLayers.FOOD_LEVEL,
            VanillaGuiLayers.EXPERIENCE_BAR, ResourceLocation.parse("modernhud:player_hud"));

        MatchMode.set(dev, true);
        host.tick(1);
        assertTrue(ClientUi.inMatch);
        assertTrue(canceladas().containsAll(vanilla));
        assertTrue(matchHud().textos.contains("100"), "painel de vida");
        assertEquals(35, WeaponConfig.offsetY);
        tecla(GLFW.GLFW_KEY_E);
        tecla(GLFW.GLFW_KEY_Q);
        tecla(GLFW.GLFW_KEY_F);
        // Button 0 pressed then released: a left click that would break the block below.
        mc.mouseHandler.onPress(0, 0, 1, 0);
        mc.mouseHandler.onPress(0, 0, 0, 0);
        host.tick(2);
        assertNull(mc.screen);
        // Still 5 paper: Q did not drop, F did not swap, and the block below survived.
        assertEquals(5, dev.getMainHandItem().getCount());
        assertTrue(dev.getOffhandItem().isEmpty());
        assertFalse(dev.level().getBlockState(chao).isAir());
        MatchMode.board(dev, "{\"segundos\":60,\"fase\":\"RUNNING\",\"tdm\":true,\"azul\":1,\"vermelho\":0,\"meta\":30,\"gg\":false,\"jogadores\":[]}");
        host.tick(1);
        assertTrue(TabBoard.live());

        MatchMode.set(dev, false);
        host.tick(1);
        assertFalse(ClientUi.inMatch);
        assertNull(TabBoard.data());
        assertFalse(canceladas().stream().anyMatch(vanilla::contains));
        assertTrue(matchHud().textos.isEmpty());
        assertEquals(offsetY, WeaponConfig.offsetY);
        tecla(GLFW.GLFW_KEY_E);
        host.tick(1);
        assertInstanceOf(CreativeModeInventoryScreen.class, mc.screen);
        mc.setScreen(null);
        tecla(GLFW.GLFW_KEY_Q);
        host.tick(1);
        // Outside the match Q drops one paper, 5 becomes 4. F then moves those 4 to the offhand.
        assertEquals(4, dev.getMainHandItem().getCount());
        tecla(GLFW.GLFW_KEY_F);
        host.tick(1);
        assertEquals(4, dev.getItemInHand(InteractionHand.OFF_HAND).getCount());
        mc.mouseHandler.onPress(0, 0, 1, 0);
        mc.mouseHandler.onPress(0, 0, 0, 0);
        host.tick(1);
        assertTrue(dev.level().getBlockState(chao).isAir());
    }

    /**
     * Takes the remaining seconds and the phase. The feed entries are 0 ms and 5000 ms old.
     */
    private static final String PLACAR = "{\"segundos\":%d,\"fase\":\"%s\",\"tdm\":true,\"azul\":5,\"vermelho\":3,\"liderAbates\":4,"
        + "\"lider\":\"Dev\",\"meta\":30,\"gg\":false,\"modo\":\"tdm\",\"mapa\":\"Deserto\",\"maxJogadores\":10,\"jogadores\":["
        + "{\"nome\":\"Caio\",\"time\":1,\"abates\":1,\"mortes\":0},{\"nome\":\"Bia\",\"time\":2,\"abates\":3,\"mortes\":1},"
        + "{\"nome\":\"Dev\",\"time\":1,\"abates\":4,\"mortes\":2}],\"feed\":[{\"idade\":0,\"k\":\"Bia\",\"a\":\"AK-47\",\"v\":\"Dev\",\"kt\":2,\"vt\":1},"
        + "{\"idade\":5000,\"k\":\"Dev\",\"a\":\"\",\"v\":\"Caio\",\"kt\":1,\"vt\":1}]}";

    private static List<String> falas() {
        return mc.getSoundManager().played.stream().map(s -> s.getLocation().toString())
            .filter(s -> s.startsWith("rizomaui:narrador.") || s.endsWith("note_block.bell")).toList();
    }

    private static List<String> falasDesde(int n) {
        List<String> f = falas();
        // Strips the narrator prefix and the trailing variant digit, so
        // "rizomaui:narrador.inicio_tdm.1" becomes "inicio_tdm". The bell keeps its full name.
        return f.subList(n, f.size()).stream().map(s -> s.replaceAll("^rizomaui:narrador\\.|\\.\\d$", "")).toList();
    }

    @Test
    void oPlacarChegaAHudATabelaEAoNarrador() {
        // The clock and ticks move on before counting, so only sounds from this test fall after
        // antes.
        passar(10_000);
        host.tick(40);
        int antes = falas().size();
        MatchMode.set(dev, true);
        MatchMode.board(dev, PLACAR.formatted(3, "COUNTDOWN"));
        host.tick(1);
        MatchMode.board(dev, PLACAR.formatted(180, "RUNNING"));
        host.tick(1);
        assertEquals(180, TabBoard.data().get("segundos").getAsInt());
        Gravador g = matchHud();
        assertTrue(g.textos.containsAll(List.of("03:00", "5", "3", "Bia", " [AK-47] ", "Dev", " \u2620 ", "Caio")), g.textos.toString());
        assertTrue(g.tem("META 30 ABATES"));
        passar(2000);
        g = matchHud();
        // 180 s minus the 2 s passed reads 02:58. The timer counts down between boards.
        assertTrue(g.textos.contains("02:58"));
        assertTrue(g.textos.contains(" [AK-47] "));
        // The second kill was 5 s old and is now 7 s old, while the first, now 2 s old, stays.
        // Feed entries therefore expire between 2 and 7 s.
        assertFalse(g.textos.contains(" \u2620 "), "o abate de 7 s atrás já saiu do feed");

        // TAB is held while the HUD is drawn and released afterwards. The match HUD is cancelled
        // while the table shows.
        mc.keyboardHandler.keyPress(0, GLFW.GLFW_KEY_TAB, 0, 1, 0);
        CANCELADAS.clear();
        g = Gravador.hud();
        mc.keyboardHandler.keyPress(0, GLFW.GLFW_KEY_TAB, 0, 0, 0);
        assertTrue(CANCELADAS.contains(ResourceLocation.parse("rizomaui:match_hud")));
        assertTrue(g.textos.containsAll(List.of("EQUIPE AZUL", "EQUIPE VERMELHA", "TDM \u2022 DESERTO")), g.textos.toString());
        // Dev has 4 kills and Caio 1, both on team 1.
        assertTrue(g.textos.indexOf("Dev") < g.textos.indexOf("Caio"), "ordem por abates");

        passar(8000);
        host.tick(40);
        MatchMode.board(dev, PLACAR.formatted(110, "RUNNING"));
        host.tick(1);
        passar(8000);
        host.tick(40);
        MatchMode.board(dev, PLACAR.formatted(100, "RUNNING"));
        host.tick(1);
        List<String> f = falasDesde(antes);
        assertEquals(List.of("minecraft:block.note_block.bell", "inicio_tdm", "tempo_2min", "lideranca_assumiu"), f);
        MatchMode.set(dev, false); // zera o narrador: a próxima partida começa do início
        passar(8000);
        host.tick(40);
        MatchMode.set(dev, true);
        MatchMode.board(dev, PLACAR.formatted(90, "RUNNING"));
        host.tick(1);
        // antes + 4 skips the four sounds already asserted.
        assertEquals("inicio_tdm", falasDesde(antes + 4).get(0));

        MatchMode.set(dev, false);
        // A board with tipo "dayz" goes to TabDayZ and clears the TDM table.
        MatchMode.board(dev, "{\"tipo\":\"dayz\",\"jogadores\":[]}");
        host.tick(1);
        assertTrue(TabDayZ.ativo());
        assertNull(TabBoard.data());
    }

    @Test
    void aMorteMostraAContagemOuOAssassinoQueFicaMarcado() {
        ServerPlayer matador = host.login("Matador");
        host.tick(1);
        var remoto = mc.level.players().stream().filter(p -> p.getGameProfile().getName().equals("Matador")).findFirst().orElseThrow();
        MatchMode.set(dev, true);
        MatchMode.death(dev, "{\"ativo\":true,\"segundos\":5}");
        host.tick(1);
        Gravador g = matchHud();
        assertTrue(g.tem("VOCÊ MORREU") && g.tem("Renascendo em 5 s") && !g.textos.contains("100"), g.textos.toString());
        passar(2000);
        // 5 s minus the 2 s passed leaves 3 s.
        assertTrue(matchHud().tem("Renascendo em 3 s"));
        assertFalse(DeathOverlay.marcado(remoto));

        MatchMode.death(dev, "{\"ativo\":true,\"assassino\":\"Matador\",\"voce\":1,\"ele\":3,\"arma\":\"AK-47\",\"distancia\":12,"
            + "\"vida\":40,\"segundos\":5,\"time\":2}");
        host.tick(1);
        g = matchHud();
        // "1 – 3" is built from voce 1 and ele 3.
        assertTrue(g.textos.containsAll(List.of("ASSASSINO", "Matador", "1 – 3", "AK-47", "Voltando em 5 s")), g.textos.toString());
        assertTrue(DeathOverlay.marcado(remoto));
        assertFalse(DeathOverlay.marcado(mc.player));

        MatchMode.death(dev, "{\"ativo\":false}");
        host.tick(1);
        assertFalse(DeathOverlay.marcado(remoto));
        assertTrue(matchHud().textos.contains("100"));
        MatchMode.set(dev, false);
        // Removes the extra player so later tests see only Dev.
        host.server.getPlayerList().remove(matador);
        host.tick(1);
    }

    @Test
    void oCarregamentoCobreAHudAteASalaChegarEASalaResponde() {
        LoadingOverlay.expectLimbo("TEAM DEATHMATCH"); // como o LauncherScreen ao conectar nos minigames
        assertTrue(canceladas().contains(VanillaGuiLayers.HOTBAR));
        MatchMode.loading(dev, "{\"modo\":\"TDM\",\"mapa\":\"Deserto\",\"max\":10,\"jogadores\":[{\"nome\":\"Dev\",\"time\":1}]}");
        host.tick(1);
        assertTrue(LoadingOverlay.salaAtiva());
        assertEquals(List.of("TDM", "Deserto"), List.of(LoadingOverlay.salaModo(), LoadingOverlay.salaMapa()));
        assertInstanceOf(SalaScreen.class, mc.screen);
        assertFalse(canceladas().contains(VanillaGuiLayers.HOTBAR));
        MatchMode.loading(dev, "{\"ativo\":false}");
        host.tick(1);
        assertFalse(LoadingOverlay.salaAtiva());
        assertEquals("", LoadingOverlay.salaModo());
        assertNull(mc.screen);

        LoadingOverlay.expectLimbo("FREE FOR ALL");
        assertTrue(canceladas().contains(VanillaGuiLayers.HOTBAR));
        // 21 s exceeds the 20 s wait, so the overlay gives up and the hotbar returns.
        passar(21_000); // sem sala: desiste depois de 20 s no mundo
        assertFalse(canceladas().contains(VanillaGuiLayers.HOTBAR));
    }

    @Test
    void aTeclaDaClasseAbreOSeletorNaPartidaEAEscolhaRodaOComandoClasse() {
        passar(2000);
        tecla(GLFW.GLFW_KEY_M);
        host.tick(1);
        assertNull(mc.screen, "fora da partida e do DayZ a tecla não abre nada");
        MatchMode.set(dev, true);
        passar(2000);
        tecla(GLFW.GLFW_KEY_M);
        host.tick(1);
        assertInstanceOf(ClassPickScreen.class, mc.screen);
        tecla(GLFW.GLFW_KEY_2);
        host.tick(1);
        assertNull(mc.screen);
        assertEquals("medico", RizomaMinigames.CLASSES.get(dev.getUUID()));
        assertTrue(host.messages(dev).stream().anyMatch(m -> m.contains("Classe medico")));
        MatchMode.set(dev, false);
        host.tick(1);
    }

    private static String chat() {
        var m = mc.gui.getChat().messages;
        // An empty chat yields "" rather than failing.
        return m.isEmpty() ? "" : m.get(m.size() - 1).getString();
    }

    @Test
    void oNarradorSimulaParaETocaEOSonsListaOQueToca() {
        passar(10_000);
        host.tick(40);
        int antes = falas().size();
        mc.getConnection().sendCommand("narrador simular");
        assertTrue(chat().contains("Simulando uma partida TDM de 3 min"));
        host.tick(1);
        assertTrue(mc.gui.overlayMessage.getString().contains("3:00  §9AZUL 0 §7x §c0"), mc.gui.overlayMessage.getString());
        // 90 s into a 3-minute simulation the timer reads 1:30.
        passar(90_000);
        host.tick(1);
        assertTrue(mc.gui.overlayMessage.getString().contains("1:30  §9AZUL 16 §7x §c16"));
        passar(90_000);
        host.tick(1);
        List<String> f = falasDesde(antes);
        assertEquals("inicio_tdm", f.get(0));
        assertTrue(f.get(f.size() - 1).startsWith("vitoria"), f.toString());

        mc.getConnection().sendCommand("narrador simular");
        host.tick(1);
        mc.getConnection().sendCommand("narrador parar");
        assertTrue(chat().contains("Narrador parado."));
        assertTrue(mc.getSoundManager().getPlaying().stream().noneMatch(s -> s.getLocation().getPath().startsWith("narrador.")));
        passar(5000);
        host.tick(1);
        // Five seconds after parar the overlay still reads 3:00, so the stopped simulation no
        // longer advances.
        assertTrue(mc.gui.overlayMessage.getString().contains("3:00"));

        mc.getConnection().sendCommand("narrador tocar inicio_tdm");
        assertTrue(chat().contains("Tocando: §einicio_tdm §7(2 variante(s))"), chat());
        mc.getConnection().sendCommand("narrador tocar nada");
        assertTrue(chat().contains("Sem áudio para §enada"));
        mc.getConnection().sendCommand("sons");
        var linhas = mc.gui.getChat().messages.stream().map(c -> c.getString()).toList();
        assertTrue(linhas.stream().anyMatch(l -> l.contains("Sons tocando agora: §e1§f/247")), linhas.toString());
        assertTrue(linhas.stream().anyMatch(l -> l.matches("§e1x §frizomaui:narrador\\.inicio_tdm\\.\\d .*")), linhas.toString());
    }

    private static List<String> presenca() {
        // Ticks first so the presence file reflects the state just set before it is read.
        host.tick(20);
        try {
            var o = JsonParser.parseString(Files.readString(mc.gameDirectory.toPath().resolve("lanromex-presenca.json"))).getAsJsonObject();
            return List.of(o.get("detalhes").getAsString(), o.get("estado").getAsString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    void aPresencaSegueOAbrigoOMapaORaidASalaEAPartida() {
        assertEquals(List.of("DayZ • Abrigo", "Preparando a saída"), presenca());
        ServerLevel abrigo = dev.serverLevel();
        dev.teleportTo(host.server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse("minecraft:openworld"))), 0, 65, 0, 0, 0);
        assertEquals(List.of("DayZ • Mapa aberto", "Sobrevivendo"), presenca());
        mc.gui.getBossOverlay().add(new LerpingBossEvent(UUID.randomUUID(), Component.literal("Base invadida!"), 1f,
            BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.PROGRESS)); // banner do raid, vindo do servidor
        assertEquals(List.of("DayZ • Raid", "Defendendo a base"), presenca());
        dev.teleportTo(abrigo, 0, 65, 0, 0, 0);

        // A current server must be set for the minigames presence lines below.
        mc.setCurrentServer(new ServerData("FPS", "minigames.local", ServerData.Type.OTHER));
        MatchMode.loading(dev, "{\"modo\":\"tdm\",\"mapa\":\"Deserto\",\"jogadores\":[]}");
        assertEquals(List.of("Minigames • Team Deathmatch", "Esperando a partida em Deserto"), presenca());
        MatchMode.loading(dev, "{\"ativo\":false}");
        MatchMode.set(dev, true);
        MatchMode.board(dev, PLACAR.formatted(120, "RUNNING"));
        // "4 abates" matches Dev's kills. "Azul 5 × 3 Vermelho" comes from azul and vermelho.
        assertEquals(List.of("Team Deathmatch • Deserto", "4 abates · Azul 5 × 3 Vermelho"), presenca());
        MatchMode.set(dev, false);
        assertEquals(List.of("Minigames", "No lobby"), presenca());
        mc.setCurrentServer(null);
    }
}
