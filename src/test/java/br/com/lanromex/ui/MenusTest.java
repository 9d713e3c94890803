package br.com.lanromex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.lanromex.ui.client.AbrigoScreen;
import br.com.lanromex.ui.client.BancadaScreen;
import br.com.lanromex.ui.client.EngramScreen;
import br.com.lanromex.ui.client.KitScreen;
import br.com.lanromex.ui.client.LanromexMenuScreen;
import com.mojang.brigadier.suggestion.Suggestion;
import host.Host;
import host.Jogo;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** Abrir menus pelo comando, ações dos menus e /voo. */
class MenusTest {
    /**
     * Two kits are written before the host starts. "combate" is the second entry, so row index 1,
     * and it gives 5 cooked beef, which the claim test counts.
     */
    static final Host H = Jogo.iniciar(p -> Jogo.escrever(p, "config/playerkits2/kits.json", """
            {"inicial": {"items": [{"id": "minecraft:apple", "amount": 2}]},
             "combate": {"items": [{"id": "minecraft:cooked_beef", "amount": 5}]}}"""));
    static final ServerPlayer DEV = Jogo.dev();
    static final Minecraft MC = Minecraft.getInstance();

    /**
     * Two ticks give the open packet time to reach the client. If nothing opened, the screen
     * returned is whatever was already showing.
     */
    static Screen abrir(ServerPlayer p, String menu) {
        H.command(p, "rizomaui abrir " + menu);
        H.tick(2);
        return MC.screen;
    }

    @Test
    void abrirCadaMenuMostraATelaDoLayout() {
        var d = H.server.getCommands().getDispatcher();
        Set<String> sugestoes = d.getCompletionSuggestions(d.parse("rizomaui abrir ", DEV.createCommandSourceStack())).join()
                .getList().stream().map(Suggestion::getText).collect(Collectors.toSet());
        assertEquals(Set.copyOf(MenuService.ids()), sugestoes);
        // Map.of takes at most ten pairs, so the eleventh menu is added with put below.
        Map<String, Object> telas = new LinkedHashMap<>(Map.of("tyra", EngramScreen.class, "saint", KitScreen.class,
                "ranks", "RanksScreen", "kadi", AbrigoScreen.class, "explorar", AbrigoScreen.class, "elision", BancadaScreen.class,
                "eido", BancadaScreen.class, "tess", BancadaScreen.class, "forja", BancadaScreen.class, "mercado", BancadaScreen.class));
        telas.put("cacador", BancadaScreen.class);
        for (var t : telas.entrySet()) {
            MC.setScreen(null);
            Class<?> c = abrir(DEV, t.getKey()).getClass();
            // A String value is compared to the screen's simple name, and a Class value to the
            // class itself.
            assertEquals(t.getValue(), t.getValue() instanceof String ? c.getSimpleName() : c, t.getKey());
        }
        Screen tyra = abrir(DEV, "tyra");
        MenuData dados = Tela.campo(tyra, "data");
        assertEquals("engram", dados.layout);
        assertEquals(5, dados.entries.size());
        assertTrue(dados.key.startsWith("tyra-"));

        H.command(DEV, "rizomaui abrir nada");
        assertTrue(Tela.ultima(DEV).contains("Menu não encontrado"));

        // sem o canal do rizomaui (cliente vanilla): o comando de reserva do menu roda como o jogador
        ServerPlayer bob = H.login("Bob");
        // Bob has no rizomaui channel, so every menu falls back to its command run as Bob.
        Tela.COMANDOS.clear();
        for (String m : List.of("tyra", "saint", "kadi", "explorar", "elision", "ranks")) H.command(bob, "rizomaui abrir " + m);
        H.tick(1);
        // Filtering out the rizomaui commands leaves only the fallbacks, in the order they ran.
        assertEquals(List.of("Bob: dmenu open engrams", "Bob: kit", "Bob: vault", "Bob: explorar", "Bob: recompensa"),
                Tela.COMANDOS.stream().filter(c -> !c.contains("rizomaui")).toList());
        // Bob's menus must not touch the screen open on this client.
        assertSame(tyra, MC.screen);
    }

    @Test
    void linhasEBotoesDoMenuGenericoViramAcoes() {
        MC.setScreen(null);
        MenuData kits = Tela.campo(abrir(DEV, "saint"), "data");
        kits.layout = ""; // um menu sem layout próprio abre a tela genérica
        MC.setScreen(null);
        PacketDistributor.sendToPlayer(DEV, new UiNetwork.OpenMenu(MenuData.GSON.toJson(kits)));
        H.tick(2);
        LanromexMenuScreen tela = (LanromexMenuScreen) MC.screen;
        // With rows 24 px apart, listY + 29 lands 5 px inside the second row.
        int x = Tela.n(tela, "panelX") + 40, y = Tela.n(tela, "listY");
        Tela.clicar(x, y + 24 + 5); // segunda linha: "combate"
        H.tick(1);
        assertEquals(1, Tela.n(tela, "selected"));
        // Box 0 is the claim button and box 1 the preview. Element [0] of a box is its left x.
        int[] resgatar = Tela.<List<int[]>>campo(tela, "buttonBoxes").get(0), previa = Tela.<List<int[]>>campo(tela, "buttonBoxes").get(1);
        int by = Tela.n(tela, "buttonsY") + 3;
        Tela.COMANDOS.clear();
        Tela.clicar(resgatar[0] + 3, by);
        H.tick(3);
        assertEquals(List.of("Dev: kit claim combate"), Tela.COMANDOS);
        assertEquals(5, Tela.contar(DEV, Items.COOKED_BEEF));
        assertSame(tela, MC.screen); // REFRESH: o mesmo menu é atualizado na tela aberta
        assertEquals("kits", Tela.<MenuData>campo(tela, "data").layout);

        Tela.clicar(previa[0] + 3, by); // PRÉVIA fecha a sessão (CLOSE)
        H.tick(3);
        assertEquals("Dev: kit preview combate", Tela.COMANDOS.get(Tela.COMANDOS.size() - 1));
        Tela.clicar(resgatar[0] + 3, by); // ação de uma sessão fechada é ignorada
        H.tick(3);
        // The count is two, claim plus preview. The click after CLOSE added nothing.
        assertEquals(2, Tela.COMANDOS.size());

        abrir(DEV, "saint");
        Tela.COMANDOS.clear();
        String chave = Tela.<MenuData>campo(MC.screen, "data").key;
        // Each of these three must be dropped: an old session key, entry 7 of a short list, and
        // button 5 on a single-button row.
        for (var a : List.of(new UiNetwork.MenuAction(kits.key, 0, 0), new UiNetwork.MenuAction(chave, 7, 0), new UiNetwork.MenuAction(chave, 0, 5)))
            PacketDistributor.sendToServer(a); // chave velha, entrada e botão fora da lista
        H.tick(2);
        assertEquals(List.of(), Tela.COMANDOS);

        PacketDistributor.sendToServer(new UiNetwork.MenuAction("texto:Baú do Dev", 0, 0));
        H.tick(1);
        assertEquals("Baú do Dev", MenuService.texto(DEV));
        // Reading the text clears it, so a second read returns the empty string.
        assertEquals("", MenuService.texto(DEV)); // lido uma vez só
    }

    @Test
    void vooMudaAVelocidadeDeVoo() {
        H.command(DEV, "voo");
        assertTrue(Tela.ultima(DEV).contains("Use: /voo <1-10>"));
        H.command(DEV, "voo 4");
        // Speed is 0.05 per step, so level 4 gives 4 × 0.05 = 0.2 and level 1 gives 0.05.
        assertEquals(0.2f, DEV.getAbilities().getFlyingSpeed(), 1e-6);
        assertTrue(Tela.ultima(DEV).contains("Velocidade de voo: 4×"));
        ServerPlayer ana = H.login("Ana");
        H.command(DEV, "voo 1 Ana");
        assertEquals(0.05f, ana.getAbilities().getFlyingSpeed(), 1e-6);
        assertTrue(Tela.ultima(DEV).contains("Velocidade de voo de Ana agora é normal"));
        H.tick(1);
        // The client's player still shows the 0.2 from "voo 4", so Ana's reset did not reach Dev.
        assertEquals(0.2f, MC.player.getAbilities().getFlyingSpeed(), 1e-6); // o cliente recebe as abilities
    }
}
