package br.com.lanromex.ui.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.lanromex.ui.MatchMode;
import br.com.lanromex.ui.UiNetwork;
import br.com.lanromex.ui.api.LanromexApi;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.client.gui.GunRefitScreen;
import host.Host;
import host.Jogo;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** Refit with the account server: this server is the authority, and the Dev account has the ACOG unlocked there. */
class RefitNuvemTest {
    @Test
    void aoEntrarNaPartidaOServidorBuscaOsLiberadosDaContaEARefitUsaEles() throws Exception {
        Host host = Jogo.iniciar(p -> {
            int porta = Jogo.portaLivre();
            // autoridade is on and urlAutoridade points at this same port, so account unlocks come
            // from contas.json through this server.
            RefitTest.preparar(p, porta, "{\"autoridade\":true,\"porta\":" + porta + ",\"urlAutoridade\":\"http://127.0.0.1:" + porta
                + "\",\"segredo\":\"s\"}");
            Jogo.escrever(p, "config/rizomaui/contas.json", "{\"contas\":{\"dev\":{\"nome\":\"Dev\",\"liberados\":[\"tacz:scope_acog_ta31\",\"tacz:grip_vertical\",\"tacz:laser_compact\"]}}}");
            Jogo.escrever(p, "config/rizomaui/carreira.json", "{\"liberarTudo\":true}"); // vale só sem API
        });
        ServerPlayer dev = Jogo.dev();
        Minecraft mc = Minecraft.getInstance();
        RefitTest.darArma(dev);
        MatchMode.set(dev, true);
        // A real sleep, since the fetch runs on its own thread and does not follow the game clock.
        Thread.sleep(1500); // a busca em segundo plano na API
        LanromexApi.stop(); // daqui em diante só a busca feita ao entrar na partida conta
        host.tick(1);
        mc.setScreen(new GunRefitScreen());
        host.tick(2);
        assertInstanceOf(RefitScreen.class, mc.screen);
        RefitTest.clicarBloco(host, 1);
        // Tile 1 of the scope tab is the RMR, which the account does not unlock.
        assertEquals("tacz:empty", RefitTest.mira(dev).toString(), "a RMR não está liberada na conta");
        assertTrue(Gravador.tela().tem("\uD83D\uDD12 Libere este acessório na Carreira."));
        // Sent directly, bypassing the screen, to check that the server refuses it too.
        PacketDistributor.sendToServer(new UiNetwork.MenuAction("refit:SCOPE:tacz:sight_rmr_dot", 0, 0));
        host.tick(2);
        assertTrue(host.messages(dev).contains("actionbar: §c\uD83D\uDD12 Libere este acessório na Carreira."));
        RefitTest.clicarBloco(host, 2);
        assertEquals(RefitTest.ACOG, RefitTest.mira(dev));

        // as cinco abas listam o que a Carreira pode liberar; a empunhadura e o laser liberados montam
        List<List<String>> abas = List.of(List.of("", "tacz:sight_rmr_dot", "tacz:scope_acog_ta31", "tacz:scope_elcan"),
            List.of("", "tacz:muzzle_silencer_mirage"), List.of("", "tacz:laser_compact"), List.of("", "tacz:grip_vertical"), List.of("", "tacz:stock_tactical"));
        for (int aba = 0; aba < 5; aba++) {
            RefitTest.clicar(host, 0, aba);
            assertEquals(abas.get(aba), RefitTest.campo("lista"));
            // Tabs 2 and 3 are laser and grip, and each one's only item is unlocked. Clicking tile
            // 1 mounts it.
            if (aba == 2 || aba == 3) RefitTest.clicarBloco(host, 1);
        }
        ItemStack arma = dev.getMainHandItem();
        assertEquals("tacz:laser_compact", IGun.getIGunOrNull(arma).getAttachmentId(arma, AttachmentType.LASER).toString());
        assertEquals("tacz:grip_vertical", IGun.getIGunOrNull(arma).getAttachmentId(arma, AttachmentType.GRIP).toString());
    }
}
