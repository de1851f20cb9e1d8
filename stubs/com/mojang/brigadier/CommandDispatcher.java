// Stand-in for Mojang Brigadier's CommandDispatcher: a command tree that parses and runs one typed line.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final LiteralCommandNode<S> root = new LiteralCommandNode<>("", null, s -> true);

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /// Walks the tree one argument at a time: a literal that matches the next word wins, else the
    /// first argument node that parses it; the node reached at the end must have a command.
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            int start = reader.getCursor();
            CommandSyntaxException failure = null;
            CommandNode<S> next = null;
            // Unlike Brigadier, which parses every usable candidate through the rest of the line
            // and keeps the best result, this stub commits to the first child that parses the
            // current word and never backtracks; redirects and forks are not supported.
            for (CommandNode<S> child : candidates(node, reader)) {
                if (!child.canUse(source)) continue;
                reader.setCursor(start);
                try {
                    Object value = child.parse(reader);
                    if (reader.canRead() && reader.peek() != ' ')
                        throw reader.error("Expected whitespace to end one argument, but found trailing data");
                    if (!(child instanceof LiteralCommandNode)) arguments.put(child.getName(), value);
                    next = child;
                    break;
                } catch (CommandSyntaxException e) {
                    failure = e;
                }
            }
            if (next == null) {
                reader.setCursor(start);
                throw failure != null ? failure : reader.error(node == root ? "Unknown command" : "Incorrect argument for command");
            }
            node = next;
            if (reader.canRead()) reader.skip();
        }
        if (node == root || node.getCommand() == null) throw reader.error("Unknown or incomplete command");
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    private List<CommandNode<S>> candidates(CommandNode<S> node, StringReader reader) {
        String word = reader.getRemaining().split(" ", 2)[0];
        CommandNode<S> literal = node.getChildren().stream()
                .filter(c -> c instanceof LiteralCommandNode && c.getName().equals(word)).findFirst().orElse(null);
        return literal != null ? List.of(literal)
                : node.getChildren().stream().filter(c -> !(c instanceof LiteralCommandNode)).toList();
    }
}
