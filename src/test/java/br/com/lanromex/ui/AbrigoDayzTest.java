package br.com.lanromex.ui;

import static org.junit.jupiter.api.Assertions.*;

import br.com.lanromex.ui.client.AbrigoScreen;
import com.google.gson.JsonObject;
import host.Host;
import host.Jogo;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** Com o inventário DayZ ligado e sem o mod de caçadas: a Kadi abre o baú, o caçador fica indisponível, e o menu de rotas do /explorar. */
class AbrigoDayzTest {
    static {
        // This must run before the H initializer below, because static initializers run in textual
        // order. The property is then already set when Jogo.iniciar starts the host.
        System.setProperty("host.without", "lanromexbounties");
    }
    /**
     * Config is written before start-up: the DayZ inventory is on, and there is a single landing
     * point, "farol", priced at 800 Coins.
     */
    static final Host H = Jogo.iniciar(p -> {
        Jogo.escrever(p, "config/rizomaui/inventario.json", "{\"ativo\": true}");
        Jogo.escrever(p, "config/rizomaui/pousos.json", "[{\"id\": \"farol\", \"nome\": \"Farol\", \"x\": 500, \"z\": -300, \"raio\": 40, \"preco\": 800}]");
    });
    static final ServerPlayer DEV = Jogo.dev();
    static final Minecraft MC = Minecraft.getInstance();

    /**
     * The screen is cleared first, so the return value is whatever the command opened, or null if
     * it opened nothing.
     */
    static Screen comando(String c) {
        MC.setScreen(null);
        H.command(DEV, c);
        H.tick(2);
        return MC.screen;
    }

    static MenuData dados() { return Tela.campo(MC.screen, "data"); }

    /**
     * Typed text travels as its own "texto:" MenuAction, sent just before the button action that
     * uses it.
     */
    static void acao(String texto, int a, int b) {
        if (texto != null) PacketDistributor.sendToServer(new UiNetwork.MenuAction("texto:" + texto, 0, 0));
        PacketDistributor.sendToServer(new UiNetwork.MenuAction(dados().key, a, b));
        H.tick(2);
    }

    @Test
    void kadiAbreOBauECacadasIndisponiveisSemOMod() {
        assertEquals("InvScreen", comando("rizomaui abrir kadi").getClass().getSimpleName());
        H.login("Alvo");
        comando("rizomaui abrir cacador");
        assertEquals("Caçadas indisponíveis agora.", Tela.<JsonObject>campo(MC.screen, "pn").get("aviso").getAsString());
        // Pick the target "Alvo", set the value to 100, then confirm. Without the bounties mod,
        // this must end with nothing charged.
        acao("Alvo", 0, 402);
        acao(null, 100, 401);
        acao(null, 0, 300);
        assertEquals("Não foi possível concluir agora. Nada foi cobrado.", Tela.campo(MC.screen, "nota"));
    }

    /** Escolhe o Farol pelo marcador do mapa e segura o botão de pagar. */
    static void pousoNoFarol() {
        Screen rotas = comando("explorar");
        MC.renderFrame();
        // The only configured point is the farol, so it is the first marker.
        int[] farol = Tela.<List<int[]>>campo(rotas, "pontos").get(0);
        Tela.clicar(farol[0], farol[1]);
        MC.renderFrame();
        int[] b = Tela.<List<int[]>>campo(rotas, "botoes").get(0);
        // The button entry is {x, y, w, h}; the press lands at its centre.
        Tela.mover(b[0] + b[2] / 2.0, b[1] + b[3] / 2.0);
        Tela.botao(true);
        // Hold for 1600 ms and render a frame before releasing, so the screen registers the hold
        // as held.
        Tela.passar(1600);
        MC.renderFrame();
        Tela.botao(false);
        H.tick(2);
    }

    @Test
    void explorarAbreAsRotasComPontoDePousoEPassagemLivre() throws Exception {
        Tela.COMANDOS.clear();
        assertInstanceOf(AbrigoScreen.class, comando("explorar"));
        assertEquals(List.of(), Tela.COMANDOS, "o /explorar virou o menu");
        assertEquals(List.of("rotas", "rizomaui:textures/mapas/openworld.png"), List.of(dados().layout, dados().map));
        assertEquals(List.of("Passagem livre", "Farol"), dados().entries.stream().map(e -> e.title).toList());
        Path log = FMLPaths.CONFIGDIR.get().resolve("rizomaui/pouso-auditoria.log");
        // With no Coins the point stays locked, so no audit log is written.
        pousoNoFarol(); // sem Coins o ponto fica bloqueado
        assertFalse(Files.exists(log));
        // Balances are kept in hundredths: 800_00 is exactly the farol's price of 800 Coins.
        Carteira.eco().deposit(DEV.getUUID(), "Dev", 800_00);
        pousoNoFarol();
        assertTrue(Files.readString(log).contains("POUSO PAGO jogador=Dev uuid=" + DEV.getUUID() + " ponto=farol coins=800"));
        assertEquals(List.of("Dev: explorar"), Tela.COMANDOS, "o pouso embarca pelo explorar");

        Screen menu = comando("explorar");
        acao(null, 0, 0); // Passagem livre
        // "Passagem livre" runs /explorar once and keeps the same menu open.
        assertEquals(2, Tela.COMANDOS.size(), "a passagem roda o explorar");
        assertSame(menu, MC.screen, "sem reabrir o menu");
        // After liberar, the next /explorar within 3 s runs the command instead of opening the
        // menu.
        ExplorarMenu.liberar(DEV);
        H.command(DEV, "explorar");
        assertEquals(3, Tela.COMANDOS.size(), "liberado há menos de 3 s");
        ExplorarMenu.liberar(DEV);
        // The 3 s window is wall-clock time, not ticks, so the test must really sleep past it.
        Thread.sleep(3100);
        assertInstanceOf(AbrigoScreen.class, comando("explorar"));
        assertEquals(3, Tela.COMANDOS.size());
    }
}
