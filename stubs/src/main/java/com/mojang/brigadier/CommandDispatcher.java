// Stand-in for Brigadier's CommandDispatcher: registers command trees, runs input and completes it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public CommandDispatcher() {
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Failure failure = new Failure();
        Match<S> match = parse(root, new StringReader(input), source, new HashMap<>(), failure);
        if (match == null) {
            // Real Brigadier throws its built-in unknown-command or unknown-argument exception
            // here; this stub throws the error recorded at the farthest cursor, or a plain
            // CommandSyntaxException with its own message.
            throw failure.error != null ? failure.error : new CommandSyntaxException("Unknown or incomplete command");
        }
        return match.node.getCommand().run(new CommandContext<>(source, input, match.arguments));
    }

    /** Depth-first search for the first branch that consumes all input and ends on a node with a command. */
    private Match<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments,
                           Failure failure) {
        // Real Brigadier parses every usable child and ranks the resulting candidates; this stub
        // commits to the first success in child order and never follows redirects.
        int start = reader.getCursor();
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            reader.setCursor(start);
            Map<String, Object> childArguments = new HashMap<>(arguments);
            try {
                if (!child.parse(reader, childArguments)) {
                    continue;
                }
                if (reader.canRead() && reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data");
                }
            } catch (CommandSyntaxException e) {
                failure.record(e, reader.getCursor());
                continue;
            }
            if (!reader.canRead()) {
                if (child.getCommand() != null) {
                    return new Match<>(child, childArguments);
                }
            } else if (reader.canRead(2)) {
                reader.skip();
                Match<S> match = parse(child, reader, source, childArguments, failure);
                if (match != null) {
                    return match;
                }
            }
        }
        reader.setCursor(start);
        return null;
    }

    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        collectSuggestions(root, new StringReader(input), source, new HashMap<>(), futures);
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture<?>[0])).thenApply(ignored -> {
            List<String> texts = new ArrayList<>();
            for (CompletableFuture<Suggestions> future : futures) {
                texts.addAll(future.join().getList());
            }
            return new Suggestions(texts);
        });
    }

    /**
     * Follows every child whose text ends at a space into the next word; children that are still being typed
     * (text runs to the end of input, or could not be parsed and contain no space) are asked for suggestions.
     */
    private void collectSuggestions(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments,
                                    List<CompletableFuture<Suggestions>> futures) {
        String input = reader.getString();
        int start = reader.getCursor();
        boolean lastWord = input.indexOf(' ', start) < 0;
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            reader.setCursor(start);
            Map<String, Object> childArguments = new HashMap<>(arguments);
            boolean parsed;
            try {
                parsed = child.parse(reader, childArguments);
            } catch (CommandSyntaxException e) {
                parsed = false;
            }
            if (parsed && reader.canRead() && reader.peek() == ' ') {
                reader.skip();
                collectSuggestions(child, reader, source, childArguments, futures);
            } else if ((parsed && !reader.canRead()) || lastWord) {
                CommandContext<S> context = new CommandContext<>(source, input, arguments);
                try {
                    futures.add(child.listSuggestions(context, new SuggestionsBuilder(input, start))
                            .exceptionally(error -> Suggestions.empty()));
                } catch (CommandSyntaxException e) {
                    // a failing provider simply contributes nothing
                }
            }
        }
        reader.setCursor(start);
    }

    private static final class Match<S> {
        final CommandNode<S> node;
        final Map<String, Object> arguments;

        Match(CommandNode<S> node, Map<String, Object> arguments) {
            this.node = node;
            this.arguments = arguments;
        }
    }

    private static final class Failure {
        CommandSyntaxException error;
        int position = -1;

        void record(CommandSyntaxException e, int at) {
            if (at > position) {
                error = e;
                position = at;
            }
        }
    }
}
