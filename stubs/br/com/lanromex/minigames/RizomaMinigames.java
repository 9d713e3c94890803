// Stand-in for the server's minigames mod (rizomaminigames): only its /classe command, which keeps each player's chosen class.
package br.com.lanromex.minigames;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@Mod("rizomaminigames")
public final class RizomaMinigames {
    /** The class each player chose (it applies when the player respawns). */
    public static final Map<UUID, String> CLASSES = new ConcurrentHashMap<>();

    public RizomaMinigames() {
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent e) -> e.getDispatcher().register(Commands.literal("classe")
                .then(Commands.argument("id", StringArgumentType.word()).executes(c -> {
                    ServerPlayer p = c.getSource().getPlayerOrException();
                    String id = StringArgumentType.getString(c, "id");
                    CLASSES.put(p.getUUID(), id);
                    c.getSource().sendSuccess(() -> Component.literal("Classe " + id + ": vale quando você renascer."), false);
                    return 1;
                }))));
    }
}
