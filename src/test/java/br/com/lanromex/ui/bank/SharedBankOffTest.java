package br.com.lanromex.ui.bank;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.gabirubs.darkeconomy.api.DarkEconomyAPI;
import host.Host;
import host.Jogo;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;

class SharedBankOffTest {
    @Test
    void withNoDatabaseServerTheBankStaysOffAndSaysSo() throws Exception {
        // Nothing listens on a free port, so the connection fails. connectTimeout=2000 bounds that
        // wait to 2 s.
        int porta = Jogo.portaLivre();
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream err = System.err;
        // stderr is captured only during start-up and restored in finally, even if start-up
        // throws.
        System.setErr(new PrintStream(log, true, "UTF-8"));
        Host host;
        try {
            host = Jogo.iniciar(p -> Jogo.escrever(p, "config/rizomaui/banco.json",
                "{\"ativo\":true,\"url\":\"jdbc:mariadb://127.0.0.1:" + porta + "/lanromex?connectTimeout=2000\",\"usuario\":\"x\",\"senha\":\"x\"}"));
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString("UTF-8").contains("não foi possível ativar a carteira única; DarkEconomy segue no H2"), log.toString("UTF-8"));
        // DarkEconomy keeps its own storage
        assertEquals(250, DarkEconomyAPI.economy().orElseThrow().deposit(Jogo.dev().getUUID(), "Dev", 250).newAmount());
        // Gives DarkEconomy time to write its own file.
        host.tick(200);
        assertTrue(Files.readString(host.server.getServerDirectory().resolve("world/darkeconomy/accounts.json")).contains("\"Dev\""));
    }
}
