// Stand-in for the NeoForge launcher: loads the mods of neoforge.mods.toml and runs the integrated server with one local player.
package host;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.IntSupplier;
import java.util.function.Supplier;
import java.util.stream.Stream;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerStatusPinger;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class Host {
    /** Other mods the code calls: stand-ins without a @Mod class of their own (those with one are loaded like the mods). */
    private static final String[] STAND_IN_MODS = {"minecraft", "neoforge", "geckolib"};
    public final Map<String, ModContainer> mods = new LinkedHashMap<>();
    public final Map<String, List<String>> registered = new LinkedHashMap<>();
    private final List<ModContainer> containers = new ArrayList<>();
    public final MinecraftServer server;
    private Screen lastScreen;
    private ServerPlayer local;
    /** Where this server listens on loopback ("127.0.0.1:port", port from -Dhost.port or free): status pings, ConnectScreen. */
    public final String address;

    private Host(Path gameDir) throws Exception {
        Files.createDirectories(gameDir);
        FMLPaths.loadAbsolutePaths(gameDir);
        Minecraft.getInstance().gameDirectory = gameDir.toFile();
        for (String id : STAND_IN_MODS) ModList.get().add(new ModContainer(id, null));
        List<Class<?>> classes = scan();
        List<String> ids = new ArrayList<>();
        for (Class<?> c : classes) if (c.isAnnotationPresent(Mod.class)) ids.add(c.getAnnotation(Mod.class).value());
        List<String> declared = declaredMods();
        ids.removeAll(declared);
        ids.addAll(declared);
        ids.removeAll(List.of(System.getProperty("host.without", "").split(","))); // mods left out of this start
        for (String id : ids) {
            IEventBus bus = BusBuilder.builder().build();
            ModContainer container = new ModContainer(id, bus);
            if (declared.contains(id)) mods.put(id, container);
            containers.add(container);
            ModList.get().add(container);
            for (Class<?> c : classes) {
                Mod mod = c.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(id)) construct(c, container);
            }
            for (Class<?> c : classes) {
                EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
                if (sub != null && sub.modid().equals(id) && List.of(sub.value()).contains(Dist.CLIENT)) subscribe(c, bus);
            }
        }
        NeoForge.EVENT_BUS.start();
        List<Registry<?>> registries = new ArrayList<>();
        BuiltInRegistries.REGISTRY.forEach(registries::add);
        registries.sort((a, b) -> rank(a) - rank(b));
        for (Registry<?> registry : registries) postAll(new net.neoforged.neoforge.registries.RegisterEvent(registry));
        postAll(new EntityAttributeCreationEvent());
        Minecraft mc = Minecraft.getInstance();
        postAll(RegisterPayloadHandlersEvent::new, "payload types", () -> NetworkRegistry.ids().size());
        for (ModContainer c : containers) c.loadConfigs();
        postAll(new FMLCommonSetupEvent());
        postAll(new FMLClientSetupEvent());
        postAll(() -> new RegisterKeyMappingsEvent(mc.options), "key mappings", () -> mc.options.keyMappings.length);
        postAll(RegisterGuiLayersEvent::new, "GUI layers", () -> mc.getGuiLayers().size());
        postAll(EntityRenderersEvent.RegisterRenderers::new, "entity renderers", () -> mc.getEntityRenderDispatcher().size());
        postAll(RegisterClientExtensionsEvent::new, "client extensions", RegisterClientExtensionsEvent.ITEMS::size);

        server = new MinecraftServer(gameDir);
        ServerLifecycleHooks.setCurrentServer(server);
        ResourceKey<Level> openworld = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("openworld"));
        // The levels are this fixed list, the vanilla three plus minecraft:openworld, and none of
        // them is loaded from the world's saved dimension data as a real server does.
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END, openworld)) server.addLevel(new ServerLevel(server, key));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        // Started is posted right after Starting, with no world loading or ticking between them.
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        System.out.println("[host] commands: " + String.join(" ", server.getCommands().getDispatcher().getRoot().getChildren().stream().map(n -> n.getName()).toList()));
        for (String id : mods.keySet()) System.out.println("[host] loaded " + id + ": " + summary(id));
        address = listen();
        ConnectScreen.connector = this::connect;
        System.out.println("[host] server at " + address);
    }

    /** Stand-in for the server's port: answers status pings (handshake, status, ping) with this server's players. */
    private String listen() throws IOException {
        ServerSocket port = new ServerSocket(Integer.getInteger("host.port", 0), 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            while (true) try (Socket s = port.accept()) {
                s.setSoTimeout(5000);
                DataInputStream in = new DataInputStream(s.getInputStream());
                for (int i = 0; i < 3; i++) {
                    byte[] packet = new byte[ServerStatusPinger.readVarInt(in)];
                    in.readFully(packet);
                    if (i == 1 && packet[0] == 0) {
                        // The status reply carries only a description and the player counts,
                        // without the version object a real server also sends.
                        byte[] json = ("{\"description\":{\"text\":\"A Minecraft Server\"},\"players\":{\"max\":" + server.getMaxPlayers()
                            + ",\"online\":" + server.getPlayerList().getPlayers().size() + "}}").getBytes(StandardCharsets.UTF_8);
                        ByteArrayOutputStream b = new ByteArrayOutputStream();
                        b.write(0);
                        ServerStatusPinger.writeVarInt(b, json.length);
                        b.write(json);
                        packet = b.toByteArray();
                    }
                    if (i == 0) continue; // the status is answered, the ping echoed back as the pong
                    ByteArrayOutputStream b = new ByteArrayOutputStream();
                    ServerStatusPinger.writeVarInt(b, packet.length);
                    b.write(packet);
                    s.getOutputStream().write(b.toByteArray());
                }
            } catch (Exception ignored) {
            }
        }, "host-port");
        t.setDaemon(true);
        t.start();
        return "127.0.0.1:" + port.getLocalPort();
    }

    /** ConnectScreen's hook: at the next client tick, this server's address logs the session's user in as the local player; others are refused. */
    private void connect(ServerAddress to, ServerData data) {
        Minecraft mc = Minecraft.getInstance();
        mc.execute(() -> {
            if (!(mc.screen instanceof ConnectScreen)) return; // cancelled meanwhile
            boolean here;
            try {
                // No packets are exchanged as in a real login: only a loopback host with this
                // server's port is accepted, and the player is added straight to the server
                // object.
                here = InetAddress.getByName(to.getHost()).isLoopbackAddress() && address.endsWith(":" + to.getPort());
            } catch (java.net.UnknownHostException e) {
                here = false;
            }
            if (!here) {
                mc.setScreen(new DisconnectedScreen(new TitleScreen(), Component.translatable("connect.failed"), Component.literal("Connection refused: " + to.getHost())));
                return;
            }
            if (mc.player != null) mc.disconnect(mc.screen);
            mc.setCurrentServer(data);
            local = null;
            login(mc.getUser().getName());
        });
    }

    /** Starts the mods and the integrated server with the game folder at {@code gameDir}. */
    public static Host start(Path gameDir) {
        try {
            return new Host(gameDir);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Logs a local player in (op level 4), on the server and on the client. */
    public ServerPlayer login(String name) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        // Every name that logs in is made an operator here, while a real server ops only the
        // players listed in its ops file.
        server.getPlayerList().op(profile);
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile);
        if (local == null) {
            local = player;
            Minecraft.getInstance().joinWorld(player);
        }
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    /** Runs a command as the player, like typing it in chat. */
    public void command(ServerPlayer player, String command) {
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
    }

    /** Ticks the server and the client {@code n} times. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer();
            Minecraft mc = Minecraft.getInstance();
            if (local != null && mc.player != null) mc.player.mirror(local);
            mc.tick();
            mc.renderFrame();
            if (mc.screen != lastScreen) {
                lastScreen = mc.screen;
                System.out.println("[screen] " + (lastScreen == null ? "closed" : lastScreen.getClass().getSimpleName()));
            }
        }
    }

    /** Everything the player was sent so far, as "kind: text". */
    public List<String> messages(ServerPlayer player) {
        return player.messages;
    }

    public void stop() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        server.stop();
    }

    /** Args: player name (default Dev), game folder (default run). Reads commands from standard input; "stop" exits. */
    public static void main(String[] args) throws Exception {
        String name = args.length > 0 ? args[0] : "Dev";
        ServerPlayer.onMessage = (p, line) -> System.out.println("[" + p.getGameProfile().getName() + "] " + line);
        LocalPlayer.onMessage = (p, line) -> System.out.println("[" + p.getGameProfile().getName() + "] " + line);
        Host host = start(Path.of(args.length > 1 ? args[1] : "run"));
        ServerPlayer player = host.login(name);
        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line.trim());
            } catch (Exception ignored) {
            }
            lines.add("stop");
        }, "stdin");
        reader.setDaemon(true);
        reader.start();
        while (true) {
            long next = System.currentTimeMillis() + 50;
            for (String line; (line = lines.poll()) != null; ) {
                if (line.equals("stop")) {
                    host.stop();
                    System.out.println("[host] stopped");
                    System.exit(0);
                }
                // typed in chat: the client's commands (e.g. /narrador) run there, the rest goes to the server
                var connection = Minecraft.getInstance().getConnection();
                if (!line.isEmpty() && connection != null) connection.sendCommand(line.startsWith("/") ? line.substring(1) : line);
                else if (!line.isEmpty()) host.command(player, line);
            }
            host.tick(1);
            if (!Minecraft.getInstance().isRunning()) lines.add("stop"); // the game was closed (e.g. the launcher's Sair)
            Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
        }
    }

    private String summary(String id) {
        List<String> parts = new ArrayList<>();
        BuiltInRegistries.REGISTRY.forEach(r -> {
            long n = r.keySet().stream().filter(k -> k.getNamespace().equals(id)).count();
            if (n > 0) parts.add(n + " " + r.key().location().getPath());
        });
        registered.getOrDefault(id, List.of()).forEach(parts::add);
        return String.join(", ", parts);
    }

    private static int rank(Registry<?> r) {
        String path = r.key().location().getPath();
        return switch (path) {
            case "block" -> 0;
            case "item" -> 2;
            case "creative_mode_tab" -> 3;
            default -> 1;
        };
    }

    /** Posts a registration event on each mod's bus and notes how many things each mod added. */
    private void postAll(Supplier<Event> event, String what, IntSupplier count) {
        for (ModContainer c : containers) {
            int before = count.getAsInt();
            c.getEventBus().post(event.get());
            int added = count.getAsInt() - before;
            if (added > 0) registered.computeIfAbsent(c.getModId(), k -> new ArrayList<>()).add(added + " " + what);
        }
    }

    private void postAll(Event event) {
        for (ModContainer c : containers) c.getEventBus().post(event);
    }

    private static void construct(Class<?> type, ModContainer container) throws Exception {
        Constructor<?> ctor = type.getConstructors()[0];
        Object[] args = new Object[ctor.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            Class<?> p = ctor.getParameterTypes()[i];
            // Parameters of any other type get null here, where FML refuses to construct a mod
            // class with an unsupported constructor parameter.
            args[i] = p == IEventBus.class ? container.getEventBus() : p == ModContainer.class ? container : p == Dist.class ? Dist.CLIENT : null;
        }
        ctor.newInstance(args);
    }

    @SuppressWarnings("unchecked")
    private static void subscribe(Class<?> type, IEventBus modBus) {
        for (Method m : type.getDeclaredMethods()) {
            SubscribeEvent s = m.getAnnotation(SubscribeEvent.class);
            if (s == null || !Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 1) continue;
            Class<Event> event = (Class<Event>) m.getParameterTypes()[0];
            IEventBus bus = IModBusEvent.class.isAssignableFrom(event) ? modBus : NeoForge.EVENT_BUS;
            m.setAccessible(true);
            bus.addListener(s.priority(), s.receiveCanceled(), event, e -> {
                try {
                    m.invoke(null, e);
                } catch (ReflectiveOperationException ex) {
                    throw new RuntimeException(ex.getCause() != null ? ex.getCause() : ex);
                }
            });
        }
    }

    private static List<String> declaredMods() throws Exception {
        URL toml = Host.class.getResource("/META-INF/neoforge.mods.toml");
        try (var reader = new InputStreamReader(toml.openStream(), StandardCharsets.UTF_8)) {
            Config config = new TomlParser().parse(reader);
            List<Config> mods = config.get("mods");
            return mods.stream().map(m -> (String) m.get("modId")).toList();
        }
    }

    /** Every class under the classpath root that holds neoforge.mods.toml (loaded, not initialised). */
    private static List<Class<?>> scan() throws Exception {
        Path root = Path.of(Host.class.getResource("/META-INF/neoforge.mods.toml").toURI()).getParent().getParent();
        List<Class<?>> found = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                String rel = root.relativize(f).toString().replace('\\', '/');
                if (!rel.endsWith(".class")) continue;
                try {
                    found.add(Class.forName(rel.substring(0, rel.length() - 6).replace('/', '.'), false, Host.class.getClassLoader()));
                } catch (Throwable ignored) {
                }
            }
        }
        return found;
    }
}
