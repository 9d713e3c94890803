package br.com.lanromex.ui.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.gabirubs.carailoginsystem.CaraiLoginSystemMod;
import br.com.lanromex.ui.api.Api;
import br.com.lanromex.ui.api.LanromexApi;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import host.Host;
import host.Jogo;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The launcher screens on the client of the start, against the account server this game runs (LanromexApi). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LauncherTest {
    /**
     * The game's clock. Util.timeSource reads this field, so passar() moves hold timers, polls and
     * caches forward without waiting.
     */
    static long relogio = System.nanoTime();
    static Path casa;
    /**
     * Statics run in order. The callback assigns casa before SESSAO below resolves against it, so
     * SESSAO must stay declared after host.
     */
    static final Host host = Jogo.iniciar(p -> {
        Util.timeSource = () -> relogio;
        casa = p;
        // The home directory is the test directory, so the client's .rizomamc/sessao.txt is the
        // file SESSAO points at.
        System.setProperty("user.home", p.toString());
        int porta = Jogo.portaLivre();
        System.setProperty("host.port", String.valueOf(porta));
        System.setProperty("https.proxyHost", "127.0.0.1"); // the skin look-ups at Mojang's fixed addresses go nowhere
        // The proxy port is a second free port with nothing listening, so HTTPS requests fail fast
        // instead of leaving the machine.
        System.setProperty("https.proxyPort", String.valueOf(Jogo.portaLivre()));
        Api.config(p, ",\"exigirLauncher\":true,\"segundosParaIngresso\":5,\"liberados\":[\"Dev\"]");
        // Two accounts: "rui" with the saved session token tok-rui, and "ban", which is banned.
        // Every other name is unknown to the account server.
        Jogo.escrever(p, "config/rizomaui/contas.json", "{\"contas\":{\"rui\":{\"nome\":\"Rui\",\"xp\":2000},"
            + "\"ban\":{\"nome\":\"Ban\",\"banido\":true}},\"sessoes\":{\"tok-rui\":\"rui\"}}");
        // A remembered session, so the first test logs in as Rui through /me without typing
        // anything.
        Jogo.escrever(p, ".rizomamc/sessao.txt", "tok-rui");
        // All three modes point at the one local game server.
        String end = "\"127.0.0.1:" + porta + "\"";
        Jogo.escrever(p, "config/rizomaui-launcher.json", "{\"versao\":4,\"urlApi\":\"" + Api.url() + "\",\"enderecoDayz\":" + end
            + ",\"enderecoTdm\":" + end + ",\"enderecoFfa\":" + end + "}");
    });
    static final Minecraft mc = Minecraft.getInstance();
    static final Path SESSAO = casa.resolve(".rizomamc/sessao.txt");

    /** A private field of the screen (the layout its last frame computed, its state). */
    @SuppressWarnings("unchecked")
    static <T> T campo(Object o, String nome) {
        // getDeclaredField only sees one class's own fields, so the loop walks up the
        // superclasses. A name found nowhere ends in IllegalArgumentException.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) try {
            Field f = c.getDeclaredField(nome);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (NoSuchFieldException e) {
            continue;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalArgumentException(nome);
    }

    /** A cache's last time set back: the time it waits for has passed. */
    static void expirar(Class<?> c, String nome) throws ReflectiveOperationException {
        Field f = c.getDeclaredField(nome);
        f.setAccessible(true);
        // A null receiver means the field must be a static long. Setting it to 0 makes the last
        // time look long past, so the next check refreshes at once.
        f.setLong(null, 0L);
    }

    /**
     * Milliseconds to nanoseconds: passar(1600) adds 1_600_000_000.
     */
    static void passar(long ms) { relogio += ms * 1_000_000L; }

    /** The cursor over the centre of a box of the launcher's 640x360 canvas (x3 in window pixels on 1920x1080). */
    static void mover(int[] b) { mc.mouseHandler.onMove(0, (b[0] + b[2] / 2f) * 3, (b[1] + b[3] / 2f) * 3); }

    /** A click on a box the open screen laid out (drawn at the last frame). */
    static void clicar(int[] b) {
        mover(b);
        // Button 0 with action 1 (press), then action 0 (release). The tick lets the screen handle
        // the click.
        mc.mouseHandler.onPress(0, 0, 1, 0);
        mc.mouseHandler.onPress(0, 0, 0, 0);
        host.tick(1);
    }

    /** Holds the button on the box for 1.6 s of the game's clock. */
    static void segurar(int[] b) {
        mover(b);
        // Ticks once while pressed at the old time, so the hold starts before the clock jumps 1.6
        // s, just over the 1.5 s hold.
        mc.mouseHandler.onPress(0, 0, 1, 0);
        host.tick(1);
        passar(1600);
        host.tick(1);
        mc.mouseHandler.onPress(0, 0, 0, 0);
    }

    static void tecla(int k) {
        // GLFW press (action 1) then release (action 0) of the same key.
        mc.keyboardHandler.keyPress(0, k, 0, 1, 0);
        mc.keyboardHandler.keyPress(0, k, 0, 0, 0);
    }

    /** Clicks the field and replaces its text (Ctrl+Backspace, then the characters). */
    static void escrever(String campo, String texto) {
        // Renders a frame first, so the field boxes read below come from the current layout.
        host.tick(1);
        clicar(campo(mc.screen, campo));
        mc.keyboardHandler.keyPress(0, 341, 0, 1, 0);
        tecla(259);
        mc.keyboardHandler.keyPress(0, 341, 0, 0, 0);
        // One charTyped per UTF-16 unit of the text.
        texto.chars().forEach(c -> mc.keyboardHandler.charTyped(0, c, 0));
    }

    /** Types name and password on the login screen and presses Enter; waits for the account server's answer. */
    static LauncherLoginScreen entrar(String nome, String senha) {
        // The screen is captured before typing, so the wait below still watches this screen if a
        // new one opens.
        LauncherLoginScreen t = (LauncherLoginScreen) mc.screen;
        escrever("userBox", nome);
        escrever("passBox", senha);
        // 257 is GLFW Enter, which submits the form.
        tecla(257);
        Api.ate("a resposta do login", () -> !(boolean) campo(t, "busy"));
        host.tick(2);
        return t;
    }

    static String erro(LauncherLoginScreen t) { return campo(t, "error"); }

    static boolean mostra(String texto) { return Gravador.tela().tem(texto); }

    static String toast() { return campo(mc.screen, "toast"); }

    static String[] eventos(String nick, int abates) {
        // Form pairs for /s/eventos. The kill objects repeat, then the regex drops the trailing
        // comma and adds brackets: 2 kills give "[{...},{...}]". With 0 kills the string stays
        // empty.
        return new String[] {"segredo", Api.SEGREDO, "servidor", "dayz", "online", "[]", "skins", "{}",
            "eventos", ("{\"nome\":\"" + nick + "\",\"tipo\":\"abate\",\"extra\":\"x\"},").repeat(abates).replaceAll("(.*),$", "[$1]")};
    }

    @Test
    @Order(1)
    void oTituloEOMultiplayerViramOLauncherConformeOLogin() {
        // With no account logged in, disconnecting lands on the login screen until the saved
        // session is accepted.
        mc.disconnect();
        host.tick(1);
        assertInstanceOf(LauncherLoginScreen.class, mc.screen, "sem conta logada");
        Api.ate("entrar com a sessão salva (/me)", () -> mc.screen instanceof LauncherScreen);
        assertEquals("Rui", mc.getUser().getName());
        mc.setScreen(new TitleScreen());
        assertInstanceOf(LauncherScreen.class, mc.screen);
        mc.setScreen(new JoinMultiplayerScreen(new TitleScreen()));
        assertInstanceOf(LauncherScreen.class, mc.screen);
        host.tick(1);
        // The "Minecraft" footer button switches to vanilla screens, but only for the next title
        // screen, as the last assertion shows.
        clicar(((List<int[]>) campo(mc.screen, "footer")).get(2)); // "Minecraft"
        assertEquals(TitleScreen.class, mc.screen.getClass());
        mc.setScreen(new JoinMultiplayerScreen(mc.screen));
        assertEquals(JoinMultiplayerScreen.class, mc.screen.getClass(), "modo vanilla");
        mc.setScreen(new TitleScreen());
        assertInstanceOf(LauncherScreen.class, mc.screen, "o título vanilla é uma vez só");
    }

    @Test
    @Order(2)
    void entrarECriarContaComAsRegrasEAsRecusas() throws Exception {
        host.tick(1);
        clicar(campo(mc.screen, "switchBox")); // "Trocar conta"
        assertInstanceOf(LauncherLoginScreen.class, mc.screen);
        // "Trocar conta" logs out every way and deletes the session file.
        assertFalse(AccountApi.loggedIn() || OfflineAccount.loggedIn() || Files.exists(SESSAO));
        host.tick(1);
        LauncherLoginScreen t = entrar("Lia", "senha1");
        // An unknown name moves to tab 1, account creation, with the name kept in notFound.
        assertEquals(1, (int) campo(t, "tab"), "conta desconhecida: CRIAR CONTA");
        assertEquals("Lia", campo(t, "notFound"));
        escrever("repeatBox", "senha2");
        tecla(257);
        assertEquals("As duas senhas não são iguais. Digite de novo.", erro(t));
        // Two letters break the 3-to-16 rule.
        escrever("userBox", "Li");
        tecla(257);
        assertEquals("Use de 3 a 16 letras, números ou _ no nome.", erro(t));
        escrever("userBox", "Lia");
        // Three characters fall short of the 6-character minimum.
        escrever("passBox", "abc");
        escrever("repeatBox", "abc");
        tecla(257);
        assertEquals("A senha precisa ter pelo menos 6 caracteres.", erro(t));
        escrever("passBox", "senha123");
        escrever("repeatBox", "senha123");
        tecla(257);
        Api.ate("criar a conta (/registrar)", () -> mc.screen instanceof LauncherScreen);
        assertEquals("Lia", mc.getUser().getName());
        assertEquals(AccountApi.token, Files.readString(SESSAO), "Lembrar: o token fica no arquivo da sessão");

        clicar(campo(mc.screen, "switchBox"));
        t = (LauncherLoginScreen) mc.screen;
        // Turns "Lembrar" off, so the next login writes no session file.
        clicar(campo(t, "rememberBox"));
        assertEquals("Senha incorreta.", erro(entrar("Lia", "errada1")));
        entrar("Lia", "senha123");
        assertInstanceOf(LauncherScreen.class, mc.screen);
        assertFalse(Files.exists(SESSAO), "sem Lembrar, nada no arquivo");

        clicar(campo(mc.screen, "switchBox"));
        Api.post("/registrar", "nome", "Ban", "senha", "senha123");
        // errorKind 3 is a banned account, 1 is maintenance and 2 is the whitelist, as the banners
        // checked after each show.
        assertEquals(3, (int) campo(entrar("Ban", "senha123"), "errorKind"));
        assertTrue(mostra("CONTA BANIDA"));
        Api.post("/s/admin/manutencao", "segredo", Api.SEGREDO, "ligar", "1", "motivo", "Troca de mapa", "autor", "Dev");
        assertEquals(1, (int) campo(entrar("Lia", "senha123"), "errorKind"));
        assertTrue(mostra("SERVIDOR EM MANUTENÇÃO"));
        Api.post("/s/admin/manutencao", "segredo", Api.SEGREDO, "ligar", "0", "autor", "Dev");
        Api.post("/s/admin/whitelist", "segredo", Api.SEGREDO, "acao", "on", "autor", "Dev");
        assertEquals(2, (int) campo(entrar("Lia", "senha123"), "errorKind"));
        Api.ate("o aviso de acesso antecipado", () -> mostra("ACESSO ANTECIPADO"));
        Api.post("/s/admin/whitelist", "segredo", Api.SEGREDO, "acao", "off", "autor", "Dev");
        LanromexApi.stop();
        // With the account server stopped, login fails with a "fora do ar" message instead of
        // hanging.
        assertTrue(erro(entrar("Lia", "senha123")).contains("fora do ar"));
        LanromexApi.start(host.server);
        entrar("Lia", "senha123");
        assertInstanceOf(LauncherScreen.class, mc.screen);
    }

    /** The account server's saved state, changed between a stop and a start (as an admin would edit it). */
    static void editarContas(java.util.function.Consumer<JsonObject> mudanca) throws Exception {
        // The file is edited while the server is stopped, so the restart loads the edited state.
        LanromexApi.stop();
        Path f = casa.resolve("config/rizomaui/contas.json");
        JsonObject d = JsonParser.parseString(Files.readString(f)).getAsJsonObject();
        mudanca.accept(d);
        Files.writeString(f, d.toString());
        LanromexApi.start(host.server);
    }

    @Test
    @Order(3)
    void segurarODayZPedeOIngressoEEntraPeloPortao() throws Exception {
        host.tick(1);
        Api.ate("o status do DayZ (ping)", () -> mostra("ONLINE") && mostra("0 / 20 jogadores online"));
        int[] dayz = ((int[][]) campo(mc.screen, "cards"))[0];
        mover(dayz);
        mc.mouseHandler.onPress(0, 0, 1, 0);
        host.tick(1);
        // Releasing after 1.0 s, short of the 1.5 s hold, must neither connect nor start
        // connecting.
        passar(1000);
        mc.mouseHandler.onPress(0, 0, 0, 0);
        host.tick(3);
        assertFalse((boolean) campo(mc.screen, "connecting") || mc.player != null, "soltou antes de 1,5 s");
        segurar(dayz);
        Api.ate("entrar no servidor", () -> mc.player != null);
        ServerPlayer lia = host.server.getPlayerList().getPlayerByName("Lia");
        assertEquals(mc.player.getUUID(), lia.getUUID());
        Api.ate("o portão aceitar o ingresso (auth:)", () -> !CaraiLoginSystemMod.isAuthenticationPending(lia));
        // kicked by /manutencao: back at the launcher with the reason
        host.command(Jogo.dev(), "manutencao on Trocando o mapa");
        Api.ate("a expulsão da manutenção", () -> mc.screen instanceof LauncherScreen);
        assertEquals("Trocando o mapa", toast());
        host.command(Jogo.dev(), "manutencao off");
        Api.ate("desligar a manutenção", () -> !Api.get("/status").get("manutencao").getAsBoolean());
        // the session is gone at the account server: "erro" logs the account out
        editarContas(d -> d.getAsJsonObject("sessoes").entrySet().removeIf(e -> e.getValue().getAsString().equals("lia")));
        segurar(((int[][]) campo(mc.screen, "cards"))[0]);
        Api.ate("voltar ao login", () -> mc.screen instanceof LauncherLoginScreen);
        assertFalse(AccountApi.loggedIn() || OfflineAccount.loggedIn());
        entrar("Lia", "senha123");
        host.tick(1);
        LanromexApi.stop();
        // With the server down, the hold only shows a toast and never connects.
        segurar(((int[][]) campo(mc.screen, "cards"))[0]);
        Api.ate("o aviso", () -> "Servidor de contas fora do ar. Tente de novo.".equals(toast()));
        LanromexApi.start(host.server);
        assertNull(mc.player);
    }

    @Test
    @Order(4)
    void aFilaDoTdmMostraOEstadoSaiEConectaQuandoFicaPronta() {
        LauncherScreen l = (LauncherScreen) mc.screen;
        int[] tdm = ((int[][]) campo(l, "cards"))[1];
        segurar(tdm);
        // Holding the TDM card joins the queue. One of two players is needed.
        Api.ate("entrar na fila", () -> "1 / 2 jogadores para começar".equals(campo(l, "queueInfo")));
        passar(5001);
        Api.ate("o /status no card", () -> mostra("0 em partida • 1 na fila"));
        // A click on the card while queued leaves the queue.
        clicar(tdm);
        assertEquals("Você saiu da fila.", toast());
        Api.ate("sair da fila no servidor", () -> Api.get("/status").getAsJsonObject("tdm").get("naFila").getAsInt() == 0);
        segurar(tdm);
        Api.ate("entrar na fila de novo", () -> (int) campo(l, "queueCard") == 1 && !(boolean) campo(l, "polling"));
        // Bia's ticket fills the queue to 2 of 2, so the match becomes ready.
        Api.get("/fila/entrar?modo=tdm&token=" + Api.conta("Bia"));
        passar(2001);
        Api.ate("a partida pronta conectar no TDM", () -> mc.player != null);
        assertEquals("ArborMC TEAM DEATHMATCH", mc.getCurrentServer().name);
        ServerPlayer lia = host.server.getPlayerList().getPlayerByName("Lia");
        Api.ate("o portão aceitar o ingresso fps", () -> !CaraiLoginSystemMod.isAuthenticationPending(lia));
        mc.disconnect();
        assertInstanceOf(LauncherScreen.class, mc.screen);
    }

    /** A button LauncherTabs laid out at the last frame: {x, y, w, h, action, index}. */
    static int[] botao(int acao, int indice) {
        // Fields 4 and 5 of each box are the action and the index.
        for (int[] b : (List<int[]>) campo(campo(mc.screen, "tabs"), "boxes")) if (b[4] == acao && b[5] == indice) return b;
        throw new AssertionError("sem botão " + acao + "/" + indice);
    }

    static JsonObject perfil() { return Api.get("/perfil?token=" + AccountApi.token); }

    @Test
    @Order(5)
    void asAbasLojaArsenalPerfilERanking() throws Exception {
        host.tick(1);
        List<int[]> abas = campo(mc.screen, "tabBoxes");
        clicar(abas.get(1));
        // The built-in shop list shows until /loja answers, then the server's list replaces it.
        assertTrue(mostra("Tigre_77") && mostra("R$ 200,00"), "a loja embutida até o /loja responder");
        Api.ate("a loja do servidor", () -> mostra("Rui") && !mostra("Tigre_77"));
        clicar(botao(2, 0));
        assertEquals(LauncherTabs.SHOP_URL, Util.OS.OPENED.get(Util.OS.OPENED.size() - 1));

        clicar(abas.get(2));
        Api.ate("o perfil (/perfil)", () -> PlayerData.loaded);
        clicar(botao(5, 1)); // M4A1, patente 2
        assertTrue(mostra("🔒 PATENTE 2") && mostra("   DESBLOQUEIA NA PATENTE 2"));
        // 10 kills of 100 xp each give 1000 xp, enough for patente 4.
        Api.post("/s/eventos", eventos("Lia", 10)); // 1000 xp: patente 4 and 9000 Coins
        clicar(botao(4, 3)); // SNIPER
        Api.ate("equipar a classe", () -> "sniper".equals(String.valueOf(perfil().getAsJsonObject("equipado").get("classe")).replace("\"", ""))
            && PlayerData.patente == 4);
        clicar(botao(4, 0)); // FUZILEIRO
        clicar(botao(5, 1));
        assertTrue(mostra("4.000 COINS") && mostra("100 CASH"));
        // Action 16 pays in Cash. 100 Cash is refused as too little.
        segurar(botao(16, 1));
        Api.ate("a recusa do Cash", () -> "Cash insuficiente.".equals(toast()));
        segurar(botao(6, 1));
        Api.ate("a compra com Coins", () -> "✔ M4A1 agora é sua!".equals(toast()));
        // 9000 Coins minus the M4A1's 4000 leaves 5.000.
        assertEquals("5.000", LauncherConfig.get().coins);
        Api.ate("o perfil com a M4A1", () -> PlayerData.itens.contains("m4a1"));
        clicar(botao(12, 1)); // EQUIPAR
        Api.ate("equipar a M4A1", () -> "m4a1".equals(String.valueOf(perfil().getAsJsonObject("equipado").get("primaria")).replace("\"", "")));
        clicar(abas.get(3));
        assertTrue(mostra("PATENTE 4") && mostra("Lia"));
        clicar(abas.get(4));
        Api.ate("o ranking (/ranking)", () -> mostra("PÓDIO • MAIOR PATENTE") && mostra("2.000 XP"));
        Api.post("/s/eventos", eventos("Bia", 30));
        // 20 s is inside the ranking's 30 s cache, so Bia's 3.000 XP must not show yet.
        passar(20_000);
        host.tick(5);
        assertFalse(mostra("3.000 XP"), "30 s de cache");
        // 20_000 + 10_001 = 30_001 ms, just past the cache.
        passar(10_001);
        Api.ate("o ranking renovado", () -> mostra("3.000 XP"));
        clicar(botao(8, 1));
        Api.ate("o ranking de abates", () -> mostra("PÓDIO • ABATES") && Gravador.tela().textos.contains("30"));
    }

    /** Runs the JVM's exit hook of the account client, as closing the game does. */
    @SuppressWarnings("unchecked")
    static void fecharOJogo() throws Exception {
        // java.lang.ApplicationShutdownHooks is not open to reflection, so its static map is read
        // through Unsafe.
        Field uf = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        uf.setAccessible(true);
        sun.misc.Unsafe u = (sun.misc.Unsafe) uf.get(null);
        Field hf = Class.forName("java.lang.ApplicationShutdownHooks").getDeclaredField("hooks");
        // The hook runs with run() on this thread, not start(), so /sair has finished before the
        // next assertion.
        for (Thread t : ((Map<Thread, Thread>) u.getObject(u.staticFieldBase(hf), u.staticFieldOffset(hf))).keySet())
            if (t.getName().equals("LanromexSair")) t.run();
    }

    @Test
    @Order(6)
    void aSessaoSeMantemAManutencaoApareceEOutroJogoDesloga() throws Exception {
        String pedido = Api.post("/cash/pedido", "token", AccountApi.token, "pacote", "0", "metodo", "pix").get("id").getAsString();
        assertTrue(LanromexApi.pagar(pedido));
        // Just past the 15 s /me refresh, which brings in the paid Cash.
        passar(15_001);
        Api.ate("o /me a cada 15 s", () -> "500".equals(LauncherConfig.get().cash) && mostra("500 Cash"));

        Api.post("/s/admin/manutencao", "segredo", Api.SEGREDO, "ligar", "1", "motivo", "Troca de mapa", "autor", "Dev");
        // Zeroing lastStatus makes the banner read the new maintenance state on the next frame.
        expirar(AccountApi.class, "lastStatus");
        Api.ate("a faixa de manutenção", () -> mostra("⚠ SERVIDOR EM MANUTENÇÃO") && mostra("Troca de mapa"));
        LauncherScreen launcher = (LauncherScreen) mc.screen;
        mc.setScreen(new LauncherLoginScreen());
        assertFalse(mostra("⚠ SERVIDOR EM MANUTENÇÃO"), "no login não há faixa");
        Api.post("/s/admin/manutencao", "segredo", Api.SEGREDO, "ligar", "0", "autor", "Dev");
        expirar(AccountApi.class, "lastStatus");
        mc.setScreen(launcher);
        Api.ate("sem manutenção", () -> !AccountApi.maintenance);

        // A login from another client takes the account. Expiring lastBeat makes the launcher
        // notice on its next frame.
        Api.post("/login", "nome", "Lia", "senha", "senha123", "cliente", "outro-jogo");
        expirar(AccountApi.class, "lastBeat");
        Api.ate("o aviso de outro jogo", () -> mc.screen instanceof LauncherLoginScreen t && !(boolean) campo(t, "busy"));
        assertEquals("Essa conta foi aberta em outro jogo.", erro((LauncherLoginScreen) mc.screen));
        assertFalse(AccountApi.loggedIn() || OfflineAccount.loggedIn());

        entrar("Lia", "senha123");
        String me = "/me?token=" + AccountApi.token + "&cliente=outro-jogo";
        // After logging in here again, the other client is refused as "conectada".
        assertEquals("conectada", Api.get(me).get("erro").getAsString());
        host.tick(1);
        clicar(((List<int[]>) campo(mc.screen, "footer")).get(3)); // "Sair"
        // "Sair" stops the game, but the account is only freed by the exit hook.
        assertFalse(mc.isRunning());
        fecharOJogo();
        assertEquals("Lia", Api.get(me).get("nome").getAsString(), "/sair libera a conta");
    }
}
