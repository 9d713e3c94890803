package br.com.lanromex.ui.api;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import host.Jogo;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AdminCommandsTest {
    /**
     * Launcher required, a 600 s window to enter, "Dev" exempt, and "Devo" as a dev nick.
     */
    static final Host host = Jogo.iniciar(p -> Api.config(p,
        ",\"exigirLauncher\":true,\"segundosParaIngresso\":600,\"liberados\":[\"Dev\"],\"devs\":[\"Devo\"]"));
    static final ServerPlayer dev = Jogo.dev();

    /** Types the command as Dev and waits for the account server's answer. */
    static void comando(String cmd, String resposta) {
        // recebeu matches any message received so far, not only ones after this command.
        host.command(dev, cmd);
        Api.ate(resposta, () -> Api.recebeu(dev, resposta));
    }

    @Test
    @Order(1)
    void maintenanceSendsAwayWhoIsNotStaffDevOrFree() {
        var root = host.server.getCommands().getDispatcher().getRoot();
        // A source with permission level 2. Each admin command must accept the server's own source
        // and refuse this one.
        CommandSourceStack nivel2 = new CommandSourceStack(host.server, Vec3.ZERO, host.server.overworld(), 2, "x", Component.literal("x"), host.server, null);
        for (String c : new String[] {"manutencao", "rwhitelist", "staff"})
            assertTrue(root.getChild(c).canUse(host.server.createCommandSourceStack()) && !root.getChild(c).canUse(nivel2), c);

        ServerPlayer ana = host.login("Ana"), bia = host.login("Bia"), devo = host.login("Devo");
        comando("staff add Bia", "✔ Bia adicionado.");
        // Names are compared ignoring case, so "bia" counts as the existing "Bia".
        comando("staff add bia", "✖ bia já está na lista.");
        comando("staff list", "Staff: Bia");
        comando("manutencao on Atualização grande", "✔ Manutenção LIGADA: Atualização grande");
        // The kick is not immediate, so the test waits for it.
        Api.ate("Ana sair", () -> Api.saida(ana) != null);
        assertTrue(Api.saida(ana).contains("Manutenção") && Api.saida(ana).contains("Atualização grande"), Api.saida(ana));
        // Staff (Bia), dev nicks (Devo) and exempt nicks (Dev) stay online during maintenance.
        // Devo also reaches DevMode under the lowercase name.
        assertNull(Api.saida(bia));
        assertNull(Api.saida(devo));
        assertNull(Api.saida(dev));
        assertTrue(DevMode.is("devo"));

        comando("manutencao off", "✔ Manutenção desligada.");
        ServerPlayer caio = host.login("Caio");
        // With maintenance off, Caio is not sent away over these ticks although he sent no
        // launcher code.
        host.tick(450);
        assertNull(Api.saida(caio));
        assertFalse(Api.get("/status").get("manutencao").getAsBoolean());
    }

    @Test
    @Order(2)
    void theWhitelistLetsInOnlyItsNicks() {
        comando("rwhitelist add Caio", "✔ Caio adicionado.");
        comando("rwhitelist list", "Whitelist (desligada): Caio");
        comando("rwhitelist on", "✔ Whitelist ligada.");
        comando("rwhitelist list", "Whitelist (ligada): Caio");
        // Caio logged in during test 1 and is still online.
        ServerPlayer dora = host.login("Dora"), caio = host.server.getPlayerList().getPlayerByName("Caio");
        Api.ate("Dora sair", () -> Api.saida(dora) != null);
        assertTrue(Api.saida(dora).contains("Acesso antecipado"), Api.saida(dora));
        assertNull(Api.saida(caio));
        comando("rwhitelist remove Caio", "✔ Caio removido.");
        comando("rwhitelist remove Caio", "✖ Caio não está na lista.");
        // Removing him from an active whitelist sends him away.
        Api.ate("Caio sair", () -> Api.saida(caio) != null);
        comando("rwhitelist off", "✔ Whitelist desligada.");

        // With the account server down, commands answer with the offline message. After the
        // restart the staff list still holds Bia.
        LanromexApi.stop();
        comando("staff list", "✖ Serviço de contas fora do ar.");
        LanromexApi.start(host.server);
        comando("staff list", "Staff: Bia");
    }
}
