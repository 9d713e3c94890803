// Stand-in for DarkEconomy's transaction result.
package br.com.gabirubs.darkeconomy.api;

public record TransactionResult(boolean success, long newAmount, String message) {
}
