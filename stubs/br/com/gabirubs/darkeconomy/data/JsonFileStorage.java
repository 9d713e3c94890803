// Stand-in for DarkEconomy's default (H2) storage: all accounts in one JSON file.
package br.com.gabirubs.darkeconomy.data;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class JsonFileStorage implements EconomyStorage {
    private static final Gson GSON = new Gson();
    private final Path file;
    private final Map<UUID, StoredAccount> rows = new LinkedHashMap<>();

    public JsonFileStorage(Path file) throws IOException {
        this.file = file;
        if (Files.isRegularFile(file)) {
            List<StoredAccount> saved = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), new TypeToken<List<StoredAccount>>() {}.getType());
            if (saved != null) saved.forEach(a -> rows.put(a.playerId(), a));
        }
    }

    @Override public synchronized List<StoredAccount> loadAllAccounts() { return new ArrayList<>(rows.values()); }

    @Override
    public synchronized void upsertAccount(StoredAccount account) throws IOException {
        rows.put(account.playerId(), account);
        Files.createDirectories(file.getParent());
        Files.writeString(file, GSON.toJson(new ArrayList<>(rows.values())), StandardCharsets.UTF_8);
    }

    @Override public void close() {}
}
