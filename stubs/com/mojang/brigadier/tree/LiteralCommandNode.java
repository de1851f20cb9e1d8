// Stand-in for Mojang Brigadier's LiteralCommandNode.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(literal, command, requirement);
    }

    @Override public Object parse(StringReader reader) throws CommandSyntaxException {
        // This is only a prefix test, whereas Brigadier also needs a space or the end of input
        // after the literal.
        if (!reader.getRemaining().startsWith(getName())) throw reader.error("Expected literal " + getName());
        reader.setCursor(reader.getCursor() + getName().length());
        return getName();
    }
}
