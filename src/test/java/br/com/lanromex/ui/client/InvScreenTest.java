package br.com.lanromex.ui.client;

import static org.junit.jupiter.api.Assertions.*;

import br.com.lanromex.ui.inv.InvServer;
import host.Host;
import host.Jogo;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import static br.com.lanromex.ui.client.Cliques.*;

/** InvScreen replaces the vanilla inventory, its clicks send the inv: actions and the server applies them. */
class InvScreenTest {
    /**
     * A TaCZ pack with a glock indexed as a pistol and 9mm ammo, so inv:arma and inv:mun have
     * something to give.
     */
    static final Host HOST = Jogo.iniciar(p -> {
        Cliques.ligado(p);
        Jogo.escrever(p, "tacz/teste/data/tacz/index/guns/glock.json", "{\"type\":\"pistol\"}");
        Jogo.escrever(p, "tacz/teste/data/tacz/data/guns/glock.json", "{}");
        Jogo.escrever(p, "tacz/teste/data/tacz/index/ammo/9mm.json", "{}");
    });
    static final Minecraft MC = Minecraft.getInstance();

    @Test
    void teclaDoInventarioAbreOInvScreenECliqueEquipaDaReserva() throws Exception {
        ServerPlayer p = Jogo.dev();
        InvServer.receber(p, item("rizomamc:katana"));
        InvServer.receber(p, item("rizomamc:pipe"));
        HOST.tick(2);
        tecla(GLFW.GLFW_KEY_E);
        assertInstanceOf(InvScreen.class, MC.screen);
        // Hovering category 2 opens its reserve. Its first square, 18, holds the pipe, because the
        // katana came first and was equipped in slot 2.
        mouse(H_CAT, 2); // passar sobre a casa abre a reserva dela
        clicar(H_LOC, 18);
        assertEquals("rizomamc:pipe", id(p.getInventory().items.get(2)), "inv:usar equipou o da reserva");
        assertEquals("rizomamc:katana", id(InvServer.get(p, 18)));
        tecla(GLFW.GLFW_KEY_ESCAPE);
        assertNull(MC.screen);

        p.setGameMode(GameType.CREATIVE);
        HOST.tick(1);
        // Survival is restored in finally so a failure does not leave later tests in creative.
        try {
            tecla(GLFW.GLFW_KEY_E);
            assertInstanceOf(InvScreen.class, MC.screen);
            var modo = InvScreen.class.getDeclaredField("modo");
            modo.setAccessible(true);
            assertEquals(InvScreen.CRIATIVO, modo.getInt(MC.screen), "criativo abre o catálogo");
            tecla(GLFW.GLFW_KEY_ESCAPE);
        } finally {
            p.setGameMode(GameType.SURVIVAL);
        }
    }

    @Test
    void abrirUmBauTrocaParaOModoBauEPegarEPorPassamPeloMenu() throws Exception {
        ServerPlayer p = Jogo.dev();
        MC.setScreen(null);
        BlockPos pe = p.blockPosition();
        // Ender chest one block south. Yaw 0 faces south and pitch 45 looks down at it, so the
        // right click (button 1) opens it.
        HOST.server.overworld().setBlock(pe.south(), Blocks.ENDER_CHEST.defaultBlockState(), 3);
        p.setXRot(45);
        InvServer.receber(p, item("rizomamc:katana"));
        p.getEnderChestInventory().setItem(0, item("rizomamc:scout_boots"));
        p.getEnderChestInventory().setItem(1, new ItemStack(Items.PAPER, 5));
        HOST.tick(1);
        MC.mouseHandler.onPress(0, 1, 1, 0);
        MC.mouseHandler.onPress(0, 1, 0, 0);
        HOST.tick(2);
        assertInstanceOf(InvScreen.class, MC.screen, "InvBau trocou a tela do baú");
        clicar(H_BAU, 0);
        // Taking boots from the chest must equip them on FEET, not put them in the backpack.
        assertEquals("rizomamc:scout_boots", id(p.getItemBySlot(net.minecraft.world.entity.EquipmentSlot.FEET)), "inv:pegar roteou para a categoria");
        acao("inv:retirartudo", 0, 0);
        assertTrue(p.getEnderChestInventory().isEmpty());
        acao("inv:por", 107, 0);
        assertEquals("rizomamc:scout_boots", id(p.getEnderChestInventory().getItem(0)), "inv:por levou o equipado ao baú");
        // Moves the stack in slot 4 to 12 before inv:pormochila. The 5 papers then found in chest
        // slot 1 show it was stored.
        p.getInventory().items.set(12, p.getInventory().items.get(4));
        p.getInventory().items.set(4, ItemStack.EMPTY);
        acao("inv:pormochila", 0, 0);
        assertEquals(5, p.getEnderChestInventory().getItem(1).getCount());
        // Every one of the 27 slots is full, so nothing fits.
        for (int i = 0; i < 27; i++) p.getEnderChestInventory().setItem(i, new ItemStack(Items.DIAMOND, 64));
        String arma = id(p.getInventory().items.get(2));
        esperarAviso();
        acao("inv:por", 102, 0);
        assertEquals(arma, id(p.getInventory().items.get(2)), "baú cheio: volta para o lugar");
        assertTrue(HOST.messages(p).contains("actionbar: §c⚠ O baú está cheio."));
        // da reserva, com o baú cabendo só parte: a sobra não apaga o item que a reserva puxou para o lugar
        InvServer.set(p, 27, new ItemStack(Items.COOKED_BEEF, 10));
        InvServer.set(p, 28, new ItemStack(Items.APPLE, 3));
        p.getEnderChestInventory().setItem(0, new ItemStack(Items.COOKED_BEEF, 60));
        acao("inv:por", 27, 0);
        assertEquals(64, p.getEnderChestInventory().getItem(0).getCount());
        assertEquals(new ItemStack(Items.APPLE, 3).toString(), InvServer.get(p, 27).toString());
        assertEquals(6, p.getInventory().items.get(3).getCount() + InvServer.get(p, 28).getCount(), "a sobra da carne fica com o jogador");
        MC.player.closeContainer();
        HOST.tick(1);
    }

    @Test
    void acoesAplicadasPeloServidor() throws Exception {
        ServerPlayer p = Jogo.dev();
        acao("inv:limpar", 0, 0);
        // One katana is equipped and nine fill the melee reserve 18 to 26, so the tenth lands at
        // 26.
        for (int i = 0; i < 10; i++) acao("inv:dar:rizomamc:katana", 0, 0);
        assertEquals("rizomamc:katana", id(InvServer.get(p, 26)), "inv:dar roteia");
        esperarAviso();
        // With the reserve full (9/9) the equipped katana cannot be swapped, and nothing moves.
        acao("inv:usar", 102, 0);
        assertTrue(HOST.messages(p).contains("actionbar: §c⚠ Reserva de Corpo a corpo cheia (9/9)."));
        assertFalse(p.getInventory().items.get(2).isEmpty(), "reserva cheia: nada muda");
        acao("inv:largar", 26, 0);
        assertTrue(InvServer.get(p, 26).isEmpty());
        // The dropped katana must be the only item entity near the player.
        assertEquals(1, p.level().getEntitiesOfClass(ItemEntity.class, p.getBoundingBox().inflate(4), e -> true).size());

        // An empty cursor picks up from 25. Helmet slot 36 refuses the katana, and a second click
        // on 25 puts it back.
        acao("inv:cursor", 25, 0);
        assertEquals("rizomamc:katana", id(p.containerMenu.getCarried()), "cursor vazio pega");
        esperarAviso();
        acao("inv:cursor", 36, 0);
        assertTrue(HOST.messages(p).contains("actionbar: §c⚠ Esse item não vai em Capacete."));
        assertTrue(InvServer.get(p, 36).isEmpty());
        acao("inv:cursor", 25, 0);
        assertTrue(p.containerMenu.getCarried().isEmpty());

        acao("inv:desmontar", 25, 0);
        assertTrue(InvServer.get(p, 25).isEmpty());
        assertTrue(p.getInventory().items.stream().anyMatch(s -> s.is(Items.IRON_NUGGET)), "desmontar dá sucata");
        acao("inv:apagar", 24, 0);
        assertTrue(InvServer.get(p, 24).isEmpty());
        acao("inv:arma:tacz:glock", 0, 0);
        assertEquals("tacz:glock", String.valueOf(com.tacz.guns.api.item.IGun.getIGunOrNull(p.getInventory().items.get(1)).getGunId(p.getInventory().items.get(1))), "pistola vai na secundária");
        acao("inv:mun:tacz:9mm", 0, 0);
        // b 0 gives 30 rounds; b 1 gives a full stack of 64.
        acao("inv:mun:tacz:9mm", 0, 1);
        assertEquals(30 + 64, p.getInventory().items.stream().filter(s -> s.getItem() instanceof com.tacz.guns.api.item.IAmmo).mapToInt(ItemStack::getCount).sum(), "30, depois a pilha cheia");
        acao("inv:limpar", 0, 0);
        assertTrue(p.getInventory().isEmpty() && InvServer.get(p, 18).isEmpty());

        // A player without admin rights. inv:limpar and inv:dar must leave the katana in place and
        // give nothing.
        ServerPlayer comum = new ServerPlayer(HOST.server, HOST.server.overworld(), new com.mojang.authlib.GameProfile(java.util.UUID.randomUUID(), "Comum"));
        HOST.server.getPlayerList().placeNewPlayer(comum);
        InvServer.receber(comum, item("rizomamc:katana"));
        InvServer.acao(comum, "inv:limpar", 0, 0);
        InvServer.acao(comum, "inv:dar:rizomamc:pipe", 0, 0);
        assertEquals("rizomamc:katana", id(comum.getInventory().items.get(2)), "só admin limpa e dá");
        assertTrue(InvServer.get(comum, 18).isEmpty());
    }
}
