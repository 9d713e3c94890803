package br.com.lanromex.ui.inv;

import static br.com.lanromex.ui.client.Cliques.*;
import static org.junit.jupiter.api.Assertions.*;

import br.com.lanromex.coreguard.CoreGuard;
import br.com.lanromex.ui.client.Cliques;
import host.Host;
import host.Jogo;
import java.util.Set;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.Test;

/** Dev mode keeps the DayZ inventory aside, gives creative and CoreGuard's bypass, and comes back on login. */
class DevTest {
    /**
     * Every test here runs with the custom client screens switched on.
     */
    static final Host HOST = Jogo.iniciar(Cliques::ligado);

    /**
     * Reads CoreGuard's private bypass set through reflection, because the test has no other way
     * to see it.
     */
    @SuppressWarnings("unchecked")
    static boolean bypass(ServerPlayer p) throws Exception {
        var f = CoreGuard.class.getDeclaredField("bypass");
        f.setAccessible(true);
        return ((Set<UUID>) f.get(CoreGuard.INSTANCE)).contains(p.getUUID());
    }

    @Test
    void devGuardaOInventarioEVoltaNoLogin() throws Exception {
        ServerPlayer p = Jogo.dev();
        InvServer.receber(p, item("rizomamc:katana"));
        HOST.command(p, "dev");
        HOST.tick(1);
        assertTrue(p.getInventory().isEmpty());
        assertEquals(GameType.CREATIVE, p.gameMode.getGameModeForPlayer());
        assertTrue(bypass(p));
        // NBT list type 10 is the compound tag. The single entry is the stored katana.
        assertEquals(1, p.getPersistentData().getList("lanromex_dev_inv", 10).size());
        assertFalse(ativoNoCliente(), "no dev o cliente fica com as telas vanilla");
        assertTrue(HOST.messages(p).stream().anyMatch(m -> m.startsWith("system: §b✦ Modo dev ligado.")));
        // The diamond is added only in dev mode. It must be thrown away when the DayZ inventory
        // comes back.
        p.getInventory().items.set(5, new ItemStack(Items.DIAMOND));

        // Removing the player from the list and logging in again as "Dev" acts as a relog.
        HOST.server.getPlayerList().remove(p);
        p = HOST.login("Dev");
        HOST.tick(2);
        assertTrue(DevServer.dev(p) && bypass(p), "quem saiu no dev volta a ele");
        HOST.command(p, "gamemode dev");
        HOST.tick(1);
        assertEquals("rizomamc:katana", id(p.getInventory().items.get(2)), "o inventário do DayZ voltou");
        assertEquals(1, p.getInventory().items.stream().filter(s -> !s.isEmpty()).count(), "o do dev some");
        assertEquals(GameType.SURVIVAL, p.gameMode.getGameModeForPlayer());
        assertFalse(bypass(p) || DevServer.dev(p));
        assertTrue(ativoNoCliente());

        // This player is built and placed directly, so it is not an operator, and /dev has no
        // effect on it.
        ServerPlayer comum = new ServerPlayer(HOST.server, HOST.server.overworld(), new com.mojang.authlib.GameProfile(UUID.randomUUID(), "Comum"));
        HOST.server.getPlayerList().placeNewPlayer(comum);
        HOST.command(comum, "dev");
        assertFalse(DevServer.dev(comum), "só op");
    }
}
