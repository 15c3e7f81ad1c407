// Stand-in for brigadier's LiteralCommandNode: only what this project uses.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private static final SimpleCommandExceptionType INCORRECT_LITERAL = new SimpleCommandExceptionType(new LiteralMessage("Incorrect literal"));
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(command, requirement);
        this.literal = literal;
    }

    public String getLiteral() {
        return literal;
    }

    @Override
    public String getName() {
        return literal;
    }

    // Matches the literal as a whole word.
    public boolean matches(StringReader reader) {
        int start = reader.getCursor();
        int end = start + literal.length();
        return reader.canRead(literal.length()) && reader.getString().startsWith(literal, start)
                && (end == reader.getString().length() || reader.getString().charAt(end) == ' ');
    }

    @Override
    public void parse(StringReader reader, CommandContextBuilder<S> context) throws CommandSyntaxException {
        // The error doesn't name the expected literal, unlike brigadier's, and this stub's parse
        // doesn't add the node to the context, which brigadier's does.
        if (!matches(reader)) {
            throw INCORRECT_LITERAL.createWithContext(reader);
        }
        reader.setCursor(reader.getCursor() + literal.length());
    }

    @Override
    public String getUsageText() {
        return literal;
    }
}
