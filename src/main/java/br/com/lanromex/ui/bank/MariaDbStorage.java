/*
 * Implements EconomyStorage on a MariaDB table ce_accounts, keyed by player UUID, that stores
 * name, balance, cash and last write time. A single lazily opened connection is shared and
 * reopened when it stops being valid. Every method that touches it is synchronized on the
 * instance, so calls run one at a time. init must run first because it creates the table. Both
 * upsert methods insert a new row or overwrite an existing one by primary key.
 */
package br.com.lanromex.ui.bank;

import br.com.gabirubs.darkeconomy.data.EconomyStorage;
import br.com.gabirubs.darkeconomy.data.StoredAccount;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

final class MariaDbStorage implements EconomyStorage {

    private final String url;
    private final String user;
    private final String password;
    /**
     * Owned by this instance: replaced by conn() when invalid and closed by close().
     */
    private Connection connection;

    MariaDbStorage(String url, String user, String password) {
        this.url = url;
        this.user = user;
        this.password = password;
    }

    // driver e conexão instanciados direto, sem DriverManager
    private synchronized Connection conn() throws SQLException {
        // isValid takes a timeout in seconds. A stale connection is closed, with errors ignored,
        // before a new one is opened.
        if (connection == null || !connection.isValid(2)) {
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ignored) {
                }
            }
            java.util.Properties props = new java.util.Properties();
            props.setProperty("user", user);
            props.setProperty("password", password);
            // Under the JDBC contract, Driver.connect returns null when the URL is not one this
            // driver accepts, hence the explicit check below.
            connection = new org.mariadb.jdbc.Driver().connect(url, props);
            if (connection == null) {
                throw new SQLException("URL do banco inválida: use jdbc:mariadb://...");
            }
        }
        return connection;
    }

    public synchronized void init() throws SQLException {
        try (Statement st = conn().createStatement()) {
            st.executeUpdate("CREATE TABLE IF NOT EXISTS ce_accounts ("
                    + "player_uuid VARCHAR(36) PRIMARY KEY, "
                    + "player_name VARCHAR(16) NOT NULL, "
                    + "balance BIGINT NOT NULL, "
                    + "cash BIGINT NOT NULL DEFAULT 0, "
                    + "updated_at BIGINT NOT NULL)");
        }
    }

    synchronized boolean isEmpty() throws SQLException {
        try (Statement st = conn().createStatement();
                ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM ce_accounts")) {
            // False if the table has any row, and also if the count query returns no row at all.
            return rs.next() && rs.getLong(1) == 0;
        }
    }

    @Override
    public synchronized List<StoredAccount> loadAllAccounts() throws SQLException {
        List<StoredAccount> out = new ArrayList<>();
        try (Statement st = conn().createStatement();
                ResultSet rs = st.executeQuery(
                        "SELECT player_uuid, player_name, balance, cash FROM ce_accounts")) {
            while (rs.next()) {
                // UUID.fromString throws on a malformed stored id, which aborts the whole load.
                out.add(new StoredAccount(UUID.fromString(rs.getString(1)), rs.getString(2),
                        rs.getLong(3), rs.getLong(4)));
            }
        }
        return out;
    }

    // carrega a conta de um jogador do banco
    synchronized StoredAccount load(UUID uuid) throws SQLException {
        try (PreparedStatement ps = conn().prepareStatement("SELECT player_uuid, player_name, balance, cash "
                + "FROM ce_accounts WHERE player_uuid=?")) {
            ps.setString(1, uuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                // Returns null when the player has no row; the UUID comes from the argument, not
                // from column 1.
                return rs.next() ? new StoredAccount(uuid, rs.getString(2), rs.getLong(3), rs.getLong(4)) : null;
            }
        }
    }

    public synchronized void upsertAccount(StoredAccount account) throws SQLException {
        try (PreparedStatement ps = conn().prepareStatement(
                "INSERT INTO ce_accounts (player_uuid, player_name, balance, cash, updated_at) VALUES (?,?,?,?,?)"
                + " ON DUPLICATE KEY UPDATE player_name=VALUES(player_name), balance=VALUES(balance),"
                + " cash=VALUES(cash), updated_at=VALUES(updated_at)")) {
            bind(ps, account);
            ps.executeUpdate();
        }
    }

    /**
     * Writes all accounts in one transaction. On SQLException it rolls back and rethrows, so no
     * partial copy is committed, and the finally block restores the connection's previous
     * auto-commit mode.
     */
    public synchronized void upsertAccounts(java.util.Collection<StoredAccount> accounts) throws SQLException {
        Connection con = conn();
        boolean autoCommit = con.getAutoCommit();
        con.setAutoCommit(false);
        try (PreparedStatement ps = con.prepareStatement(
                "INSERT INTO ce_accounts (player_uuid, player_name, balance, cash, updated_at) VALUES (?,?,?,?,?)"
                + " ON DUPLICATE KEY UPDATE player_name=VALUES(player_name), balance=VALUES(balance),"
                + " cash=VALUES(cash), updated_at=VALUES(updated_at)")) {
            for (StoredAccount account : accounts) {
                bind(ps, account);
                ps.addBatch();
            }
            ps.executeBatch();
            con.commit();
        } catch (SQLException e) {
            con.rollback();
            throw e;
        } finally {
            con.setAutoCommit(autoCommit);
        }
    }

    private static void bind(PreparedStatement ps, StoredAccount account) throws SQLException {
        ps.setString(1, account.playerId().toString());
        ps.setString(2, account.playerName());
        ps.setLong(3, account.balance());
        ps.setLong(4, account.cash());
        // updated_at records when this row was written, not any time carried by the account.
        ps.setLong(5, System.currentTimeMillis());
    }

    public synchronized void close() {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException ignored) {
        }
    }
}
