/*
 * Builds the vault keeper's menu by reading a separate vault mod through reflection, and sends the
 * player back to it after they close a vault opened from it. build fetches the player's vault data
 * and limits from LanromexVault and lists one entry per accessible vault plus a locked entry for
 * the next one. It wires rename, icon, row-purchase and open actions to BauEdicao and vault
 * commands. The open action marks the player in VOLTAR; the container-close listener consumes that
 * mark when the closed screen held a vault container and reopens this menu. Reflection failures
 * fall back to empty values or an unavailable header.
 */
package br.com.lanromex.ui;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Menu da KADI 55-30: mostra os baús pessoais, renomeia, troca o ícone e
 * compra linhas; lê a API dos baús por reflection.
 */
final class KadiMenu {

    private static final int ACCENT = 0x6FB6FF;
    /**
     * Class looked up by name at runtime; every reflective call below targets it.
     */
    private static final String CLASS = "br.com.lanromex.vault.LanromexVault";

    private KadiMenu() {}

    static MenuService.Built build(ServerPlayer player) {
        MenuService.Built built = new MenuService.Built();
        MenuData data = built.data;
        data.npcEntityId = NpcLookup.entityId(player, "vault");
        data.layout = "armario";
        data.tag = "GUARDIÃ DOS BAÚS";
        data.name = "KADI 55-30";
        data.subtitle = "Guardiã dos baús pessoais";
        data.quote = "\"O que entra aqui não sai sem você. Nem morto.\"";
        data.accent = ACCENT;
        data.section = "ABRIGO • DEPÓSITO";
        data.gridTitle = "SEUS BAÚS";
        data.footer = "🔒 Baús só abrem no abrigo e na extração.";
        data.hints = List.of("[Clique] Selecionar", "[2 cliques] Abrir", "[ESC] Voltar");

        // nextPrice stays 0 when nextVaultPrice is missing or fails, and the locked entry then
        // shows the rank-or-shop text instead of a price.
        long nextPrice = 0;
        Object vault;
        int accessible;
        int configured;
        // data, accessibleVaults and maxConfiguredVaults are required: any failure among them ends
        // the build with only the unavailable header and no entries.
        try {
            Class<?> api = Class.forName(CLASS);
            Method dataM = api.getDeclaredMethod("data",
                    MinecraftServer.class, UUID.class, String.class);
            dataM.setAccessible(true);
            vault = dataM.invoke(null, player.server, player.getUUID(), player.getGameProfile().getName());

            Method accessibleM = api.getDeclaredMethod("accessibleVaults",
                    ServerPlayer.class, vault.getClass());
            accessibleM.setAccessible(true);
            accessible = (int) accessibleM.invoke(null, player, vault);

            Method maxM = api.getDeclaredMethod("maxConfiguredVaults");
            maxM.setAccessible(true);
            configured = (int) maxM.invoke(null);

            try {
                Method priceM = api.getDeclaredMethod("nextVaultPrice",
                        vault.getClass());
                priceM.setAccessible(true);
                nextPrice = (long) priceM.invoke(null, vault);
            } catch (Throwable ignored) {}
        } catch (Throwable error) {
            data.headerRight = "BAÚS INDISPONÍVEIS";
            return built;
        }
        data.headerRightColor = 0x9AA7B4;

        int totalItems = 0;
        int totalSlots = 0;
        // vaults is a private map, read reflectively and looked up by the vault number boxed as
        // Integer. A missing map or entry still yields a default vault with 6 rows and no items.
        Map<?, ?> vaults = mapField(vault, "vaults");
        for (int number = 1; number <= accessible; number++) {
            Object vaultData = vaults == null ? null : vaults.get(number);
            String name = vaultData == null ? "" : str(vaultData, "name");
            // rows is at least 1 even when the field read fails and returns 0, so capacity is at
            // least 9.
            int rows = vaultData == null ? 6 : Math.max(1, (int) num(vaultData, "rows"));
            List<ItemStack> items = vaultData == null ? List.of() : items(vaultData);
            int used = 0;
            for (ItemStack item : items) if (!item.isEmpty()) used++;
            int capacity = rows * 9;
            totalItems += used;
            totalSlots += capacity;

            MenuData.Entry entry = new MenuData.Entry();
            entry.rarity = "#" + number;
            // Color codes made of § or & plus a code character are stripped from custom names; a
            // blank name becomes Baú N.
            entry.title = name.isBlank() ? "Baú " + number : name.replaceAll("[§&][0-9a-fk-or]", "");
            entry.foot = rows + " linhas";
            // Integer percent: 20 used of 27 slots gives 2000 / 27 = 74.
            entry.progress = capacity == 0 ? 0 : used * 100 / capacity;
            entry.subtitle = used >= capacity ? "Cheio" : used + " / " + capacity + " espaços";
            entry.right = used + "/" + capacity;
            entry.rightColor = used >= capacity ? 0xFF8A80 : 0x9AA7B4;
            entry.color = ACCENT;
            entry.icon = MenuData.encode(player.registryAccess(),
                    icon(vaultData == null ? "" : str(vaultData, "iconItemId")));
            entry.detailTitle = entry.title;
            for (ItemStack item : items) {
                if (!item.isEmpty()) entry.slots.add(MenuData.encode(player.registryAccess(), item));
            }
            entry.detailLines.add("Espaço|" + used + " / " + capacity);
            entry.detailLines.add("Linhas|" + rows + " de 6" + (rows >= 6 ? " (máximo)" : ""));
            entry.detailLines.add("Ao abrir, clique num item seu para guardar e num item do baú para pegar. Fechando o baú, você volta para cá.");

            // Tamanho é comprado com CASH.
            long[] rowCost = BauEdicao.precoLinha(player, rows);
            // rowCost[0] is the cash price and rowCost[1] the row limit. Buying is offered only
            // below that limit and with a non-negative price, e.g. 4 rows with a limit of 6 and a
            // price of 50 enables the hold button.
            boolean canBuy = rows < rowCost[1] && rowCost[0] >= 0;
            MenuData.Button renomear = button("RENOMEAR", false);
            renomear.input = "Novo nome do baú";
            entry.buttons.add(renomear);
            entry.buttons.add(button("TROCAR ÍCONE", false));
            MenuData.Button comprar = button(canBuy
                    ? "+1 LINHA • " + rowCost[0] + " CASH" : "TAMANHO MÁXIMO", false);
            comprar.hold = canBuy;
            entry.buttons.add(comprar);
            entry.buttons.add(button("ABRIR BAÚ", true));

            // A copy for the lambdas, which need an effectively final value. The four actions
            // match the four buttons in order: rename, change icon, buy row, open.
            int numero = number;
            built.add(entry, List.of(
                    p -> { BauEdicao.renomear(p, numero, MenuService.texto(p)); return MenuService.Result.REFRESH; },
                    p -> { BauEdicao.trocarIcone(p, numero); return MenuService.Result.REFRESH; },
                    p -> { if (canBuy) BauEdicao.comprarLinha(p, numero); return MenuService.Result.REFRESH; },
                    p -> {
                        // Marking before the vault command lets the close listener bring the
                        // player back here.
                        VOLTAR.put(p.getUUID(), System.currentTimeMillis());
                        MenuService.runAsPlayer(p, "vault " + numero);
                        return MenuService.Result.CLOSE;
                    }
            ));
            entry.count = capacity;
        }

        // The single locked entry appears only when more vaults are configured than accessible.
        // Its price is divided by 100 for display, and its action opens the vault mod's own menu.
        if (accessible < configured) {
            MenuData.Entry entry = new MenuData.Entry();
            entry.rarity = "#" + (accessible + 1);
            entry.title = "Desbloquear";
            entry.foot = "novo baú";
            entry.subtitle = nextPrice > 0 ? ElisionMenu.money(nextPrice / 100) + " Cash" : "Rank ou loja";
            entry.rightColor = 0x6FD3FF;
            entry.right = "BLOQUEADO";
            entry.rightColor = 0x8FA3B8;
            entry.color = 0x55606C;
            entry.dimmed = true;
            entry.icon = MenuData.encode(player.registryAccess(), new ItemStack(Items.IRON_BARS));
            entry.detailTitle = "Novo baú";
            entry.detailLines.add("Mais espaço para guardar seus itens com segurança no abrigo.");
            entry.buttons.add(button("DESBLOQUEAR", true));
            built.add(entry, List.of(p -> {
                MenuService.runAsPlayer(p, "vault menu");
                return MenuService.Result.CLOSE;
            }));
        }
        data.headerRight = accessible + " / " + configured + " baús • " + totalItems + " de "
                + totalSlots + " espaços usados";
        return built;
    }

    /** Quem abriu um baú pelo menu volta a este menu ao fechá-lo. */
    private static final Map<UUID, Long> VOLTAR = new ConcurrentHashMap<>();

    static void register() {
        NeoForge.EVENT_BUS.addListener((PlayerContainerEvent.Close event) -> {
            if (!(event.getEntity() instanceof ServerPlayer player)) return;
            Long marcado = VOLTAR.get(player.getUUID());
            if (marcado == null) return;
            if (System.currentTimeMillis() - marcado > 1800000) { // 30 min
                VOLTAR.remove(player.getUUID());
                return;
            }
            // Volta só para quem de fato fechou um baú.
            boolean fechouBau = false;
            // Only a close where some slot's container class name ends in $VaultContainer counts;
            // other screens leave the mark in place for a later vault close.
            for (Slot slot : event.getContainer().slots) {
                if (slot.container.getClass().getName().endsWith("$VaultContainer")) {
                    fechouBau = true;
                    break;
                }
            }
            if (!fechouBau) return;
            VOLTAR.remove(player.getUUID());
            // Descarta o menu principal pendente do LanromexVault.
            try {
                Field pending = Class.forName(CLASS)
                        .getDeclaredField("PENDING_MAIN_MENUS");
                pending.setAccessible(true);
                ((Map<?, ?>) pending.get(null)).remove(player.getUUID());
            } catch (Throwable ignored) {}
            // Runs as a later server task so the close finishes first. The reopen is skipped if
            // the player died, disconnected or already has another container open.
            player.server.execute(() -> {
                if (!player.isAlive() || player.hasDisconnected()
                        || player.containerMenu != player.inventoryMenu) return;
                MenuService.open(player, "kadi");
            });
        });
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent event) ->
                VOLTAR.remove(event.getEntity().getUUID()));
    }

    /**
     * Opens the vault mod's edit menu for one vault by reflection, and falls back to the vault
     * menu command when that method is missing or throws.
     */
    private static void editar(ServerPlayer player, int number) {
        try {
            Method m = Class.forName(CLASS).getDeclaredMethod("openEditMenu",
                    ServerPlayer.class, UUID.class, String.class, int.class);
            m.setAccessible(true);
            m.invoke(null, player, player.getUUID(), player.getGameProfile().getName(), number);
        } catch (Throwable error) {
            MenuService.runAsPlayer(player, "vault menu");
        }
    }

    private static MenuData.Button button(String label, boolean primary) {
        MenuData.Button b = new MenuData.Button();
        b.label = label;
        b.primary = primary;
        return b;
    }

    /**
     * Blank ids default to a chest; ids that fail to parse or resolve to air also fall back to a
     * chest.
     */
    private static ItemStack icon(String value) {
        var id = ResourceLocation.tryParse(value == null || value.isBlank()
                ? "minecraft:chest" : value);
        Item item = id == null ? Items.CHEST
                : BuiltInRegistries.ITEM.get(id);
        return new ItemStack(item == Items.AIR ? Items.CHEST : item);
    }

    private static List<ItemStack> items(Object vault) {
        try {
            Field f = field(vault.getClass(), "items");
            // Copies the list so the menu keeps its own snapshot; any failure gives an empty list.
            return new ArrayList<>((List<ItemStack>) f.get(vault));
        } catch (Throwable error) { return List.of(); }
    }

    private static Map<?, ?> mapField(Object object, String name) {
        try { return (Map<?, ?>) field(object.getClass(), name).get(object); }
        catch (Throwable error) { return null; }
    }

    /**
     * getDeclaredField searches only the object's own class, so inherited fields are not found.
     */
    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * Null values and failures both give an empty string.
     */
    private static String str(Object o, String name) {
        try {
            Object v = field(o.getClass(), name).get(o);
            return v == null ? "" : v.toString();
        } catch (Throwable error) { return ""; }
    }

    /**
     * Failures give 0, including a value that is not a Number and fails the cast.
     */
    private static long num(Object o, String name) {
        try { return ((Number) field(o.getClass(), name).get(o)).longValue(); }
        catch (Throwable error) { return 0; }
    }
}
