package br.com.lanromex.ui.bank;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import br.com.gabirubs.darkeconomy.api.DarkEconomyAPI;
import br.com.gabirubs.darkeconomy.api.EconomyProvider;
import host.Host;
import host.Jogo;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/** Needs MariaDB on 127.0.0.1:3306 with the database and user below (.ci/run sets them up; required when CI is set). */
class SharedBankTest {
    static final String URL = "jdbc:mariadb://127.0.0.1:3306/lanromex_teste";
    /**
     * Built from the name the same way as an offline-mode player UUID.
     */
    static final UUID VELHO = UUID.nameUUIDFromBytes("OfflinePlayer:Velho".getBytes(StandardCharsets.UTF_8));

    static Connection sql() throws SQLException {
        return DriverManager.getConnection(URL, "lanromex", "lanromex");
    }

    static long saldo(UUID id) throws SQLException {
        try (Connection c = sql(); ResultSet r = c.createStatement().executeQuery("SELECT balance FROM ce_accounts WHERE player_uuid='" + id + "'")) {
            // Returns -1 when the account has no row.
            return r.next() ? r.getLong(1) : -1;
        }
    }

    static void gravar(UUID id, String nome, long saldo) throws SQLException {
        try (Connection c = sql()) {
            // Five columns in table order: uuid, name, balance, then two zeros. REPLACE overwrites
            // an existing row.
            c.createStatement().executeUpdate("REPLACE INTO ce_accounts VALUES ('" + id + "','" + nome + "'," + saldo + ",0,0)");
        }
    }

    @Test
    void darkEconomyKeepsItsBalancesInMariaDb() throws Exception {
        try (Connection c = sql()) {
            // Dropping the table makes start-up see it empty and copy DarkEconomy's accounts into
            // it. Without MariaDB the test is skipped locally, but under CI the error is rethrown.
            c.createStatement().executeUpdate("DROP TABLE IF EXISTS ce_accounts");
        } catch (SQLException e) {
            Assumptions.assumeTrue(System.getenv("CI") != null, "sem MariaDB em 127.0.0.1:3306: " + e.getMessage());
            throw e;
        }
        Host host = Jogo.iniciar(p -> {
            // Velho exists only in DarkEconomy's file before start. His balance of 12345 must
            // reach the table.
            Jogo.escrever(p, "world/darkeconomy/accounts.json", "[{\"playerId\":\"" + VELHO + "\",\"playerName\":\"Velho\",\"balance\":12345,\"cash\":10}]");
            Jogo.escrever(p, "config/rizomaui/banco.json", "{\"ativo\":true,\"url\":\"" + URL + "\",\"usuario\":\"lanromex\",\"senha\":\"lanromex\"}");
        });
        EconomyProvider eco = DarkEconomyAPI.economy().orElseThrow();
        UUID dev = Jogo.dev().getUUID();
        // the empty table got DarkEconomy's accounts; DarkEconomy now writes there, not to its own file
        assertEquals(12345, saldo(VELHO));
        eco.deposit(dev, "Dev", 500);
        assertEquals(500, saldo(dev));
        assertFalse(Files.readString(host.server.getServerDirectory().resolve("world/darkeconomy/accounts.json")).contains("Dev"));
        // another server changes the table: reloaded every 200 ticks, and a player's row at login
        gravar(VELHO, "Velho", 999);
        // Table changes are reloaded every 200 ticks: after 150 ticks the old balance remains, and
        // after 50 more the new one appears.
        host.tick(150);
        assertEquals(12345, eco.getBalance(VELHO));
        host.tick(50);
        assertEquals(999, eco.getBalance(VELHO));
        UUID ana = UUID.nameUUIDFromBytes("OfflinePlayer:Ana".getBytes(StandardCharsets.UTF_8));
        gravar(ana, "Ana", 777);
        // Login reloads that player's row immediately, without waiting for the 200-tick reload.
        host.login("Ana");
        assertEquals(777, eco.getBalance(ana));
    }
}
