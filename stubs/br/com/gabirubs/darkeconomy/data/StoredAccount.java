// Stand-in for DarkEconomy's StoredAccount: a saved account (amounts in cents).
package br.com.gabirubs.darkeconomy.data;

import java.util.UUID;

public record StoredAccount(UUID playerId, String playerName, long balance, long cash) {
}
