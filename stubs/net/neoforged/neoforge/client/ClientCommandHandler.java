// Stand-in for NeoForge's ClientCommandHandler: the client-side command dispatcher (RegisterClientCommandsEvent) and
// running typed commands through it before they go to the server.
package net.neoforged.neoforge.client;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.common.NeoForge;

public class ClientCommandHandler {
    private static CommandDispatcher<CommandSourceStack> commands;

    /** Builds the dispatcher afresh and lets the mods register their client commands (done when the client logs in). */
    public static CommandDispatcher<CommandSourceStack> init() {
        commands = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(commands));
        return commands;
    }

    /** Runs the command when its first word is a client command; false lets it go to the server. */
    public static boolean runCommand(String command) {
        String first = command.split(" ", 2)[0];
        if (commands == null || commands.getRoot().getChild(first) == null) return false;
        CommandSourceStack source = getSource();
        // Only syntax errors are caught here, so any other exception from the command propagates;
        // NeoForge's handler reports those in chat too.
        try {
            commands.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
        return true;
    }

    /** A source for the local player whose messages go to the client's chat. */
    public static CommandSourceStack getSource() {
        Minecraft mc = Minecraft.getInstance();
        CommandSource chat = new CommandSource() {
            @Override public void sendSystemMessage(Component message) {
                if (mc.player != null) mc.player.displayClientMessage(message, false);
                else mc.gui.getChat().addMessage(message);
            }
            @Override public boolean acceptsSuccess() { return true; }
            @Override public boolean acceptsFailure() { return true; }
            @Override public boolean shouldInformAdmins() { return false; }
        };
        var p = mc.player;
        return new CommandSourceStack(chat, p == null ? Vec3.ZERO : p.position(), null, 0,
                p == null ? "" : p.getScoreboardName(), p == null ? Component.empty() : p.getDisplayName(), null, p);
    }
}
