package br.com.lanromex.ui;

import static br.com.lanromex.ui.Carteira.*;
import static org.junit.jupiter.api.Assertions.*;

import br.com.lanromex.ui.client.CaixaScreen;
import br.com.lanromex.ui.inv.Pets;

import host.Host;
import host.Jogo;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

class CaixaTest {
    static final Host H = Jogo.host();
    static final ServerPlayer DEV = Jogo.dev();
    static final Minecraft MC = Minecraft.getInstance();
    /**
     * Read once when the class loads, before any test rewrites caixas.json through config, so it
     * holds the file exactly as the mod wrote it at startup.
     */
    static final String PADRAO = ler();

    static String ler() {
        // Any read failure becomes an AssertionError, so a missing or unreadable file fails the
        // test class instead of leaving PADRAO null.
        try { return Files.readString(FMLPaths.CONFIGDIR.get().resolve("rizomaui/caixas.json")); } catch (Exception e) { throw new AssertionError(e); }
    }

    static void config(String json) throws Exception {
        Files.writeString(FMLPaths.CONFIGDIR.get().resolve("rizomaui/caixas.json"), json);
        // Writing the file changes nothing on the server until the reload command runs, so every
        // config change must go through this method.
        H.command(DEV, "caixa recarregar");
    }

    static int caixas(int raridade) { return contar(DEV, s -> CaixaServer.raridade(s) == raridade); }

    /** Abre pela ação da máscara (o mesmo MenuAction que a tela manda), depois do intervalo anti auto-clique. */
    static void abrir(int raridade) throws Exception {
        // Waits out the anti auto-click interval left by the previous action; the immediate second
        // action later in the tests shows that a too-early action opens nothing.
        Thread.sleep(1300);
        segurar(DEV, s -> CaixaServer.raridade(s) == raridade);
        // One tick lets the hotbar selection reach the server before the open action arrives.
        H.tick(1);
        PacketDistributor.sendToServer(new UiNetwork.MenuAction("caixa:abrir", 0, 0));
        H.tick(3);
    }

    static CaixaScreen revelada() {
        CaixaScreen tela = assertInstanceOf(CaixaScreen.class, MC.screen);
        // The click skips the roulette; renderFrame then draws the revealed state before fields
        // are read.
        clicar(10, 10, true); // clique pula a roleta
        MC.renderFrame();
        return tela;
    }

    @Test
    void segurarACaixaAbreUmaESorteiaNaRoleta() throws Exception {
        assertTrue(PADRAO.contains("\"equipamento\":[45.0,") && PADRAO.contains("\"pescaChance\":0.04"), "caixas.json padrão escrito na partida");
        int marca = DEV.messages.size();
        MC.setScreen(null);
        // One weight per rarity 0 to 4; with only coins weighted, every rarity can roll nothing
        // but Coins.
        config("{\"pesos\":{\"coins\":[1,1,1,1,1]}}");
        H.command(DEV, "caixa dar Dev comum 2");
        assertEquals(2, caixas(0));
        segurar(DEV, s -> CaixaServer.raridade(s) == 0);
        H.tick(1);
        assertTrue(MC.player.getMainHandItem().getHoverName().getString().startsWith("Caixa BlockCaos"));
        long antes = coins(DEV);
        Thread.sleep(1300); // anti auto-clique de uma ação anterior
        MC.options.keyUse.setDown(true);
        // 25 ticks of holding is under the 30-tick threshold, so both boxes must still be there.
        H.tick(25);
        assertEquals(2, caixas(0), "antes dos 30 ticks nada abre");
        // At 35 ticks in total the hold has passed 30 ticks, yet only one box opens per hold.
        H.tick(10);
        MC.options.keyUse.setDown(false);
        assertEquals(1, caixas(0), "uma caixa por vez");
        CaixaScreen tela = revelada();
        List<?> nomes = (List<?>) campo(tela, "nomes");
        // The roulette strip has 46 names, and the winning prize sits at index 38.
        assertEquals(46, nomes.size());
        assertEquals(38, campo(tela, "vence"));
        // The balance is stored in hundredths: 200 to 1000 Coins is 20 000 to 100 000 raw.
        long ganho = (coins(DEV) - antes) / 100;
        assertTrue(ganho >= 200 && ganho <= 1000, "faixa de Coins da caixa comum");
        assertEquals(ElisionMenu.money(ganho) + " Coins", nomes.get(38));
        assertFalse(DEV.messages.subList(marca, DEV.messages.size()).stream().anyMatch(m -> m.contains("abriu uma")), "raridade 0 não é anunciada");

        // The button box holds x, y, width and height, and it is null when no boxes remain.
        int[] outra = (int[]) campo(tela, "bOutra"); // "ABRIR OUTRA (1)"
        Thread.sleep(1300);
        // Clicks the centre of the button: x plus half the width, y plus half the height.
        clicar(outra[0] + outra[2] / 2.0, outra[1] + outra[3] / 2.0, true);
        H.tick(3);
        assertEquals(0, caixas(0));
        CaixaScreen segunda = revelada();
        assertNotSame(tela, segunda);
        assertNull(campo(segunda, "bOutra"), "sem caixas restantes não há ABRIR OUTRA");
    }

    @Test
    void cadaTipoDePremioEntregueEAsRegras() throws Exception {
        MC.setScreen(null);
        // Cash da caixa incomum (10 a 30)
        config("{\"pesos\":{\"cash\":[0,1,1,1,1]}}");
        H.command(DEV, "caixa dar Dev incomum 1");
        long cash = cash(DEV);
        abrir(1);
        long ganho = cash(DEV) - cash;
        // Cash is in cents, so a prize of 10 to 30 Cash is 1000 to 3000.
        assertTrue(ganho >= 1000 && ganho <= 3000, "Cash " + ganho);
        // rank pelo LuckPerms, anunciado a todos
        config("{\"pesos\":{\"rank\":[0,0,1,1,1]}}");
        H.command(DEV, "caixa dar Dev rara 1");
        abrir(2);
        assertTrue(noGrupo(DEV.getUUID(), "vip"));
        // A day is 86 400 000 ms; integer division of a little under 7 days left gives 6.
        long dias = (expira(DEV.getUUID(), "vip") - System.currentTimeMillis()) / 86_400_000L;
        assertEquals(6, dias, "vip por 7 dias");
        assertTrue(DEV.messages.stream().anyMatch(m -> m.startsWith("system: §6✦ Dev §fabriu uma §bCaixa Rara")));
        // rank que o LuckPerms recusa (grupo inexistente): a caixa volta e nada é anunciado
        config("{\"pesos\":{\"rank\":[0,0,1,1,1]},\"ranks\":[[],[],[\"vipp:7:1\"]]}");
        H.command(DEV, "caixa dar Dev rara 1");
        int marca = DEV.messages.size();
        abrir(2);
        assertEquals(1, caixas(2), "a caixa voltou");
        assertFalse(noGrupo(DEV.getUUID(), "vipp"));
        assertFalse(DEV.messages.subList(marca, DEV.messages.size()).stream().anyMatch(m -> m.contains("abriu uma") || m.contains("ativado")));
        // pet (item) anunciado
        config("{\"pesos\":{\"pet\":[0,1,1,1,1]}}");
        H.command(DEV, "caixa dar Dev lendaria 1");
        abrir(3);
        assertEquals(1, contar(DEV, Pets::eh), "inventário desligado: o pet vem para o inventário vanilla");
        assertTrue(DEV.messages.stream().anyMatch(m -> m.contains("Caixa Lendária §fe ganhou") && m.contains("Pet ")));
        // material vai para o inventário
        config("{\"pesos\":{\"material\":[1,1,1,1,1]}}");
        // Two boxes are given so that one is left for the immediate second action below.
        H.command(DEV, "caixa dar Dev exotica 2");
        abrir(4);
        assertTrue(contar(DEV, s -> br.com.lanromex.ui.inv.Materiais.tipo(s) >= 0) > 0, "material recebido");
        assertEquals(1, caixas(4));
        // anti auto-clique: a segunda ação logo em seguida não abre nada
        PacketDistributor.sendToServer(new UiNetwork.MenuAction("caixa:abrir", 0, 0));
        H.tick(3);
        assertEquals(1, caixas(4));
        // sem caixa na mão nem da raridade pedida
        Thread.sleep(1300);
        MC.selectHotbarSlot(0);
        // Empties the selected slot, so no box is in hand and the action names a rarity instead.
        DEV.getInventory().items.set(0, ItemStack.EMPTY);
        PacketDistributor.sendToServer(new UiNetwork.MenuAction("caixa:abrir:0", 0, 0));
        H.tick(3);
        assertTrue(DEV.messages.contains("actionbar: §c⚠ Você não tem mais caixas dessa raridade."));
        // clicar com a caixa na mão não faz nada além de abrir pela máscara
        segurar(DEV, s -> CaixaServer.raridade(s) == 4);
        // A canceled event means the right click is swallowed rather than used on the item or
        // block.
        assertTrue(NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(DEV, InteractionHand.MAIN_HAND)).isCanceled());
        assertTrue(NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(DEV, InteractionHand.MAIN_HAND)).isCanceled());
        // raridade inválida
        H.command(DEV, "caixa dar Dev divina 1");
        assertTrue(DEV.messages.stream().anyMatch(m -> m.contains("Raridade: comum, incomum, rara, lendaria ou exotica.")));
    }
}
