// Stand-in for DarkEconomy's EconomyStorage: where accounts are persisted.
package br.com.gabirubs.darkeconomy.data;

import java.util.List;

public interface EconomyStorage {
    List<StoredAccount> loadAllAccounts() throws Exception;

    void upsertAccount(StoredAccount account) throws Exception;

    void close();
}
