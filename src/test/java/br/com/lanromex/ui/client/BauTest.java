package br.com.lanromex.ui.client;

import static br.com.lanromex.ui.client.Cliques.*;
import static org.junit.jupiter.api.Assertions.*;

import br.com.gabirubs.darkeconomy.api.DarkEconomyAPI;
import br.com.lanromex.ui.inv.BauServer;
import host.Host;
import host.Jogo;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.fml.loading.FMLPaths;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The personal chest and its balance line. */
@TestMethodOrder(MethodOrderer.MethodName.class)
class BauTest {
    /**
     * One host for the whole class with the DayZ inventory on. Methods run in name order (a_ to
     * d_) and share the chest, its file and its capacity, so each test starts from where the
     * previous one left off.
     */
    static final Host HOST = Jogo.iniciar(Cliques::ligado);
    static final Minecraft MC = Minecraft.getInstance();

    static Path arquivo(UUID id) {
        return HOST.server.getWorldPath(net.minecraft.world.level.storage.LevelResource.ROOT).resolve("rizomaui/bau/" + id + ".dat");
    }

    @Test
    void a_bauAbreNoModoBauEGuardaEPegaPelosCliques() throws Exception {
        ServerPlayer p = Jogo.dev();
        p.getInventory().items.set(9, new ItemStack(Items.PAPER, 7));
        HOST.command(p, "baú");
        HOST.tick(2);
        assertInstanceOf(InvScreen.class, MC.screen);
        clicar(H_LOC, 209);
        assertTrue(p.getInventory().items.get(9).isEmpty());
        assertEquals(7, BauCliente.item(0).getCount(), "bau:guardar chegou ao cliente (BauProprio)");
        clicar(H_BAU, 0);
        assertEquals(7, p.getInventory().items.stream().filter(s -> s.is(Items.PAPER)).mapToInt(ItemStack::getCount).sum());
        assertTrue(BauCliente.item(0).isEmpty());
        assertTrue(Files.exists(arquivo(p.getUUID())));
        tecla(org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE);

        // In the Nether, outside the shelter, /bau must refuse with only an action-bar warning.
        p.teleportTo(HOST.server.getLevel(Level.NETHER), 0, 64, 0, 0, 0);
        HOST.tick(2);
        HOST.command(p, "bau");
        HOST.tick(2);
        assertNull(MC.screen);
        assertTrue(HOST.messages(p).contains("actionbar: §c🔒 O baú só abre no abrigo."));
        // Back to the overworld so the next tests open the chest in the shelter.
        p.teleportTo(HOST.server.overworld(), 0, 64, 0, 0, 0);
        HOST.tick(3);
    }

    @Test
    void b_acoesDoBauDentroDaCapacidade() throws Exception {
        ServerPlayer p = Jogo.dev();
        HOST.command(p, "bau");
        var inv = p.getInventory().items;
        inv.set(9, new ItemStack(Items.PAPER, 3));
        inv.set(10, item("rizomamc:scout_helmet"));
        inv.set(11, new ItemStack(Items.APPLE, 2));
        inv.set(13, new ItemStack(Items.DIAMOND));
        inv.set(14, exotico(item("rizomamc:scout_helmet")));
        acao("bau:guardartudo", 0, 0);
        acao("bau:ordenar", 0, 0);
        // The order is category (consumable, helmet, none), then rarity, then name.
        assertEquals("minecraft:apple rizomamc:scout_helmet rizomamc:scout_helmet minecraft:diamond minecraft:paper", nomes(5),
                "categoria (consumível, capacete, sem), raridade, nome");
        assertEquals(4, br.com.lanromex.ui.inv.InvCats.raridade(BauCliente.item(1)), "o exótico antes do comum");
        acao("bau:retirartudo", 0, 0);
        assertEquals("    ", nomes(5));
        acao("inv:limpar", 0, 0);
        // Sixty deliveries fill the 60 default spaces left empty by retirartudo, so the 61st comes
        // back whole.
        for (int i = 0; i < 60; i++) BauServer.entregar(HOST.server, p.getUUID(), item("rizomamc:katana"));
        assertEquals(1, BauServer.entregar(HOST.server, p.getUUID(), item("rizomamc:katana")).getCount(), "cheio: devolve a sobra");
        inv.set(12, new ItemStack(Items.PAPER));
        // Warnings are limited to one per 1.5 s, so each checked warning is preceded by a wait.
        esperarAviso();
        acao("bau:guardar", 212, 0);
        assertFalse(inv.get(12).isEmpty());
        assertTrue(HOST.messages(p).contains("actionbar: §c⚠ O baú está cheio. Expanda na aba do baú."));
        esperarAviso();
        acao("bau:guardartudo", 0, 0);
        acao("bau:fechar", 0, 0);
        acao("bau:guardar", 212, 0);
        // Only the first guardar warns: guardartudo when full stays silent and guardar on a closed
        // chest does nothing.
        assertEquals(1, HOST.messages(p).stream().filter(m -> m.contains("O baú está cheio")).count(), "cheio sem aviso no guardartudo; fechado, nada");
        // The paper is cleared so it does not leak into the next tests.
        inv.set(12, ItemStack.EMPTY);
        MC.setScreen(null);
    }

    /** The first n slots of the client's copy of the chest. */
    static String nomes(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(i > 0 ? " " : "").append(id(BauCliente.item(i)));
        return sb.toString();
    }
    @Test
    void c_expandirCobraCashAte200ELevaOSaldoAoCliente() throws Exception {
        ServerPlayer p = Jogo.dev();
        var eco = DarkEconomyAPI.economy().orElseThrow();
        HOST.command(p, "bau");
        HOST.tick(1);
        esperarAviso();
        acao("bau:expandir", 0, 0);
        assertEquals(60, BauCliente.capacidade);
        assertTrue(HOST.messages(p).contains("actionbar: §c⚠ Cash insuficiente: +10 espaços custam 150 Cash e você tem 0."));
        // Amounts are in hundredths. 300_000 shows as "2.850" once 15_000 is taken, and 1_234_500
        // coins show as "12.345"; 150 Cash per expansion is 15_000.
        eco.depositCash(p.getUUID(), "Dev", 300_000);
        eco.deposit(p.getUUID(), "Dev", 1_234_500);
        // InvSaldo sends the balance every 40 ticks, so waiting 40 lets the coin line catch up.
        HOST.tick(40);
        assertEquals("12.345", LauncherConfig.get().coins, "InvSaldo a cada 40 ticks");
        acao("bau:expandir", 0, 0);
        assertEquals(70, BauCliente.capacidade);
        assertEquals(300_000 - 15_000, eco.getCash(p.getUUID()));
        assertEquals("2.850", LauncherConfig.get().cash, "InvSaldo na hora");
        assertTrue(HOST.messages(p).contains("system: §a✔ §fBaú expandido para §e70 espaços§f."));
        String log = Files.readString(FMLPaths.CONFIGDIR.get().resolve("rizomaui/bau-auditoria.log"), StandardCharsets.UTF_8);
        assertTrue(log.contains("EXPANDIR jogador=Dev uuid=" + p.getUUID() + " espacos=60->70 cash=150"), log);
        // From 70, thirteen paid expansions reach 200; the fourteenth hits the cap and is free, so
        // 14 charges in all, 90_000 left.
        for (int i = 0; i < 14; i++) acao("bau:expandir", 0, 0);
        assertEquals(200, BauCliente.capacidade);
        assertEquals(300_000 - 14 * 15_000, eco.getCash(p.getUUID()), "no teto não cobra");
        // The capacity must also be written to the player's chest file.
        assertEquals(200, NbtIo.readCompressed(arquivo(p.getUUID()), NbtAccounter.unlimitedHeap()).getInt("capacidade"));
        MC.setScreen(null);
    }

    @Test
    void d_bauFicaNoArquivoEEntregaChegaOffline() throws Exception {
        ServerPlayer p = Jogo.dev();
        // Taking the owner off the player list makes the delivery go to the file instead of a live
        // player.
        HOST.server.getPlayerList().remove(p);
        BauServer.entregar(HOST.server, p.getUUID(), new ItemStack(Items.PAPER, 3));
        p = HOST.login("Dev");
        HOST.tick(2);
        HOST.command(p, "bau");
        HOST.tick(2);
        assertEquals(200, BauCliente.capacidade, "lido do arquivo");
        // Slots 0 to 59 still hold test b's katanas, so the delivered paper lands at 60.
        assertEquals("minecraft:paper", id(BauCliente.item(60)), "entregue com o dono fora");
        // A temporary vip parent through LuckPerms. 100 ticks let the rank reach the mod, and it
        // adds 10 spaces on top of 200.
        HOST.command(p, "lp user Dev parent addtemp vip 30d");
        HOST.tick(100);
        HOST.command(p, "bau");
        HOST.tick(1);
        assertEquals(List.of(210, 210), List.of(BauCliente.capacidade, BauCliente.maximo), "+10 espaços do VIP");
        var cfg = LauncherConfig.get();
        assertEquals(List.of("vip", 10, 5), List.of(cfg.rankId, cfg.bonusXp, cfg.bonusVp), "InvSaldo leva o rank");
        MC.setScreen(null);
    }
}
