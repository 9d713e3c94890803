// Stand-in for the LanromexRules mod's ExtractionRules: extractions on the points of config/rizomarules-extraction.json, parachute flights.
package br.com.lanromex.rules;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * A player standing within {@code radius} (15) blocks of an enabled open-world point starts an extraction; leaving ends it; after
 * {@code seconds} (180) the player is extracted to the overworld spawn. An opened parachute slows the fall until the ground.
 */
@Mod("rizomarules")
public class ExtractionRules {
    static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "rizomarules");
    static final DeferredHolder<Item, Item> PARACHUTE = ITEMS.register("parachute", () -> new Item(new Item.Properties().stacksTo(1)));
    static final Map<UUID, Session> SESSIONS = new ConcurrentHashMap<>();
    /** Players falling under an opened parachute. */
    static final Map<UUID, ItemStack> FLIGHTS = new ConcurrentHashMap<>();

    static final class Session {
        final String point;
        long started;

        Session(String point, long started) {
            this.point = point;
            this.started = started;
        }
    }

    public ExtractionRules(IEventBus modBus) {
        ITEMS.register(modBus);
        NeoForge.EVENT_BUS.register(new ExplorationSystem());
        NeoForge.EVENT_BUS.addListener(ExtractionRules::tick);
    }

    /** The parachute the player carries; one is given when missing. */
    static ItemStack ensureParachute(ServerPlayer p) {
        for (int pass = 0; pass < 2; pass++) {
            for (ItemStack s : p.getInventory().items) if (s.is(PARACHUTE.get())) return s;
            if (pass == 0 && !p.getInventory().add(new ItemStack(PARACHUTE.get()))) break;
        }
        return ItemStack.EMPTY;
    }

    /** Opens the parachute: the player falls slowly until the ground. */
    static void open(ServerPlayer p, ItemStack parachute) {
        CustomData.update(DataComponents.CUSTOM_DATA, parachute, t -> t.putBoolean("open", true));
        if (!p.hasEffect(MobEffects.SLOW_FALLING)) p.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 400, 0));
        FLIGHTS.put(p.getUUID(), parachute);
    }

    static void close(ItemStack parachute) {
        CustomData.update(DataComponents.CUSTOM_DATA, parachute, t -> t.putBoolean("open", false));
    }

    private static void tick(ServerTickEvent.Post e) {
        FLIGHTS.forEach((id, parachute) -> {
            ServerPlayer p = e.getServer().getPlayerList().getPlayer(id);
            if (p == null || !p.isAlive() || p.onGround() || p.isInWater()) {
                FLIGHTS.remove(id);
                close(parachute);
                if (p != null) p.removeEffect(MobEffects.SLOW_FALLING);
            } else if (!p.hasEffect(MobEffects.SLOW_FALLING)) p.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 400, 0));
        });
        if (e.getServer().getTickCount() % 20 == 0) extractions(e.getServer());
    }

    private static void extractions(net.minecraft.server.MinecraftServer server) {
        JsonObject cfg;
        try {
            cfg = JsonParser.parseString(Files.readString(FMLPaths.CONFIGDIR.get().resolve("rizomarules-extraction.json"))).getAsJsonObject();
        } catch (Exception ex) {
            return;
        }
        int radius = cfg.has("radius") ? cfg.get("radius").getAsInt() : 15;
        long seconds = cfg.has("seconds") ? cfg.get("seconds").getAsLong() : 180;
        long now = System.currentTimeMillis();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            String here = null;
            if (p.isAlive() && !p.isSpectator() && cfg.has("points"))
                for (JsonElement el : cfg.getAsJsonArray("points")) {
                    JsonObject pt = el.getAsJsonObject();
                    if (pt.has("enabled") && !pt.get("enabled").getAsBoolean()) continue;
                    if (!pt.has("dimension") || !p.level().dimension().location().toString().equals(pt.get("dimension").getAsString())) continue;
                    double dx = p.getX() - pt.get("x").getAsInt() - 0.5, dz = p.getZ() - pt.get("z").getAsInt() - 0.5;
                    if (dx * dx + dz * dz <= radius * radius) here = pt.get("id").getAsString();
                }
            Session s = SESSIONS.get(p.getUUID());
            if (s != null && !s.point.equals(here)) {
                SESSIONS.remove(p.getUUID());
                p.displayClientMessage(Component.literal("§cExtração cancelada."), true);
                s = null;
            }
            if (here == null) continue;
            if (s == null) {
                SESSIONS.put(p.getUUID(), new Session(here, now));
                p.displayClientMessage(Component.literal("§eExtração iniciada: fique no ponto por " + seconds + " s."), true);
            } else if (now - s.started >= seconds * 1000) {
                SESSIONS.remove(p.getUUID());
                ServerLevel home = server.overworld();
                p.teleportTo(home, home.getSharedSpawnPos().getX() + 0.5, home.getSharedSpawnPos().getY(), home.getSharedSpawnPos().getZ() + 0.5, 0, 0);
                p.displayClientMessage(Component.literal("§aExtraído!"), false);
            }
        }
    }
}
