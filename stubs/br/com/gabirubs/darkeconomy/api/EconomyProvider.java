// Stand-in for DarkEconomy's EconomyProvider: coins ("balance") and cash per player, in cents.
package br.com.gabirubs.darkeconomy.api;

import java.util.UUID;

public interface EconomyProvider {
    long getBalance(UUID player);
    long getCash(UUID player);
    TransactionResult deposit(UUID player, String name, long amount);
    TransactionResult withdraw(UUID player, String name, long amount);
    TransactionResult depositCash(UUID player, String name, long amount);
    TransactionResult withdrawCash(UUID player, String name, long amount);
}
