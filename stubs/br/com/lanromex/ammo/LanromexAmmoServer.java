// Stand-in for the LanromexAmmo mod (rizomaammo): each player's light/heavy/special ammo, capped by rank limits, and /rizomaammo add.
package br.com.lanromex.ammo;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@Mod("rizomaammo")
public class LanromexAmmoServer {
    static final Map<UUID, PlayerAmmo> PLAYER_DATA = new ConcurrentHashMap<>();

    static final class PlayerAmmo {
        int light, heavy, special;
        /** Rank name the limits come from ("" = the lowest). */
        String rank = "";
    }

    record Limits(int light, int heavy, int special) {}

    public LanromexAmmoServer(IEventBus modBus) {
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent e) -> e.getDispatcher().register(Commands.literal("rizomaammo")
                .requires(s -> s.hasPermission(2))
                .then(Commands.literal("add").then(Commands.argument("player", StringArgumentType.word())
                        .then(Commands.argument("type", StringArgumentType.word()).then(Commands.argument("amount", IntegerArgumentType.integer(1, 1_000_000))
                                .executes(c -> {
                                    ServerPlayer p = c.getSource().getServer().getPlayerList().getPlayerByName(StringArgumentType.getString(c, "player"));
                                    return p == null ? 0 : add(p, StringArgumentType.getString(c, "type"), IntegerArgumentType.getInteger(c, "amount"));
                                })))))));
    }

    static PlayerAmmo getAmmo(ServerPlayer player) { return PLAYER_DATA.computeIfAbsent(player.getUUID(), k -> new PlayerAmmo()); }

    /** The data changed: the stand-in keeps it in memory only, so there is nothing to write. */
    static void markDirty(ServerPlayer player) {}

    /** Caps of a rank (the real mod reads them from its config; the stand-in has one table for every rank). */
    static Limits limits(String rank) { return new Limits(300, 150, 30); }

    /** Adds ammo of one type up to the rank's cap; returns how much was added (0 for an unknown type). */
    static int add(ServerPlayer player, String type, int amount) {
        PlayerAmmo a = getAmmo(player);
        Limits l = limits(a.rank);
        int before;
        switch (type) {
            case "light" -> { before = a.light; a.light = Math.min(l.light(), a.light + amount); return a.light - before; }
            case "heavy" -> { before = a.heavy; a.heavy = Math.min(l.heavy(), a.heavy + amount); return a.heavy - before; }
            case "special" -> { before = a.special; a.special = Math.min(l.special(), a.special + amount); return a.special - before; }
            default -> { return 0; }
        }
    }
}
