package br.com.lanromex.ui.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.lanromex.ui.MatchMode;
import br.com.lanromex.ui.UiNetwork;
import com.google.gson.JsonParser;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.api.item.builder.GunItemBuilder;
import com.tacz.guns.client.gui.GunRefitScreen;
import host.Host;
import host.Jogo;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Refit with no account server (blank urlAutoridade): unlocks from carreira.json, a gun pack with two scopes. */
class RefitTest {
    static final ResourceLocation RMR = ResourceLocation.parse("tacz:sight_rmr_dot"), ACOG = ResourceLocation.parse("tacz:scope_acog_ta31");
    private static Path pasta;
    private static Host host;
    private static ServerPlayer dev;
    private static final Minecraft mc = Minecraft.getInstance();

    @BeforeAll
    static void iniciar() {
        host = Jogo.iniciar(p -> {
            pasta = p;
            preparar(p, Jogo.portaLivre(), "{\"urlAutoridade\":\"\",\"segredo\":\"s\"}"); // ninguém atende: sem servidor de contas
        });
        dev = Jogo.dev();
    }

    /** The launcher's account API at {@code porta}, api.json, and a gun pack whose m4 takes the catalog's attachments of the five types. */
    static void preparar(Path p, int porta, String api) throws IOException {
        // user.home points at the test folder, so anything read from the home directory comes from
        // there.
        System.setProperty("user.home", p.toString());
        Jogo.escrever(p, "config/rizomaui-launcher.json", "{\"versao\":4,\"urlApi\":\"http://127.0.0.1:" + porta + "\"}");
        Jogo.escrever(p, "config/rizomaui/api.json", api);
        // The index file types m4 as a rifle. The data file lets it take all five attachment
        // kinds.
        Jogo.escrever(p, "tacz/teste/data/tacz/index/guns/m4.json", "{\"type\":\"rifle\"}");
        Jogo.escrever(p, "tacz/teste/data/tacz/data/guns/m4.json", "{\"allow_attachment_types\":[\"scope\",\"muzzle\",\"laser\",\"grip\",\"stock\"]}");
        for (String a : List.of("scope:sight_rmr_dot", "scope:scope_acog_ta31", "scope:scope_elcan", "muzzle:muzzle_silencer_mirage",
                "laser:laser_compact", "grip:grip_vertical", "stock:stock_tactical"))
            Jogo.escrever(p, "tacz/teste/data/tacz/index/attachments/" + a.split(":")[1] + ".json", "{\"type\":\"" + a.split(":")[0] + "\"}");
    }

    static void darArma(ServerPlayer dev) {
        dev.setItemInHand(InteractionHand.MAIN_HAND, GunItemBuilder.create().setId(ResourceLocation.parse("tacz:m4")).build(dev.registryAccess()));
    }

    static ResourceLocation mira(ServerPlayer dev) {
        return IGun.getIGunOrNull(dev.getMainHandItem()).getAttachmentId(dev.getMainHandItem(), AttachmentType.SCOPE);
    }

    /** A private field of the open RefitScreen. */
    @SuppressWarnings("unchecked")
    static <T> T campo(String nome) throws ReflectiveOperationException {
        var f = RefitScreen.class.getDeclaredField(nome);
        // The field is private to RefitScreen.
        f.setAccessible(true);
        return (T) f.get(mc.screen);
    }

    /** Clicks tile {@code i} of the open type's grid (0 = none), where the screen laid it out when drawn. */
    static void clicarBloco(Host host, int i) throws ReflectiveOperationException { clicar(host, 1, i); }

    /** Clicks box {@code i} of a kind (0 = type tab, 1 = tile), where the screen laid it out when drawn. */
    static void clicar(Host host, int tipo, int i) throws ReflectiveOperationException {
        // Each box is {x, y, width, height, kind, index} in GUI units, as drawn last frame.
        // orElseThrow fails if the screen never laid it out.
        int[] b = RefitTest.<List<int[]>>campo("boxes").stream().filter(x -> x[4] == tipo && x[5] == i).findFirst().orElseThrow();
        // Mouse events come in window pixels, so the box centre is scaled. A box at 100,40 sized
        // 20×10 at scale 2 is clicked at (220, 90).
        double escala = mc.getWindow().getGuiScale();
        mc.mouseHandler.onMove(0, (b[0] + b[2] / 2.0) * escala, (b[1] + b[3] / 2.0) * escala);
        mc.mouseHandler.onPress(0, 0, 1, 0);
        mc.mouseHandler.onPress(0, 0, 0, 0);
        // Two ticks so the server handles the resulting action before the caller asserts.
        host.tick(2);
    }

    private static String montagens() throws Exception {
        // Mounts are stored per player UUID, then per gun id.
        return JsonParser.parseString(Files.readString(pasta.resolve("config/rizomaui/montagens.json"))).getAsJsonObject()
            .getAsJsonObject(dev.getUUID().toString()).getAsJsonObject("tacz:m4").toString();
    }

    @Test
    void naPartidaATelaDoTaczViraARefitScreenQueMontaSoOQueACarreiraLibera() throws Exception {
        darArma(dev);
        MatchMode.set(dev, true);
        host.tick(1);
        mc.setScreen(new GunRefitScreen()); // a tecla de refit do TaCZ
        host.tick(2);
        assertInstanceOf(RefitScreen.class, mc.screen);
        // The test never writes carreira.json first, so this checks the default file the mod
        // created.
        assertTrue(Files.readString(pasta.resolve("config/rizomaui/carreira.json")).contains("\"liberarTudo\": true"), "padrão sem API");
        assertFalse(Gravador.tela().tem("\uD83D\uDD12"), "tudo liberado: nenhum cadeado");
        clicarBloco(host, 2);
        assertEquals(ACOG, mira(dev));
        assertEquals("{\"SCOPE\":\"tacz:scope_acog_ta31\"}", montagens());
        clicarBloco(host, 0);
        assertEquals("tacz:empty", mira(dev).toString());
        // Clearing the scope removes its key, leaving an empty object.
        assertEquals("{}", montagens());

        // só a RMR liberada para o Dev (lido de novo depois de 10 s)
        Jogo.escrever(pasta, "config/rizomaui/carreira.json", "{\"liberarTudo\":false,\"liberados\":{\"dev\":[\"tacz:sight_rmr_dot\"]}}");
        // A real sleep of 10.1 s, just past the 10 s reload, so the new carreira.json is read.
        Thread.sleep(10_100);
        mc.setScreen(new GunRefitScreen());
        host.tick(2);
        assertTrue(Gravador.tela().tem("\uD83D\uDD12"));
        clicarBloco(host, 2);
        assertEquals("tacz:empty", mira(dev).toString(), "a tela não pede o que está trancado");
        assertTrue(Gravador.tela().tem("\uD83D\uDD12 Libere este acessório na Carreira."));
        PacketDistributor.sendToServer(new UiNetwork.MenuAction("refit:SCOPE:tacz:scope_acog_ta31", 0, 0)); // um cliente que pede assim mesmo
        host.tick(2);
        assertEquals("tacz:empty", mira(dev).toString());
        assertTrue(host.messages(dev).contains("actionbar: §c\uD83D\uDD12 Libere este acessório na Carreira."), host.messages(dev).toString());
        clicarBloco(host, 1);
        assertEquals(RMR, mira(dev));

        MatchMode.set(dev, false);
        host.tick(1);
        // An empty id would clear the scope, but outside a match the request must change nothing.
        PacketDistributor.sendToServer(new UiNetwork.MenuAction("refit:SCOPE:", 0, 0));
        host.tick(2);
        assertEquals(RMR, mira(dev), "fora da partida o refit é ignorado");
        mc.setScreen(new GunRefitScreen());
        // Outside a match TaCZ's own refit screen stays open.
        assertInstanceOf(GunRefitScreen.class, mc.screen);
    }
}
