/*
 * Edits a player's vault (rename, cycle its icon, buy one more row) by reaching a separate vault
 * class and its objects purely through reflection. Each edit loads the player's data and one vault
 * state with carregar, changes private fields on the state, then persists through gravar, which
 * marks the change, saves and writes an audit line. Every public-facing method catches all
 * Throwables and reports the outcome as a chat message instead of propagating errors. Row
 * purchases also withdraw Cash first and try to give it back if saving fails.
 */
package br.com.lanromex.ui;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

final class BauEdicao {
    /**
     * Resolved by name on every call through vaultClass, so nothing here compiles against that
     * class.
     */
    private static final String CLASS = "br.com.lanromex.vault.LanromexVault";

    /**
     * Fixed cycle order for trocarIcone; the position in this list decides which icon comes next.
     */
    static final List<String> ICONES = List.of(
            "minecraft:chest", "minecraft:barrel", "minecraft:ender_chest", "minecraft:trapped_chest",
            "minecraft:red_shulker_box", "minecraft:orange_shulker_box", "minecraft:yellow_shulker_box",
            "minecraft:lime_shulker_box", "minecraft:cyan_shulker_box", "minecraft:blue_shulker_box",
            "minecraft:purple_shulker_box", "minecraft:black_shulker_box", "minecraft:white_shulker_box",
            "minecraft:iron_block", "minecraft:gold_block", "minecraft:diamond_block");

    private BauEdicao() {}

    private static Class<?> vaultClass() throws ClassNotFoundException { return Class.forName(CLASS); }

    /**
     * Looks up a declared, possibly private, method of the vault class; callers invoke the result
     * with a null target, so these must be static methods.
     */
    private static Method method(String name, Class<?>... params) throws Exception {
        Method m = vaultClass().getDeclaredMethod(name, params);
        m.setAccessible(true);
        return m;
    }

    /**
     * Reads a declared field of the object's own runtime class only, so fields inherited from a
     * superclass are not found.
     */
    private static Object field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    private static void setField(Object target, String name, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    /**
     * Returns a two-element array: index 0 is the player's data object, index 1 is the vault state
     * at idx taken from it.
     */
    private static Object[] carregar(ServerPlayer player, int idx) throws Exception {
        MinecraftServer server = player.server;
        Object data = method("data", MinecraftServer.class,
                UUID.class, String.class)
                .invoke(null, server, player.getUUID(), player.getGameProfile().getName());
        Method vault = data.getClass().getDeclaredMethod("vault", int.class);
        vault.setAccessible(true);
        return new Object[]{data, vault.invoke(data, idx)};
    }

    private static void gravar(ServerPlayer player, Object data, Object state, String acao)
            throws Exception {
        // touch runs before save so the marked state is what gets saved; revision is read for the
        // audit only after both calls.
        method("touch", data.getClass(), state.getClass()).invoke(null, data, state);
        method("save", MinecraftServer.class, data.getClass())
                .invoke(null, player.server, data);
        method("audit", String.class).invoke(null, acao + " REVISION=" + field(data, "revision"));
    }

    private static void aviso(ServerPlayer player, String msg) {
        player.displayClientMessage(Component.literal(msg), false);
    }

    static void renomear(ServerPlayer player, int idx, String novo) {
        try {
            // Input goes through the vault class's sanitizer first, and a null or blank result is
            // rejected before any data is loaded.
            String nome = (String) method("sanitizeName", String.class).invoke(null, novo);
            if (nome == null || nome.isBlank()) { aviso(player, "§c✖ §7Nome inválido."); return; }
            Object[] d = carregar(player, idx);
            // The old name is captured before overwriting so the audit line can record both
            // values.
            String antigo = String.valueOf(field(d[1], "name"));
            setField(d[1], "name", nome);
            gravar(player, d[0], d[1], "ACTION=RENAME PLAYER=" + player.getUUID()
                    + " VAULT=" + idx + " OLD=\"" + antigo + "\" NEW=\"" + nome + "\" VIA=ARMARIO");
            aviso(player, "§a✔ §fBaú renomeado para §e" + nome + "§f.");
        } catch (Throwable t) {
            aviso(player, "§c✖ §7Não foi possível renomear agora.");
        }
    }

    static void trocarIcone(ServerPlayer player, int idx) {
        try {
            Object[] d = carregar(player, idx);
            String atual = String.valueOf(field(d[1], "iconItemId"));
            // indexOf gives -1 for an icon not in the list, so (-1 + 1) % 16 picks the first
            // entry; the last entry (index 15) wraps to 0 the same way.
            int i = ICONES.indexOf(atual);
            String proximo = ICONES.get((i + 1) % ICONES.size());
            setField(d[1], "iconItemId", proximo);
            gravar(player, d[0], d[1], "ACTION=ICON_CHANGE PLAYER=" + player.getUUID()
                    + " VAULT=" + idx + " ICON=" + proximo + " VIA=ARMARIO");
        } catch (Throwable t) {
            aviso(player, "§c✖ §7Não foi possível trocar o ícone agora.");
        }
    }

    /**
     * Returns {price, maxRows}. The price is looked up under key idx + 1, and 100 is used when the
     * map has no entry for it.
     */
    static long[] precoLinha(ServerPlayer player, int idx) {
        try {
            Field cfg = vaultClass().getDeclaredField("CONFIG");
            cfg.setAccessible(true);
            Object config = cfg.get(null);
            int maxRows = (int) field(config, "maxRows");
            Map<?, ?> prices = (Map<?, ?>) field(config, "rowPrices");
            Object preco = prices.get(idx + 1);
            return new long[]{preco == null ? 100L : ((Number) preco).longValue(), maxRows};
        } catch (Throwable t) {
            // A negative price marks a lookup failure for callers.
            return new long[]{-1L, 6L};
        }
    }

    static void comprarLinha(ServerPlayer player, int idx) {
        try {
            Object[] d = carregar(player, idx);
            int rows = (int) field(d[1], "rows");
            // The current row count is passed as the index, so a vault with 3 rows is priced under
            // key 4, the row being bought.
            long[] pc = precoLinha(player, rows);
            // Throwing here sends a failed config read to the outer catch rather than trying to
            // charge -1.
            if (pc[0] < 0) throw new IllegalStateException();

            if (rows >= pc[1]) {
                aviso(player, "§e⚠ §fEste baú já está no tamanho máximo.");
                return;
            }

            // The balance check happens before withdrawal so an insufficient player gets the
            // required amount shown and nothing is attempted.
            if ((long) method("cashBalance", UUID.class).invoke(null, player.getUUID()) < pc[0]) {
                aviso(player, "§c✖ §7Cash insuficiente: precisa de §b"
                        + method("cashText", long.class).invoke(null, pc[0]) + " Cash§7.");
                return;
            }

            if (!(boolean) method("withdrawCash", UUID.class, String.class, long.class, String.class)
                    .invoke(null, player.getUUID(), player.getGameProfile().getName(), pc[0],
                            "LanromexVault row upgrade vault " + idx + " " + rows + "->" + (rows + 1)
                                    + " (armário)")) {
                aviso(player, "§c✖ §7Não consegui confirmar o pagamento. Nada foi cobrado.");
                return;
            }

            try {
                // The row count is raised before ensureCapacity so that call sees the new size.
                setField(d[1], "rows", rows + 1);
                Method ensureCapacity = d[1].getClass().getDeclaredMethod("ensureCapacity");
                ensureCapacity.setAccessible(true);
                ensureCapacity.invoke(d[1]);
                gravar(player, d[0], d[1], "ACTION=ROW_UPGRADE PLAYER=" + player.getUUID()
                        + " VAULT=" + idx + " ROWS=" + rows + "->" + (rows + 1)
                        + " CASH=" + pc[0] + " RESULT=SUCCESS VIA=ARMARIO");
            } catch (Throwable t) { // cobrado e não gravado: volta a linha e devolve o Cash
                // The in-memory row count is restored before the economy calls; if the economy API
                // is absent, orElseThrow sends control to the outer catch with only the generic
                // message.
                setField(d[1], "rows", rows);
                Object eco = ((java.util.Optional<?>) Class.forName("br.com.gabirubs.darkeconomy.api.DarkEconomyAPI")
                        .getMethod("economy").invoke(null)).orElseThrow();
                Class.forName("br.com.gabirubs.darkeconomy.api.EconomyProvider")
                        .getMethod("depositCash", UUID.class, String.class, long.class)
                        .invoke(eco, player.getUUID(), player.getGameProfile().getName(), pc[0] * 100);
                aviso(player, "§c✖ §7Não foi possível expandir agora. Seu Cash foi devolvido.");
                return;
            }
            aviso(player, "§a✔ §fBaú expandido para §e" + (rows + 1) + " linhas§f.");
        } catch (Throwable t) {
            aviso(player, "§c✖ §7Não foi possível expandir agora.");
        }
    }
}
