// Stand-in for Minecraft's EntityArgument (player form): a player name/UUID or @s, @p, @r, resolved when read.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * The argument parses to its raw text, not to an entity selector as in the game, and getPlayer
 * resolves that text each time it is read.
 */
public class EntityArgument implements ArgumentType<String> {
    public static final SimpleCommandExceptionType NO_PLAYERS_FOUND = new SimpleCommandExceptionType(Component.literal("No player was found"));
    public static final SimpleCommandExceptionType ERROR_UNKNOWN_SELECTOR = new SimpleCommandExceptionType(Component.literal("Unknown selector type"));

    private EntityArgument() {}

    public static EntityArgument player() { return new EntityArgument(); }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String selector = context.getArgument(name, String.class);
        CommandSourceStack source = context.getSource();
        List<ServerPlayer> players = source.getServer().getPlayerList().getPlayers();
        ServerPlayer found = switch (selector) {
            case "@s" -> source.getPlayer();
            case "@p" -> players.stream().filter(p -> p.level() == source.getLevel())
                .min(Comparator.comparingDouble(p -> p.position().distanceToSqr(source.getPosition()))).orElse(null);
            case "@r" -> players.isEmpty() ? null : players.get(java.util.concurrent.ThreadLocalRandom.current().nextInt(players.size()));
            default -> {
                ServerPlayer byName = source.getServer().getPlayerList().getPlayerByName(selector);
                if (byName == null && selector.length() == 36) {
                    try { byName = source.getServer().getPlayerList().getPlayer(UUID.fromString(selector)); } catch (IllegalArgumentException ignored) {}
                }
                yield byName;
            }
        };
        if (found == null) throw NO_PLAYERS_FOUND.create();
        return found;
    }

    @Override public String parse(StringReader reader) throws CommandSyntaxException {
        if (reader.canRead() && reader.peek() == '@') {
            int start = reader.getCursor();
            reader.skip();
            char c = reader.canRead() ? reader.read() : ' ';
            if (c != 's' && c != 'p' && c != 'r') {
                reader.setCursor(start);
                throw ERROR_UNKNOWN_SELECTOR.createWithContext(reader);
            }
            return "@" + c;
        }
        return reader.readUnquotedString();
    }

    @Override public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        if (context.getSource() instanceof SharedSuggestionProvider s) return SharedSuggestionProvider.suggest(s.getOnlinePlayerNames(), builder);
        return Suggestions.empty();
    }
}
