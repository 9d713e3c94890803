package br.com.lanromex.ui;

import static br.com.lanromex.ui.Carteira.*;
import static org.junit.jupiter.api.Assertions.*;

import br.com.lanromex.ui.client.BauCliente;
import br.com.lanromex.ui.inv.BauServer;

import host.Host;
import host.Jogo;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** Um ranks.json próprio: um rank de sorte 100% com 25 espaços no baú, e um cujo grupo o LuckPerms recusa. */
class RanksEfeitosTest {
    /**
     * This group name is too long for LuckPerms, so granting it fails.
     */
    static final String QUEBRADO = "grupo_com_nome_comprido_demais_para_o_lp";
    static final Host H = Jogo.iniciar(p -> {
        Jogo.escrever(p, "config/rizomaui/ranks.json", "{\"ranks\":[{\"id\":\"sortudo\",\"nome\":\"Sortudo\",\"cor\":\"#5FD07A\",\"preco\":100,"
                + "\"sorte\":100,\"bau\":25},{\"id\":\"" + QUEBRADO + "\",\"nome\":\"Quebrado\",\"cor\":\"#FFFFFF\",\"preco\":50}]}");
        // Only common can drop, so without luck the drop is always Comum.
        Jogo.escrever(p, "config/rizomaui/engramas.json", "{\"chances\":{\"comum\":1,\"incomum\":0,\"raro\":0,\"lendario\":0,\"exotico\":0}}");
        Jogo.escrever(p, "config/rizomaui/inventario.json", "{\"ativo\":true}");
    });
    static final ServerPlayer DEV = Jogo.dev();

    static void comprar(int rank) {
        H.command(DEV, "ranks");
        H.tick(2);
        // The rank index follows the order in ranks.json: 0 is sortudo, 1 is the broken rank.
        PacketDistributor.sendToServer(new UiNetwork.MenuAction(((MenuData) campo(net.minecraft.client.Minecraft.getInstance().screen, "data")).key, rank, 0));
        H.tick(3);
    }

    /** Mata um zumbi pelo jogador e devolve o aviso do engrama que caiu. */
    static String zumbi() {
        Zombie z = new Zombie(EntityType.ZOMBIE, DEV.serverLevel());
        z.moveTo(DEV.getX() + 2, DEV.getY(), DEV.getZ());
        DEV.serverLevel().addFreshEntity(z);
        z.hurt(DEV.damageSources().playerAttack(DEV), 1000);
        // The engram notice is the last message Dev received.
        return DEV.messages.get(DEV.messages.size() - 1);
    }

    static int espacos() {
        H.command(DEV, "bau");
        H.tick(2);
        return (int) campo(BauCliente.class, "maximo");
    }

    @Test
    void grantRecusadoDevolveOCash() {
        // Cash is in hundredths: 50_00 is the 50 the broken rank costs.
        depositarCash(DEV, 50_00);
        long cash = cash(DEV);
        comprar(1);
        assertEquals(cash, cash(DEV));
        assertTrue(DEV.messages.contains("system: §c✖ §7Não consegui ativar o rank agora. Seu Cash foi devolvido."));
        assertFalse(noGrupo(DEV.getUUID(), QUEBRADO));
    }

    @Test
    void sorteEEspacosDoBauDoRank() {
        assertEquals("actionbar: ✦ Engrama Comum caiu!", zumbi());
        assertEquals(BauServer.MAXIMO, espacos());
        depositarCash(DEV, 100_00);
        comprar(0);
        assertTrue(noGrupo(DEV.getUUID(), "sortudo"));
        assertEquals("actionbar: ✦ Engrama Incomum caiu!", zumbi(), "sorte 100%: uma raridade acima");
        // The rank's "bau": 25 is added on top of the base maximum.
        assertEquals(BauServer.MAXIMO + 25, espacos());
    }
}
