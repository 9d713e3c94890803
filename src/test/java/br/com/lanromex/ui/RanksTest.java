package br.com.lanromex.ui;

import static br.com.lanromex.ui.Carteira.*;
import static org.junit.jupiter.api.Assertions.*;

import host.Host;
import host.Jogo;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.luckperms.api.LuckPermsProvider;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Test 2 builds on the VIP bought in test 1 but buys it itself if it is missing.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RanksTest {
    static {   // outro mod com um /vip próprio (e um subcomando)
        // Registered before the host starts, so another /vip exists that the rizomaui /vip must
        // replace.
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent e) -> e.getDispatcher().register(Commands.literal("vip")
                .then(Commands.literal("outro").executes(c -> 7))));
    }
    static final Host H = Jogo.host();
    static final ServerPlayer DEV = Jogo.dev();
    static final Minecraft MC = Minecraft.getInstance();

    static MenuData menu(String comando) {
        MC.setScreen(null);
        H.command(DEV, comando);
        H.tick(2);
        assertEquals("RanksScreen", MC.screen.getClass().getSimpleName());
        return (MenuData) campo(MC.screen, "data");
    }

    /** Compra pelo mesmo MenuAction que a tela manda ao segurar (sem passar pela trava da tela). */
    static void comprar(int rank) {
        PacketDistributor.sendToServer(new UiNetwork.MenuAction(menu("ranks").key, rank, 0));
        H.tick(3);
    }

    @Test
    @Order(1)
    void segurarOBotaoCompraORankComCash() throws Exception {
        assertTrue(Files.readString(FMLPaths.CONFIGDIR.get().resolve("rizomaui/ranks.json")).contains("\"id\": \"mvpplus\""));
        depositarCash(DEV, 50_000);
        long cash = cash(DEV), coins = coins(DEV), agora = System.currentTimeMillis();
        int caixas = contar(DEV, s -> CaixaServer.raridade(s) >= 0);
        menu("ranks");
        MC.renderFrame();
        int[] vip = ((List<int[]>) campo(MC.screen, "botoes")).get(0);
        // Box centres are in the 640×360 virtual space. × 1.5 maps them to GUI pixels.
        double x = (vip[0] + vip[2] / 2.0) * 1.5, y = (vip[1] + vip[3] / 2.0) * 1.5; // espaço virtual 640x360 → GUI 960x540
        clicar(x, y, true); // escolhe
        clicar(x, y, true); // aperta e solta: cancela
        // 1600 ms is past the 1.5 s hold, yet the click was already released, so nothing may be
        // bought.
        Thread.sleep(1600);
        H.tick(3);
        assertEquals(cash, cash(DEV), "soltar antes de 1,5 s não compra");
        clicar(x, y, false); // segura
        H.tick(3);
        assertEquals(cash, cash(DEV));
        Thread.sleep(1600);
        H.tick(3);
        // Releases the held button after the purchase went through.
        MC.mouseHandler.onPress(0, 0, 0, 0);
        // 400_00 hundredths is the 400 Cash VIP price. 10_000_00 is the 10,000 Coins shown in the
        // message.
        assertEquals(cash - 400_00, cash(DEV));
        assertEquals(coins + 10_000_00, coins(DEV), "Coins da ativação");
        assertEquals(caixas + 4, contar(DEV, s -> CaixaServer.raridade(s) >= 0), "3 comuns e 1 incomum");
        assertTrue(noGrupo(DEV.getUUID(), "vip"));
        // 86,400,000 ms is one day, so the expiry rounds to 30 days from now.
        assertEquals(30, Math.round((expira(DEV.getUUID(), "vip") - agora) / 86_400_000.0), "30 dias");
        var perms = LuckPermsProvider.get().getUserManager().getUser(DEV.getUUID()).getCachedData().getPermissionData();
        assertTrue(perms.checkPermission("core.generators.bonus.1").asBoolean(), "permissões do grupo criadas na partida");
        assertTrue(perms.checkPermission("rizomarules.delay.5").asBoolean());
        assertTrue(DEV.messages.contains("system: §6✦ §fVIP ativado por §e30 dias§f! Você recebeu §e10.000 Coins §fe suas caixas."));
        assertTrue(((MenuData) campo(MC.screen, "data")).gridSubtitle.startsWith("Seu rank: VIP."), "a tela foi atualizada");
    }

    @Test
    @Order(2)
    void comandosSemCashUpgradeEEfeitos() throws Exception {
        for (String c : List.of("rank", "vip")) menu(c);
        int marca = DEV.messages.size();
        H.command(DEV, "vip outro");
        assertTrue(DEV.messages.subList(marca, DEV.messages.size()).stream().anyMatch(m -> m.contains("Incorrect argument for command")), "o /vip de outro mod foi substituído");
        if (!noGrupo(DEV.getUUID(), "vip")) {
            depositarCash(DEV, 400_00);
            comprar(0);
        }
        // sem Cash suficiente: recusado, nada cobrado (a tela também trava o botão)
        if (cash(DEV) > 0) eco().withdrawCash(DEV.getUUID(), "Dev", cash(DEV));
        depositarCash(DEV, 100_00);
        MenuData m = menu("ranks");
        // Entry 3 is MVP+. The client already blocks it, but the action is still sent to check the
        // server refuses it.
        assertTrue(m.entries.get(3).blocked);
        comprar(3);
        assertEquals(100_00, cash(DEV));
        assertFalse(noGrupo(DEV.getUUID(), "mvpplus"));
        assertTrue(DEV.messages.stream().anyMatch(t -> t.startsWith("system: §c✖ §7Cash insuficiente: o MVP+ custa §b3.") && t.endsWith("você tem §b100§7.")));
        // upgrade: preço cheio menos a parte não usada do rank atual; o anterior sai
        depositarCash(DEV, 5_000_00);
        assertEquals("Cash • upgrade −399", menu("ranks").entries.get(1).subtitle);
        long cash = cash(DEV), coins = coins(DEV);
        comprar(1);
        // 401 is charged after the 399 shown as the upgrade discount.
        assertEquals(cash - 401_00, cash(DEV));
        assertEquals(coins + 15_000_00, coins(DEV));
        assertFalse(noGrupo(DEV.getUUID(), "vip"));
        assertTrue(noGrupo(DEV.getUUID(), "vipplus"));
        // efeitos: fila só para rank com fila prioritária; munição extra no LanromexAmmo
        assertFalse(RanksServer.temPrioridade(DEV.getUUID()));
        comprar(2);
        assertTrue(noGrupo(DEV.getUUID(), "mvp"));
        assertTrue(RanksServer.temPrioridade(DEV.getUUID()));
        // A random UUID has no rank and must not get priority.
        assertFalse(RanksServer.temPrioridade(UUID.randomUUID()), "jogador offline sem rank");
        H.tick(100);
        // After 100 ticks the ammo mod's per-player data, read by reflection, carries the rank
        // sent to it.
        Object municao = ((Map<?, ?>) campo(Class.forName("br.com.lanromex.ammo.LanromexAmmoServer"), "PLAYER_DATA")).get(DEV.getUUID());
        assertEquals("recruta|30", campo(municao, "rank"));
    }
}
