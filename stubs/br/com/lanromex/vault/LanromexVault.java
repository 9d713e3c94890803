// Stand-in for the LanromexVault mod: numbered personal vaults per player (chest menus, /vault), rows and new vaults bought with Cash through DarkEconomy.
package br.com.lanromex.vault;

import br.com.gabirubs.darkeconomy.api.DarkEconomyAPI;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.commands.Commands;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;

@Mod("lanromexvault")
public class LanromexVault {
    static final Config CONFIG = new Config();
    /** Players whose main menu comes back when the vault they opened closes. */
    static final Map<UUID, Integer> PENDING_MAIN_MENUS = new ConcurrentHashMap<>();
    private static final Map<UUID, PlayerData> DATA = new HashMap<>();
    private static final MenuType<?>[] TYPES = {MenuType.GENERIC_9x1, MenuType.GENERIC_9x2, MenuType.GENERIC_9x3, MenuType.GENERIC_9x4, MenuType.GENERIC_9x5, MenuType.GENERIC_9x6};

    public LanromexVault() {
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent e) -> e.getDispatcher().register(Commands.literal("vault")
                .executes(c -> menu(c.getSource().getPlayerOrException()))
                .then(Commands.literal("menu").executes(c -> menu(c.getSource().getPlayerOrException())))
                .then(Commands.argument("n", IntegerArgumentType.integer(1, 99))
                        .executes(c -> open(c.getSource().getPlayerOrException(), IntegerArgumentType.getInteger(c, "n"))))));
        NeoForge.EVENT_BUS.addListener((PlayerContainerEvent.Close e) -> {
            if (e.getEntity() instanceof ServerPlayer p && e.getContainer() instanceof ChestMenu m && m.getContainer() instanceof VaultContainer)
                p.server.execute(() -> { if (PENDING_MAIN_MENUS.remove(p.getUUID()) != null && p.containerMenu == p.inventoryMenu) menu(p); });
        });
    }

    static final class Config {
        int maxRows = 6, maxVaults = 3, freeVaults = 1, startRows = 3;
        long vaultPrice = 500;
        final Map<Integer, Long> rowPrices = Map.of(4, 100L, 5, 200L, 6, 300L);
    }

    static final class PlayerData {
        final UUID owner;
        final Map<Integer, VaultState> vaults = new TreeMap<>();
        int bought;
        long revision;

        PlayerData(UUID owner) { this.owner = owner; }

        VaultState vault(int n) { return vaults.computeIfAbsent(n, k -> new VaultState()); }
    }

    static final class VaultState {
        String name = "", iconItemId = "minecraft:chest";
        int rows = CONFIG.startRows;
        final NonNullList<ItemStack> items = NonNullList.create();

        void ensureCapacity() { while (items.size() < rows * 9) items.add(ItemStack.EMPTY); }
    }

    /** A vault open in a chest menu; each change is saved. */
    static final class VaultContainer extends SimpleContainer {
        private final MinecraftServer server;
        private final PlayerData data;
        private final VaultState vault;
        private boolean ready;

        VaultContainer(MinecraftServer server, PlayerData data, VaultState vault) {
            super(vault.rows * 9);
            this.server = server;
            this.data = data;
            this.vault = vault;
            for (int i = 0; i < getContainerSize(); i++) setItem(i, vault.items.get(i));
            ready = true;
        }

        @Override public void setChanged() {
            if (!ready) return;
            for (int i = 0; i < getContainerSize(); i++) vault.items.set(i, getItem(i));
            touch(data, vault);
            save(server, data);
        }
    }

    private static Path file(MinecraftServer server, UUID owner) { return server.getWorldPath(new LevelResource("lanromexvault")).resolve(owner + ".dat"); }

    static PlayerData data(MinecraftServer server, UUID owner, String name) {
        PlayerData d = DATA.computeIfAbsent(owner, u -> {
            PlayerData n = new PlayerData(u);
            try {
                if (!Files.exists(file(server, u))) return n;
                CompoundTag t = NbtIo.readCompressed(file(server, u), NbtAccounter.unlimitedHeap());
                n.bought = t.getInt("bought");
                n.revision = t.getLong("revision");
                CompoundTag vs = t.getCompound("vaults");
                for (String k : vs.getAllKeys()) {
                    CompoundTag vt = vs.getCompound(k);
                    VaultState v = n.vault(Integer.parseInt(k));
                    v.name = vt.getString("name");
                    v.iconItemId = vt.getString("icon");
                    v.rows = vt.getInt("rows");
                    v.ensureCapacity();
                    ContainerHelper.loadAllItems(vt, v.items, server.registryAccess());
                }
            } catch (Exception e) {
                throw new IllegalStateException("LanromexVault: cannot read " + file(server, u), e);
            }
            return n;
        });
        for (int n = 1; n <= Math.min(CONFIG.maxVaults, CONFIG.freeVaults + d.bought); n++) d.vault(n).ensureCapacity();
        return d;
    }

    static int accessibleVaults(ServerPlayer player, PlayerData data) { return Math.min(CONFIG.maxVaults, CONFIG.freeVaults + data.bought); }

    static int maxConfiguredVaults() { return CONFIG.maxVaults; }

    /** Price of the next vault, in Cash cents. */
    static long nextVaultPrice(PlayerData data) { return CONFIG.vaultPrice * 100; }

    static String sanitizeName(String name) {
        String s = name == null ? "" : name.replaceAll("[§&][0-9a-fk-or]", "").trim();
        return s.length() > 24 ? s.substring(0, 24) : s;
    }

    static void touch(PlayerData data, VaultState vault) { data.revision++; }

    static void save(MinecraftServer server, PlayerData data) {
        CompoundTag t = new CompoundTag(), vs = new CompoundTag();
        t.putInt("bought", data.bought);
        t.putLong("revision", data.revision);
        data.vaults.forEach((n, v) -> {
            CompoundTag vt = ContainerHelper.saveAllItems(new CompoundTag(), v.items, server.registryAccess());
            vt.putString("name", v.name);
            vt.putString("icon", v.iconItemId);
            vt.putInt("rows", v.rows);
            vs.put(String.valueOf(n), vt);
        });
        t.put("vaults", vs);
        try {
            Files.createDirectories(file(server, data.owner).getParent());
            NbtIo.writeCompressed(t, file(server, data.owner));
        } catch (Exception e) {
            throw new IllegalStateException("LanromexVault: cannot save " + data.owner, e);
        }
    }

    static void audit(String line) {
        try {
            Path log = FMLPaths.CONFIGDIR.get().resolve("lanromexvault/audit.log");
            Files.createDirectories(log.getParent());
            Files.writeString(log, line + System.lineSeparator(), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (Exception ignored) {}
    }

    /** Whole Cash of the player. */
    static long cashBalance(UUID player) { return DarkEconomyAPI.economy().map(e -> e.getCash(player) / 100).orElse(0L); }

    static String cashText(long cash) { return String.format(Locale.ROOT, "%,d", cash); }

    static boolean withdrawCash(UUID player, String name, long cash, String reason) {
        boolean ok = DarkEconomyAPI.economy().map(e -> e.withdrawCash(player, name, cash * 100).success()).orElse(false);
        audit("WITHDRAW PLAYER=" + player + " CASH=" + cash + " OK=" + ok + " REASON=" + reason);
        return ok;
    }

    /** Opens vault n of the player, if unlocked. */
    static int open(ServerPlayer p, int n) {
        PlayerData d = data(p.server, p.getUUID(), p.getGameProfile().getName());
        if (n > accessibleVaults(p, d)) {
            p.sendSystemMessage(Component.literal("§cVault " + n + " is locked."));
            return 0;
        }
        VaultState v = d.vault(n);
        PENDING_MAIN_MENUS.put(p.getUUID(), n);
        p.openMenu(new SimpleMenuProvider((id, inv, pl) -> new ChestMenu(TYPES[v.rows - 1], id, inv, new VaultContainer(p.server, d, v), v.rows),
                Component.literal(v.name.isBlank() ? "Vault " + n : v.name)));
        return 1;
    }

    /** The main menu: a slot per vault (click opens it) and the next locked one (click buys it with Cash). */
    static int menu(ServerPlayer p) {
        PlayerData d = data(p.server, p.getUUID(), p.getGameProfile().getName());
        int open = accessibleVaults(p, d);
        SimpleContainer icons = new SimpleContainer(9);
        for (int i = 0; i < open; i++)
            icons.setItem(i, new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(d.vault(i + 1).iconItemId))));
        if (open < CONFIG.maxVaults) icons.setItem(open, new ItemStack(Items.IRON_BARS));
        p.openMenu(new SimpleMenuProvider((id, inv, pl) -> new ChestMenu(MenuType.GENERIC_9x1, id, inv, icons, 1) {
            @Override public void clicked(int slot, int button, ClickType type, Player player) {
                if (slot >= 0 && slot < open) open(p, slot + 1);
                else if (slot == open && open < CONFIG.maxVaults) buy(p, d);
            }
        }, Component.literal("Vaults")));
        return 1;
    }

    private static void buy(ServerPlayer p, PlayerData d) {
        long price = nextVaultPrice(d) / 100;
        if (cashBalance(p.getUUID()) < price || !withdrawCash(p.getUUID(), p.getGameProfile().getName(), price, "vault " + (accessibleVaults(p, d) + 1))) {
            p.sendSystemMessage(Component.literal("§cNot enough Cash: the next vault costs " + cashText(price) + " Cash."));
            return;
        }
        d.bought++;
        touch(d, d.vault(accessibleVaults(p, d)));
        save(p.server, d);
        p.sendSystemMessage(Component.literal("§aVault " + accessibleVaults(p, d) + " unlocked."));
        menu(p);
    }
}
