// Stand-in for Minecraft's SharedSuggestionProvider (1.20.1, SRG names): the static suggest helpers.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

public interface SharedSuggestionProvider {
    /// Offers the texts that start with what has been typed (ignoring case).
    static CompletableFuture<Suggestions> m_82981_(Stream<String> options, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        options.filter(o -> o.toLowerCase(Locale.ROOT).startsWith(typed)).forEach(builder::suggest);
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> m_82970_(Iterable<String> options, SuggestionsBuilder builder) {
        Stream.Builder<String> all = Stream.builder();
        options.forEach(all);
        return m_82981_(all.build(), builder);
    }
}
