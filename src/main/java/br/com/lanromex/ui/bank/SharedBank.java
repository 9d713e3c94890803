/*
 * At server start, optionally redirects DarkEconomy to MariaDbStorage, driven by
 * config/rizomaui/banco.json. Through Unsafe it reads the economy service's private storage field
 * and, if the MariaDB table is empty, copies the existing accounts into it. It then swaps the
 * field to the MariaDB storage. After that, tick and syncPlayer write database balances straight
 * into the service's in-memory accounts map under the service's own lock. The static storage and
 * service fields are set only after a successful start; stop clears them, which turns tick and
 * syncPlayer into no-ops.
 */
package br.com.lanromex.ui.bank;

import br.com.gabirubs.darkeconomy.data.EconomyStorage;
import br.com.gabirubs.darkeconomy.data.StoredAccount;
import br.com.lanromex.ui.MenuData;

import com.mojang.logging.LogUtils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;

public final class SharedBank {

    private static final Logger LOG = LogUtils.getLogger();

    /**
     * Fields missing from the JSON keep these defaults, so a file without ativo leaves the feature
     * off.
     */
    static final class Config {
        boolean ativo = false;
        String url = "jdbc:mariadb://127.0.0.1:3306/lanromex";
        String usuario = "lanromex";
        String senha = "";
    }

    private static MariaDbStorage storage;
    private static Object service; // serviço do DarkEconomy
    private static int ticks;

    private SharedBank() {
    }

    /**
     * Obtains the Unsafe singleton through its private static field by reflection.
     */
    private static sun.misc.Unsafe unsafe() throws Exception {
        java.lang.reflect.Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        f.setAccessible(true);
        return (sun.misc.Unsafe) f.get(null);
    }

    public static void start(MinecraftServer server) {
        try {
            Path arquivo = server.getServerDirectory().resolve("config").resolve("rizomaui").resolve("banco.json");
            if (!Files.exists(arquivo)) {
                return;
            }
            // Gson returns null for an empty file, which is handled with the disabled case.
            Config cfg = MenuData.GSON.fromJson(Files.readString(arquivo, StandardCharsets.UTF_8), Config.class);
            if (cfg == null || !cfg.ativo) {
                return;
            }

            // DarkEconomyAPI.economy() returns an Optional; an empty one means there is no economy
            // service to redirect.
            Object economy = ((java.util.Optional<?>) Class.forName(
                    "br.com.gabirubs.darkeconomy.api.DarkEconomyAPI").getMethod("economy").invoke(null)).orElse(null);
            if (economy == null) {
                LOG.warn("LanromexUI: DarkEconomy não encontrado; carteira única desativada");
                return;
            }

            MariaDbStorage mariadb = new MariaDbStorage(cfg.url, cfg.usuario, cfg.senha);
            // Creates the table before isEmpty and the copy rely on it.
            mariadb.init();

            sun.misc.Unsafe uns = unsafe();
            java.lang.reflect.Field storageField = economy.getClass().getDeclaredField("storage");
            long offset = uns.objectFieldOffset(storageField);

            EconomyStorage h2 = (EconomyStorage) uns.getObject(economy, offset);
            // The copy runs only into an empty table, so once MariaDB holds any account its data
            // is kept and the old storage is not merged in.
            if (mariadb.isEmpty()) {
                List<StoredAccount> existentes = h2.loadAllAccounts();
                mariadb.upsertAccounts(existentes);
                LOG.info("LanromexUI: {} contas copiadas do H2 para o MariaDB", existentes.size());
            }

            // The swap comes after the copy, so the service reads from a database that already
            // holds the migrated accounts.
            uns.putObject(economy, offset, mariadb); // troca viva: o serviço atual passa a usar o MariaDB
            storage = mariadb;
            service = economy;
            syncAll();
            LOG.info("LanromexUI: carteira única ativa (DarkEconomy usando MariaDB)");
        } catch (Throwable e) {
            LOG.error("LanromexUI: não foi possível ativar a carteira única; DarkEconomy segue no H2", e);
        }
    }

    public static void stop() {
        if (storage != null) {
            storage.close();
        }
        storage = null;
        service = null;
    }

    // recarrega periodicamente (~10 s) todos os saldos do banco
    public static void tick() {
        // The counter advances only while active; at 20 ticks per second, 200 ticks gives the
        // roughly 10 s reload period.
        if (storage == null || ++ticks < 200) {
            return;
        }
        ticks = 0;
        syncAll();
    }

    // recarrega do banco o saldo de um jogador
    public static void syncPlayer(UUID uuid) {
        if (storage == null) {
            return;
        }
        try {
            StoredAccount conta = storage.load(uuid);
            if (conta != null) {
                // A player with no row in the database leaves the in-memory state untouched.
                apply(List.of(conta));
            }
        } catch (Throwable e) {
            LOG.warn("LanromexUI: falha ao recarregar saldo de {}: {}", uuid, e.toString());
        }
    }

    private static void syncAll() {
        try {
            apply(storage.loadAllAccounts());
        } catch (Throwable e) {
            LOG.warn("LanromexUI: falha ao sincronizar saldos com o MariaDB: {}", e.toString());
        }
    }

    // grava contas do banco direto no estado vivo do serviço
    @SuppressWarnings("unchecked")
    private static void apply(List<StoredAccount> contas) throws Exception {
        sun.misc.Unsafe uns = unsafe();
        Class<?> serviceClass = service.getClass();
        // Synchronizing on the service's own lock object keeps these writes from interleaving with
        // the service's access to its accounts map.
        Object lock = uns.getObject(service, uns.objectFieldOffset(serviceClass.getDeclaredField("lock")));
        Map<UUID, Object> accounts = (Map<UUID, Object>) uns.getObject(service,
                uns.objectFieldOffset(serviceClass.getDeclaredField("accounts")));

        Class<?> estado = Class.forName(serviceClass.getName() + "$AccountState");
        long offName = uns.objectFieldOffset(estado.getDeclaredField("name"));
        long offBalance = uns.objectFieldOffset(estado.getDeclaredField("balance"));
        long offCash = uns.objectFieldOffset(estado.getDeclaredField("cash"));

        synchronized (lock) {
            for (StoredAccount s : contas) {
                Object viva = accounts.get(s.playerId());
                if (viva == null) {
                    // allocateInstance skips constructors, so any AccountState fields other than
                    // the three set below keep their default zero or null values.
                    viva = uns.allocateInstance(estado);
                    accounts.put(s.playerId(), viva);
                }
                uns.putObject(viva, offName, s.playerName());
                uns.putLong(viva, offBalance, s.balance());
                uns.putLong(viva, offCash, s.cash());
            }
        }
    }
}
