package br.com.lanromex.ui.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.lanromex.ui.MatchMode;
import com.sun.net.httpserver.HttpServer;
import host.Host;
import host.Jogo;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The end of a match: the result the minigames mod sends, then the disconnect, on a client whose account API is this test. */
class FimDePartidaTest {
    /**
     * Fake clock in nanoseconds, read by Util.timeSource. passar moves it forward so screen timers
     * run without real waiting.
     */
    private static long relogio = System.nanoTime();
    /** What the launcher asked the account API (it answers 404 to everything). */
    private static final List<String> PEDIDOS = new CopyOnWriteArrayList<>();
    private static Host host;
    private static ServerPlayer dev;
    private static Minecraft mc;

    @BeforeAll
    static void iniciar() throws IOException {
        Util.timeSource = () -> relogio;
        // Port 0 picks a free port on loopback only; the launcher config is pointed at it below.
        HttpServer api = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        api.createContext("/", t -> {
            PEDIDOS.add(t.getRequestMethod() + " " + t.getRequestURI());
            // A length of -1 sends 404 with no body.
            t.sendResponseHeaders(404, -1);
            t.close();
        });
        api.start();
        String cfg = "{\"versao\":4,\"urlApi\":\"http://127.0.0.1:" + api.getAddress().getPort() + "\"}";
        host = Jogo.iniciar(pasta -> {
            // user.home is moved into the test folder so the launcher's files stay out of the real
            // home directory.
            System.setProperty("user.home", pasta.toString());
            Jogo.escrever(pasta, "config/rizomaui-launcher.json", cfg);
        });
        dev = Jogo.dev();
        mc = Minecraft.getInstance();
    }

    private static String resultado(String modo) {
        // Written with single quotes and turned into JSON after formatting, so no value may hold
        // an apostrophe.
        return ("{'modo':'%s','modoNome':'PARTIDA','mapa':'Deserto','voce':'Dev','segundos':300,'meta':30,'azul':30,'vermelho':20,"
            + "'jogadores':[" + jogador("Caio", 1, 10, 4, 5, "LOSE") + "," + jogador("Bia", 2, 8, 3, 29, "LOSE") + ","
            + jogador("Dev", 1, 8, 1, 12, "WIN") + "],'abates':[[30,1,'Dev'],[60,2,'Bia']]}").formatted(modo).replace('\'', '"');
    }

    private static String jogador(String nome, int time, int abates, int mortes, int nivel, String resultado) {
        return "{'nome':'%s','time':%d,'abates':%d,'mortes':%d,'dano':900,'nivel':%d,'kit':'Fuzileiro','resultado':'%s','coins':250,'cash':0}"
            .formatted(nome, time, abates, mortes, nivel, resultado);
    }

    /** Clicks the centre of a button the screen laid out in its virtual space (field {@code againBox}/{@code menuBox}). */
    private static void clicar(String botao) throws ReflectiveOperationException {
        var tela = mc.screen;
        var f = EndMatchScreen.class.getDeclaredField(botao);
        f.setAccessible(true);
        int[] b = (int[]) f.get(tela);
        var s = LauncherBase.class.getDeclaredField("s");
        s.setAccessible(true);
        // The screen's own scale s times the window's GUI scale turns virtual coordinates into
        // window pixels.
        float escala = s.getFloat(tela) * (float) mc.getWindow().getGuiScale();
        mc.mouseHandler.onMove(0, (b[0] + b[2] / 2f) * escala, (b[1] + b[3] / 2f) * escala);
        mc.mouseHandler.onPress(0, 0, 1, 0);
        mc.mouseHandler.onPress(0, 0, 0, 0);
    }

    private static String ultimaFala() {
        var f = mc.getSoundManager().played.stream().map(x -> x.getLocation().getPath()).filter(p -> p.startsWith("narrador.")).toList();
        // Throws if no narrator sound has played yet.
        return f.get(f.size() - 1);
    }

    @Test
    void aDesconexaoLogoDepoisDoResultadoAbreOFimDePartidaEJogarNovamenteVoltaAFila() throws Exception {
        ServerPlayer matador = host.login("Matador");
        host.tick(1);
        // The client-side copy of Matador, which the death overlay marks as the killer.
        var remoto = mc.level.players().stream().filter(p -> p.getGameProfile().getName().equals("Matador")).findFirst().orElseThrow();
        MatchMode.set(dev, true);
        MatchMode.death(dev, "{\"ativo\":true,\"assassino\":\"Matador\",\"voce\":0,\"ele\":1,\"arma\":\"AK-47\",\"distancia\":3,\"vida\":20}");
        MatchMode.result(dev, resultado("tdm"));
        host.tick(1);
        assertTrue(DeathOverlay.marcado(remoto));

        // The disconnect comes one tick after the result, and the result must still open
        // EndMatchScreen.
        dev.connection.disconnect(Component.literal("PARTIDA ENCERRADA"));
        host.tick(1);
        assertInstanceOf(EndMatchScreen.class, mc.screen);
        assertFalse(ClientUi.inMatch);
        assertFalse(DeathOverlay.marcado(remoto), "sair do servidor limpa a marca do assassino");
        Gravador g = Gravador.tela();
        assertTrue(g.textos.containsAll(List.of("AZUL 30", "20 VERMELHO", "VITÓRIA", "★ Caio", "Dev", "★ Bia", "+240", "XP")), g.textos.toString());
        assertTrue(ultimaFala().startsWith("narrador.vitoria"), ultimaFala());
        host.tick(20);
        assertTrue(Files.readString(mc.gameDirectory.toPath().resolve("lanromex-presenca.json")).contains("\"estado\":\"No menu\""));

        // The buttons show only after 2 s on the fake clock.
        passar(2000);
        assertTrue(Gravador.tela().textos.containsAll(List.of("» JOGAR NOVAMENTE", "SAIR")));
        clicar("againBox");
        host.tick(1);
        assertInstanceOf(LauncherScreen.class, mc.screen);
        // The queue request goes out asynchronously; this waits up to 100 × 50 ms = 5 s for it.
        for (int i = 0; i < 100 && PEDIDOS.stream().noneMatch(p -> p.startsWith("GET /fila/entrar?modo=tdm")); i++) Thread.sleep(50);
        assertTrue(PEDIDOS.stream().anyMatch(p -> p.startsWith("GET /fila/entrar?modo=tdm&token=")), PEDIDOS.toString());
        // Matador is removed so the next test sees only Dev.
        host.server.getPlayerList().remove(matador);
    }

    private static void passar(long ms) { relogio += ms * 1_000_000L; }

    @Test
    void osLayoutsFfaEGunGameOrdenamComoOCodigoESairVoltaAoLauncher() throws Exception {
        mc.setScreen(new EndMatchScreen(resultado("ffa")));
        Gravador g = Gravador.tela();
        // In ffa Caio leads with 10 kills. Dev and Bia tie at 8, and Dev's 1 death beats Bia's 3,
        // so Dev is 2nd and Bia 3rd.
        assertTrue(g.textos.containsAll(List.of("CAIO", " VENCEU", "Você terminou em 2º lugar com 8 abates", "#1", "#3")), g.textos.toString());
        assertTrue(g.textos.indexOf("Dev") < g.textos.indexOf("Bia"), "mesmos abates: menos mortes primeiro");
        assertEquals("narrador.ffa_vitoria.1", ultimaFala());

        mc.setScreen(new EndMatchScreen(resultado("gungame")));
        g = Gravador.tela();
        // In gungame the order is by weapon level: Bia 29, Dev 12, Caio 5. Bia reaching meta 30 is
        // shown as having passed all 30 weapons, and Dev second at level 12 shows as ARMA 13.
        assertTrue(g.textos.containsAll(List.of("BIA", " PASSOU PELAS 30 ARMAS", "★ BIA", "PROGRESSO DAS ARMAS", "2º • ARMA 13")), g.textos.toString());
        assertTrue(g.textos.indexOf("Dev") < g.textos.indexOf("Caio"), "por nível da arma");
        // Requests are counted before the click so only new ones are checked.
        int pedidos = PEDIDOS.size();
        passar(2000);
        host.tick(1);
        clicar("menuBox");
        host.tick(1);
        assertInstanceOf(LauncherScreen.class, mc.screen);
        // Gives any asynchronous request time to arrive before asserting none went to the queue.
        Thread.sleep(300);
        assertTrue(PEDIDOS.subList(pedidos, PEDIDOS.size()).stream().noneMatch(p -> p.contains("/fila/entrar")));
    }
}
