// Stand-in for LuckPerms (NeoForge): groups and users with (temporary) nodes in config/luckperms/luckperms.json, the `lp` command and the API.
package me.lucko.luckperms.neoforge;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.cacheddata.CachedDataManager;
import net.luckperms.api.cacheddata.CachedMetaData;
import net.luckperms.api.cacheddata.CachedPermissionData;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.node.Node;
import net.luckperms.api.util.Tristate;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

@Mod("luckperms")
public class LPNeoForgeBootstrap {
    static final class StoredNode { String key; boolean value = true; long expiry; } // expiry: epoch ms, 0 = permanent
    static final class StoredUser { String name; List<StoredNode> nodes = new ArrayList<>(); }
    static final class Data { Map<String, List<StoredNode>> groups = new LinkedHashMap<>(); Map<UUID, StoredUser> users = new LinkedHashMap<>(); }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Pattern DURATION = Pattern.compile("(\\d+)(mo|[ywdhms])");
    private static final Set<UUID> ONLINE = ConcurrentHashMap.newKeySet();
    private static Data data = new Data();

    public LPNeoForgeBootstrap() {
        load();
        try {
            Method register = LuckPermsProvider.class.getDeclaredMethod("register", LuckPerms.class);
            register.setAccessible(true);
            register.invoke(null, proxy(LuckPerms.class, (m, a) -> m.equals("getUserManager") ? users() : null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Only operators at permission level 4 may run lp here, whereas LuckPerms checks its own
        // permission nodes instead.
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent e) -> e.getDispatcher().register(Commands.literal("lp").requires(s -> s.hasPermission(4))
                .then(Commands.argument("args", StringArgumentType.greedyString()).executes(c -> run(c.getSource(), StringArgumentType.getString(c, "args").trim().split("\\s+"))))));
        NeoForge.EVENT_BUS.addListener(net.neoforged.bus.api.EventPriority.HIGHEST, (PlayerEvent.PlayerLoggedInEvent e) -> {
            synchronized (LPNeoForgeBootstrap.class) { user(e.getEntity().getUUID(), true).name = e.getEntity().getGameProfile().getName(); save(); }
            ONLINE.add(e.getEntity().getUUID());
        });
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent e) -> ONLINE.remove(e.getEntity().getUUID()));
    }

    /**
     * All data lives in this one JSON file, rewritten after every change; LuckPerms keeps it in an
     * H2 database by default.
     */
    private static Path file() { return FMLPaths.CONFIGDIR.get().resolve("luckperms/luckperms.json"); }

    private static synchronized void load() {
        try {
            if (Files.isRegularFile(file())) data = GSON.fromJson(Files.readString(file(), StandardCharsets.UTF_8), Data.class);
        } catch (Exception e) {
            throw new IllegalStateException("LuckPerms: cannot read " + file(), e);
        }
        data.groups.putIfAbsent("default", new ArrayList<>());
    }

    private static synchronized void save() {
        try {
            Files.createDirectories(file().getParent());
            Files.writeString(file(), GSON.toJson(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException("LuckPerms: cannot write " + file(), e);
        }
    }

    // ---- the `lp` command (the subcommands the server runs)

    private static CommandSyntaxException fail(String msg) { return new SimpleCommandExceptionType(Component.literal("[LP] " + msg)).create(); }

    private static synchronized int run(CommandSourceStack src, String[] a) throws CommandSyntaxException {
        String msg;
        if (a.length == 2 && a[0].equalsIgnoreCase("creategroup")) {
            String g = a[1].toLowerCase();
            if (g.length() > 36) throw fail("'" + g + "' is not a valid group name.");
            if (data.groups.containsKey(g)) throw fail(g + " already exists!");
            data.groups.put(g, new ArrayList<>());
            msg = g + " was successfully created.";
        } else if (a.length >= 5 && a[0].equalsIgnoreCase("group") && a[2].equalsIgnoreCase("permission") && a[3].equalsIgnoreCase("set")) {
            List<StoredNode> nodes = group(a[1]);
            boolean value = a.length < 6 || Boolean.parseBoolean(a[5]);
            if (nodes.stream().anyMatch(n -> n.key.equals(a[4]) && n.expiry == 0 && n.value == value)) throw fail(a[1] + " already has " + a[4] + " set.");
            nodes.removeIf(n -> n.key.equals(a[4]) && n.expiry == 0);
            nodes.add(node(a[4], value, 0));
            msg = "Set " + a[4] + " to " + value + " for " + a[1] + ".";
        } else if (a.length >= 5 && a[0].equalsIgnoreCase("user") && a[2].equalsIgnoreCase("parent")) {
            StoredUser u = byName(a[1]);
            String g = a[4].toLowerCase(), key = "group." + g;
            long now = System.currentTimeMillis();
            u.nodes.removeIf(n -> n.expiry != 0 && n.expiry <= now);
            StoredNode temp = u.nodes.stream().filter(n -> n.key.equals(key) && n.expiry != 0).findFirst().orElse(null);
            if (a[3].equalsIgnoreCase("addtemp") && a.length >= 6) {
                group(g);
                long d = duration(a[5]);
                String mod = a.length > 6 ? a[6].toLowerCase() : "deny";
                if (temp == null) u.nodes.add(node(key, true, now + d));
                else if (mod.equals("accumulate")) temp.expiry += d;
                else if (mod.equals("replace")) temp.expiry = Math.max(temp.expiry, now + d);
                else throw fail(u.name + " already temporarily inherits " + g + ".");
                msg = u.name + " now inherits permissions from " + g + " for " + a[5] + ".";
            } else if (a[3].equalsIgnoreCase("removetemp")) {
                if (temp == null) throw fail(u.name + " does not temporarily inherit " + g + ".");
                u.nodes.remove(temp);
                msg = u.name + " no longer temporarily inherits permissions from " + g + ".";
            } else throw fail("Command not recognised.");
        } else throw fail("Command not recognised.");
        save();
        String out = "[LP] " + msg;
        src.sendSuccess(() -> Component.literal(out), false);
        return 1;
    }

    private static List<StoredNode> group(String name) throws CommandSyntaxException {
        List<StoredNode> g = data.groups.get(name.toLowerCase());
        if (g == null) throw fail("A group named '" + name + "' could not be found.");
        return g;
    }

    private static StoredUser byName(String nick) throws CommandSyntaxException {
        for (StoredUser u : data.users.values()) if (nick.equalsIgnoreCase(u.name)) return u;
        throw fail("A user for '" + nick + "' could not be found.");
    }

    private static long duration(String s) throws CommandSyntaxException {
        Matcher m = DURATION.matcher(s.toLowerCase());
        long ms = 0;
        int end = 0;
        while (m.find() && m.start() == end) {
            end = m.end();
            long n = Long.parseLong(m.group(1));
            ms += n * switch (m.group(2)) { case "y" -> 31_536_000_000L; case "mo" -> 2_592_000_000L; case "w" -> 604_800_000L;
                case "d" -> 86_400_000L; case "h" -> 3_600_000L; case "m" -> 60_000L; default -> 1000L; };
        }
        if (end == 0 || end != s.length() || ms <= 0) throw fail("Invalid duration: " + s);
        return ms;
    }

    private static StoredNode node(String key, boolean value, long expiry) {
        StoredNode n = new StoredNode();
        n.key = key;
        n.value = value;
        n.expiry = expiry;
        return n;
    }

    private static synchronized StoredUser user(UUID id, boolean create) {
        StoredUser u = data.users.get(id);
        if (u == null && create) {
            data.users.put(id, u = new StoredUser());
            u.nodes.add(node("group.default", true, 0));
        }
        return u;
    }

    /** The holder's active nodes, then (breadth first) those of the groups it inherits. */
    private static synchronized List<StoredNode> resolved(StoredUser u) {
        long now = System.currentTimeMillis();
        List<StoredNode> out = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        List<List<StoredNode>> queue = new ArrayList<>(List.of(u.nodes));
        for (int i = 0; i < queue.size(); i++) {
            for (StoredNode n : queue.get(i)) {
                if (n.expiry != 0 && n.expiry <= now) continue;
                out.add(n);
                String g = n.key.startsWith("group.") ? n.key.substring(6) : null;
                if (g != null && n.value && !seen.contains(g) && data.groups.containsKey(g)) {
                    seen.add(g);
                    queue.add(data.groups.get(g));
                }
            }
        }
        return out;
    }

    // ---- the API (only what the server calls), as proxies of the real net.luckperms:api interfaces

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, BiFunction<String, Object[], Object> answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, m, a) -> switch (m.getName()) {
            case "equals" -> self == a[0];
            case "hashCode" -> System.identityHashCode(self);
            case "toString" -> type.getSimpleName();
            default -> {
                Object r = answer.apply(m.getName(), a == null ? new Object[0] : a);
                if (r == null) throw new UnsupportedOperationException("LuckPerms stand-in: " + m);
                yield r == NONE ? null : r;
            }
        });
    }

    private static final Object NONE = new Object();

    private static UserManager users() {
        return proxy(UserManager.class, (m, a) -> switch (m) {
            case "getUser" -> {
                UUID id = a[0] instanceof UUID u ? u : null;
                if (id == null) for (var e : data.users.entrySet()) if (a[0].toString().equalsIgnoreCase(e.getValue().name)) id = e.getKey();
                // Only online players are returned; in LuckPerms a user loaded through loadUser
                // can also be got until it is unloaded.
                yield id != null && ONLINE.contains(id) ? api(id) : NONE;
            }
            case "loadUser" -> CompletableFuture.completedFuture(api((UUID) a[0]));
            default -> null;
        });
    }

    private static User api(UUID id) {
        StoredUser u = user(id, true);
        // Only an exact key match counts here; LuckPerms by default also applies wildcard nodes
        // such as a.b.*.
        CachedPermissionData perms = proxy(CachedPermissionData.class, (m, a) -> !m.equals("checkPermission") ? null
                : resolved(u).stream().filter(n -> n.key.equalsIgnoreCase((String) a[0])).findFirst().map(n -> Tristate.of(n.value)).orElse(Tristate.UNDEFINED));
        CachedMetaData meta = proxy(CachedMetaData.class, (m, a) -> !m.equals("getPrefix") ? null : resolved(u).stream()
                .filter(n -> n.value && n.key.startsWith("prefix.") && n.key.indexOf('.', 7) > 0)
                .max((x, y) -> Integer.compare(Integer.parseInt(x.key.split("\\.")[1]), Integer.parseInt(y.key.split("\\.")[1])))
                .<Object>map(n -> n.key.substring(n.key.indexOf('.', 7) + 1)).orElse(NONE));
        CachedDataManager cached = proxy(CachedDataManager.class, (m, a) -> m.equals("getPermissionData") ? perms : m.equals("getMetaData") ? meta : null);
        return proxy(User.class, (m, a) -> switch (m) {
            case "getUniqueId" -> id;
            case "getUsername" -> u.name == null ? NONE : u.name;
            case "getCachedData" -> cached;
            case "getNodes" -> resolved(u).stream().filter(u.nodes::contains).map(LPNeoForgeBootstrap::api).toList();
            // Here the last active parent node in list order wins; LuckPerms by default picks the
            // parent group with the highest weight.
            case "getPrimaryGroup" -> {
                String best = "default";
                for (StoredNode n : resolved(u)) if (u.nodes.contains(n) && n.value && n.key.startsWith("group.")) best = n.key.substring(6);
                yield best;
            }
            default -> null;
        });
    }

    private static Node api(StoredNode n) {
        return proxy(Node.class, (m, a) -> switch (m) {
            case "getKey" -> n.key;
            case "getValue" -> n.value;
            case "hasExpiry" -> n.expiry != 0;
            case "getExpiry" -> n.expiry == 0 ? NONE : Instant.ofEpochMilli(n.expiry);
            case "hasExpired" -> n.expiry != 0 && n.expiry <= System.currentTimeMillis();
            default -> null;
        });
    }
}
