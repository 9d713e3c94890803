// Stand-in for DarkLogin's AuthenticationService: accounts (UUID, name, salted password hash), kept in a file of the
// game folder (config/carailoginsystem/accounts.json) across restarts.
package br.com.gabirubs.carailoginsystem.auth;

import com.google.gson.Gson;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public class AuthenticationService {
    public enum Status { SUCCESS, WRONG_PASSWORD, NOT_REGISTERED, ALREADY_REGISTERED, INVALID_PASSWORD }

    public record Account(UUID playerId, String playerName, String passwordHash) {}

    private final Map<UUID, Account> accounts = new LinkedHashMap<>();
    private final Path file;

    public AuthenticationService(Path file) {
        this.file = file;
        try {
            if (Files.exists(file)) for (Account a : new Gson().fromJson(Files.readString(file), Account[].class)) accounts.put(a.playerId(), a);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public synchronized Optional<Account> findAccountByName(String name) {
        return accounts.values().stream().filter(a -> a.playerName().equalsIgnoreCase(name)).findFirst();
    }

    public synchronized boolean isRegistered(UUID id) { return accounts.containsKey(id); }

    public synchronized Status register(UUID id, String name, String password) {
        if (accounts.containsKey(id) || findAccountByName(name).isPresent()) return Status.ALREADY_REGISTERED;
        if (password == null || password.length() < 4 || password.length() > 64) return Status.INVALID_PASSWORD;
        accounts.put(id, new Account(id, name, hash(id, password)));
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, new Gson().toJson(accounts.values()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return Status.SUCCESS;
    }

    public synchronized Status login(UUID id, String name, String password) {
        Account a = accounts.get(id);
        if (a == null) return Status.NOT_REGISTERED;
        return a.passwordHash().equals(hash(id, password)) ? Status.SUCCESS : Status.WRONG_PASSWORD;
    }

    private static String hash(UUID salt, String password) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
