// Stand-in for DarkEconomy's economy service: live accounts in memory, each change written to the storage.
package br.com.gabirubs.darkeconomy.service;

import br.com.gabirubs.darkeconomy.api.EconomyProvider;
import br.com.gabirubs.darkeconomy.api.TransactionResult;
import br.com.gabirubs.darkeconomy.data.EconomyStorage;
import br.com.gabirubs.darkeconomy.data.StoredAccount;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EconomyService implements EconomyProvider {
    static final class AccountState {
        String name;
        long balance;
        long cash;
    }

    private EconomyStorage storage;
    private final Object lock = new Object();
    private final Map<UUID, AccountState> accounts = new HashMap<>();

    /** Uses this storage and loads every account from it. */
    public void open(EconomyStorage storage) throws Exception {
        synchronized (lock) {
            this.storage = storage;
            accounts.clear();
            for (StoredAccount a : storage.loadAllAccounts()) {
                AccountState s = new AccountState();
                s.name = a.playerName();
                s.balance = a.balance();
                s.cash = a.cash();
                accounts.put(a.playerId(), s);
            }
        }
    }

    public void close() {
        synchronized (lock) {
            if (storage != null) storage.close();
            storage = null;
        }
    }

    @Override public long getBalance(UUID player) { synchronized (lock) { AccountState s = accounts.get(player); return s == null ? 0 : s.balance; } }
    @Override public long getCash(UUID player) { synchronized (lock) { AccountState s = accounts.get(player); return s == null ? 0 : s.cash; } }
    @Override public TransactionResult deposit(UUID player, String name, long amount) { return change(player, name, amount, 1, false); }
    @Override public TransactionResult withdraw(UUID player, String name, long amount) { return change(player, name, amount, -1, false); }
    @Override public TransactionResult depositCash(UUID player, String name, long amount) { return change(player, name, amount, 1, true); }
    @Override public TransactionResult withdrawCash(UUID player, String name, long amount) { return change(player, name, amount, -1, true); }

    private TransactionResult change(UUID player, String name, long amount, int sign, boolean cash) {
        synchronized (lock) {
            if (amount <= 0) return new TransactionResult(false, 0, "invalid amount");
            long delta = sign * amount;
            AccountState s = accounts.computeIfAbsent(player, k -> new AccountState());
            if (name != null) s.name = name;
            long now = (cash ? s.cash : s.balance) + delta;
            if (now < 0) return new TransactionResult(false, cash ? s.cash : s.balance, "insufficient funds");
            if (cash) s.cash = now; else s.balance = now;
            try {
                if (storage != null) storage.upsertAccount(new StoredAccount(player, s.name, s.balance, s.cash));
            } catch (Exception e) {
                return new TransactionResult(true, now, "saved in memory only: " + e);
            }
            return new TransactionResult(true, now, "ok");
        }
    }
}
