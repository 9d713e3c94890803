// Stand-in for DarkEconomy's DarkEconomyAPI: access to the running economy.
package br.com.gabirubs.darkeconomy.api;

import java.util.Optional;

public final class DarkEconomyAPI {
    private static EconomyProvider economy;

    private DarkEconomyAPI() {}

    public static Optional<EconomyProvider> economy() { return Optional.ofNullable(economy); }

    public static void register(EconomyProvider provider) { economy = provider; }
}
