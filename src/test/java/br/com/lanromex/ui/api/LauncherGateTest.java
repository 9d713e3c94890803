package br.com.lanromex.ui.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.gabirubs.carailoginsystem.CaraiLoginSystemMod;
import br.com.lanromex.ui.UiNetwork;
import host.Host;
import host.Jogo;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Ordered tests sharing one host. Accounts registered in test 1 still exist in test 2.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LauncherGateTest {
    /**
     * The 1 s entry window makes a player without a code leave quickly. "Livre" needs no code, and
     * "Tester" is a dev nick.
     */
    static final Host host = Jogo.iniciar(p -> Api.config(p,
        ",\"exigirLauncher\":true,\"segundosParaIngresso\":1,\"liberados\":[\"Livre\"],\"devs\":[\"Tester\"]"));

    /** The client sends its launcher code as the mod's client does on joining. */
    static void enviar(String codigo) {
        // The "auth:" prefix marks the launcher code inside a MenuAction. It is sent from
        // whichever player the client currently is.
        PacketDistributor.sendToServer(new UiNetwork.MenuAction("auth:" + codigo, 0, 0));
    }

    static String ingresso(String token) {
        // The ticket is asked for server "dayz". A non-200 answer makes get return null, and this
        // line then throws.
        return Api.get("/ingresso?token=" + token + "&servidor=dayz&cliente=x").get("ingresso").getAsString();
    }

    /** Another game client joins as this player. */
    static ServerPlayer cliente(String nome) {
        ServerPlayer p = host.login(nome);
        // Switches the client to this player, so the next enviar comes from them.
        Minecraft.getInstance().joinWorld(p);
        return p;
    }

    @Test
    @Order(1)
    void aLauncherCodeLetsThePlayerInAndWithoutOneHeIsSentAway() throws Exception {
        ServerPlayer dev = Jogo.dev();
        assertTrue(CaraiLoginSystemMod.isAuthenticationPending(dev));
        enviar(ingresso(Api.conta("Dev")));
        Api.ate("o DarkLogin liberar o Dev", () -> !CaraiLoginSystemMod.isAuthenticationPending(dev));
        ServerPlayer ana = host.login("Ana"), livre = host.login("Livre");
        // The 1 s window runs on wall-clock time, so a real sleep is needed. The ticks afterwards
        // let the check run.
        Thread.sleep(1100);
        host.tick(2);
        assertNull(Api.saida(dev));
        assertNull(Api.saida(livre));
        assertTrue(Api.saida(ana).contains("Acesso bloqueado") && Api.saida(ana).contains("Você não pode acessar o servidor por aqui."), Api.saida(ana));
        // Only Dev and Livre remain, in this order.
        assertEquals(java.util.List.of(dev, livre), host.server.getPlayerList().getPlayers());
        // same nick, other UUID: refused at once
        ServerPlayer outro = host.login("dev");
        assertTrue(Api.saida(outro).contains("Conta já conectada") && Api.saida(outro).contains("neste servidor"), Api.saida(outro));
        assertNull(Api.saida(dev));
        // the authority's dev nicks reach DevMode
        assertTrue(DevMode.is("Tester") && !DevMode.is("Ana"));
    }

    @Test
    @Order(2)
    void refusedCodesGiveTheirOwnScreens() {
        Api.conta("BIA");
        ServerPlayer bia = cliente("Bia");
        // Logging in as "bia" yields a token for account BIA. The game nick "Bia" does not match
        // exactly, so entry is refused.
        enviar(ingresso(Api.post("/login", "nome", "bia", "senha", "senha-BIA").get("token").getAsString()));
        Api.ate("Bia sair", () -> Api.saida(bia) != null);
        assertTrue(Api.saida(bia).contains("O nick precisa ser exatamente BIA"), Api.saida(bia));

        ServerPlayer caio = cliente("Caio");
        enviar("codigo-que-nao-existe");
        Api.ate("Caio sair", () -> Api.saida(caio) != null);
        assertTrue(Api.saida(caio).contains("Sua entrada expirou"), Api.saida(caio));

        String eva = Api.conta("Eva");
        // Reports Eva online on server "fps", using the secret. Her entry here is then refused as
        // already connected.
        Api.post("/s/eventos", "segredo", Api.SEGREDO, "servidor", "fps", "eventos", "[]", "online", "[\"Eva\"]", "skins", "{}");
        ServerPlayer evaJogo = cliente("Eva");
        enviar(ingresso(eva));
        Api.ate("Eva sair", () -> Api.saida(evaJogo) != null);
        assertTrue(Api.saida(evaJogo).contains("Conta já conectada") && Api.saida(evaJogo).contains("jogando no fps"), Api.saida(evaJogo));

        // The ticket is fetched before the stop, because fetching needs the account server.
        String duda = ingresso(Api.conta("Duda"));
        LanromexApi.stop();
        ServerPlayer dudaJogo = cliente("Duda");
        enviar(duda);
        Api.ate("Duda sair", () -> Api.saida(dudaJogo) != null);
        assertTrue(Api.saida(dudaJogo).contains("O servidor de contas está fora do ar"), Api.saida(dudaJogo));
        // Restarted so any later test finds the account server running.
        LanromexApi.start(host.server);
    }
}
