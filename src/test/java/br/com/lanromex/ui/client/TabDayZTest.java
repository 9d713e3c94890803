package br.com.lanromex.ui.client;

import static org.junit.jupiter.api.Assertions.*;

import br.com.lanromex.coreguard.CoreGuard;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import host.Host;
import host.Jogo;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.core.registries.Registries;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The DayZ tab list board, and TabDayZ on the client while the player-list key is held. */
class TabDayZTest {
    /**
     * The server is static so the start-up lambda can create it and the test can stop it.
     */
    static HttpServer autoridade;
    static final Host HOST = Jogo.iniciar(p -> {
        // the stats authority answers the patentes (StatsReporter posts /s/eventos to it)
        autoridade = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        autoridade.createContext("/s/eventos", t -> {
            byte[] r = "{\"ok\":true,\"patentes\":{\"Ana\":7,\"Bia\":9,\"Cris\":7,\"Dev\":1}}".getBytes(StandardCharsets.UTF_8);
            // The headers carry the exact body length before the body is written.
            t.sendResponseHeaders(200, r.length);
            t.getResponseBody().write(r);
            t.close();
        });
        autoridade.start();
        Jogo.escrever(p, "config/rizomaui/api.json", "{\"urlAutoridade\":\"http://localhost:" + autoridade.getAddress().getPort() + "\"}");
        Jogo.escrever(p, "config/rizomaui/inventario.json", "{\"ativo\":true}");
    });
    static final Minecraft MC = Minecraft.getInstance();

    /**
     * Reads a private static field of TabDayZ. Passing null works only for static fields.
     */
    static Object campo(String nome) throws Exception {
        var f = TabDayZ.class.getDeclaredField(nome);
        f.setAccessible(true);
        return f.get(null);
    }

    static JsonObject jogador(String nome) throws Exception {
        for (var e : ((JsonObject) campo("dados")).getAsJsonArray("jogadores"))
            if (e.getAsJsonObject().get("n").getAsString().equals(nome)) return e.getAsJsonObject();
        // Fails with the missing player's name.
        throw new AssertionError(nome);
    }

    @Test
    void quadroDayZChegaESeguraTabMostra() throws Exception {
        ServerPlayer dev = Jogo.dev(), ana = HOST.login("Ana"), bia = HOST.login("Bia");
        HOST.login("Cris");
        HOST.command(dev, "lp group vip permission set prefix.10.[VIP] true");
        // The temporary vip parent gives Ana "r" = vip and, from the prefix permission, "px" =
        // [VIP].
        HOST.command(dev, "lp user Ana parent addtemp vip 30d");
        CoreGuard.INSTANCE.clans.put(ana.getUUID(), new CoreGuard.Clan("§cLobos", "LB"));
        // Ana kills Bia, which gives Ana k = 1 and Bia d = 1.
        bia.hurt(ana.damageSources().playerAttack(ana), 1000);
        bia = HOST.server.getPlayerList().respawn(bia, false);
        bia.teleportTo(HOST.server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse("minecraft:openworld"))), 0, 80, 0, 0, 0);
        // Polls up to 60 rounds. The sleep gives the real-time HTTP exchange with the authority
        // room to finish.
        for (int i = 0; i < 60 && br.com.lanromex.ui.api.StatsReporter.PATENTES.isEmpty(); i++) {
            HOST.tick(20);
            Thread.sleep(20);
        }
        HOST.tick(40);
        JsonObject a = jogador("Ana"), b = jogador("Bia");
        assertEquals("dayz", ((JsonObject) campo("dados")).get("tipo").getAsString());
        // The clan is set as "§cLobos" but is expected as "Lobos", without the colour code.
        assertEquals(List.of(7, "vip", "[VIP]", "Lobos", "abrigo", 1, 0), List.of(a.get("p").getAsInt(), a.get("r").getAsString(),
                a.get("px").getAsString(), a.get("c").getAsString(), a.get("o").getAsString(), a.get("k").getAsInt(), a.get("d").getAsInt()));
        assertEquals(List.of("fora", 0, 1, false), List.of(b.get("o").getAsString(), b.get("k").getAsInt(), b.get("d").getAsInt(), b.get("caca").getAsBoolean()));
        assertEquals(0, jogador("Dev").get("ms").getAsInt());

        // Action 1 is a GLFW press. The release at the end uses action 0.
        MC.keyboardHandler.keyPress(0, GLFW.GLFW_KEY_TAB, 0, 1, 0);
        HOST.tick(1);
        assertTrue(TabDayZ.mostrando());
        var ordenada = TabDayZ.class.getDeclaredMethod("ordenada", String.class);
        ordenada.setAccessible(true);
        // The player's name is pulled out of each entry's toString. Bia (patente 9) comes before
        // Ana (7, one kill), who comes before Cris (7, no kills).
        assertEquals("[Dev, Bia, Ana, Cris]", ((List<?>) ordenada.invoke(null, "Dev")).stream().map(j -> j.toString().replaceAll(".*nome=([^,]*),.*", "$1")).toList().toString(),
                "você primeiro, depois patente e abates");

        for (int i = 0; i < 18; i++) HOST.login("Extra" + i); // 22 jogadores: duas páginas de 20
        HOST.tick(40);
        long[] agora = {System.nanoTime()};
        // The client clock now follows the ticks, so page timing does not depend on how fast the
        // test runs.
        Util.timeSource = () -> agora[0]; // the client's clock walks 50 ms a tick
        try {
            for (int i = 0; i < 140; i++) {
                agora[0] += 50_000_000L;
                HOST.tick(1);
            }
            // 140 ticks × 50 ms = 7 s, which passes one 6 s flip but not two, so the page is 1.
            assertEquals(1, campo("pagina"), "troca de página a cada 6 s");
        } finally {
            Util.timeSource = System::nanoTime;
            MC.keyboardHandler.keyPress(0, GLFW.GLFW_KEY_TAB, 0, 0, 0);
            autoridade.stop(0);
        }
    }
}
