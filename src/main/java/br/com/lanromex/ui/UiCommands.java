/*
 * Registers the `rizomaui abrir <menu>` command on the NeoForge event bus and opens the named menu
 * for the player running it, with menu ids offered as suggestions.
 */
package br.com.lanromex.ui;

import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** `/rizomaui abrir &lt;menu&gt;`: opens a menu by id for the executing player. */
@EventBusSubscriber(modid = "rizomaui")
public final class UiCommands {

    private UiCommands() {}

    @SubscribeEvent
    public static void onRegister(RegisterCommandsEvent event) {
        // `word()` accepts a single unquoted token, and suggestions list `MenuService.ids()`. The
        // name typed is passed to `open` unchanged, so an id that isn't suggested still reaches
        // `open`.
        event.getDispatcher().register(Commands.literal("rizomaui")
                .then(Commands.literal("abrir")
                        .then(Commands.argument("menu", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.suggest(MenuService.ids(), b))
                                .executes(c -> {
                                    // Throws a command error when the source isn't a player, such
                                    // as the console.
                                    ServerPlayer player = c.getSource().getPlayerOrException();
                                    MenuService.open(player, StringArgumentType.getString(c, "menu"));
                                    return 1;
                                }))));
    }
}
