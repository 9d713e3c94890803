package br.com.lanromex.ui.client;

import static org.junit.jupiter.api.Assertions.*;

import host.Host;
import host.Jogo;
import java.util.List;
import java.util.Map;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** LanromexAmmo's ammo and the gun manifest reach the client; AmmoRank writes the rank's ammo bonus. */
class MunicaoTest {
    static final Host HOST = Jogo.iniciar(p -> {
        Cliques.ligado(p);
        // Categories primary, heavy and special map to 0, 1 and 2. An unknown category ("?") drops
        // the gun.
        Jogo.escrever(p, "config/rizomaammo/manifest.json",
                "[{\"gun\":\"ak47\",\"category\":\"primary\"},{\"gun\":\"m82\",\"category\":\"special\"},{\"gun\":\"rpg\",\"category\":\"heavy\"},{\"gun\":\"x\",\"category\":\"?\"}]");
    });

    static String rank(ServerPlayer p) throws Exception {
        // Reads the ammo server's per-player entry by UUID.
        var f = Class.forName("br.com.lanromex.ammo.LanromexAmmoServer").getDeclaredField("PLAYER_DATA");
        f.setAccessible(true);
        Object a = ((Map<?, ?>) f.get(null)).get(p.getUUID());
        var r = a.getClass().getDeclaredField("rank");
        r.setAccessible(true);
        return (String) r.get(a);
    }

    @Test
    void municaoEManifestoChegamAoClienteEORankDaBonus() throws Exception {
        ServerPlayer p = Jogo.dev();
        assertEquals(Map.of("ak47", 0, "m82", 2, "rpg", 1), InvClient.MUN_ARMAS, "InvMunArmas no login");
        HOST.command(p, "rizomaammo add Dev light 40");
        // Heavy ammo stops at 150, so 500 arrives as 150.
        HOST.command(p, "rizomaammo add Dev heavy 500");
        HOST.tick(10);
        assertEquals(List.of(40, 150, 0), List.of(InvClient.MUNICAO[0], InvClient.MUNICAO[1], InvClient.MUNICAO[2]), "InvMunicao, pesada no limite");
        HOST.tick(100);
        assertEquals("recruta", rank(p));
        // A 30-day VIP parent adds the 10% shown as "|10".
        HOST.command(p, "lp user Dev parent addtemp vip 30d");
        HOST.tick(100);
        assertEquals("recruta|10", rank(p), "+10% do VIP");
    }
}
