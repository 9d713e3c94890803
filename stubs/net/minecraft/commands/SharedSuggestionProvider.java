// Stand-in for Minecraft's SharedSuggestionProvider: what a command source can suggest, and the prefix filter helpers.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public interface SharedSuggestionProvider {
    Collection<String> getOnlinePlayerNames();

    static CompletableFuture<Suggestions> suggest(Iterable<String> strings, SuggestionsBuilder builder) {
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String s : strings) if (matchesSubStr(remaining, s.toLowerCase(Locale.ROOT))) builder.suggest(s);
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> suggest(String[] strings, SuggestionsBuilder builder) {
        return suggest(Arrays.asList(strings), builder);
    }

    /** True when the candidate starts with the input, or one of its '_'-separated words does. */
    static boolean matchesSubStr(String input, String candidate) {
        for (int i = 0; i >= 0; i = candidate.indexOf('_', i) < 0 ? -1 : candidate.indexOf('_', i) + 1)
            if (candidate.startsWith(input, i)) return true;
        return false;
    }
}
