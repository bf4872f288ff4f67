// Stand-in for Brigadier's CommandDispatcher: merges literal trees and runs a command line against them.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    /**
     * Returns the builder, where Brigadier returns the built command node.
     */
    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        merge(root, command);
        return command;
    }

    /** A literal already present under the same name takes the new node's children and command. */
    @SuppressWarnings("unchecked")
    private void merge(ArgumentBuilder<S, ?> parent, ArgumentBuilder<S, ?> child) {
        if (child instanceof LiteralArgumentBuilder<?> literal) {
            for (ArgumentBuilder<S, ?> existing : parent.getChildren()) {
                if (existing instanceof LiteralArgumentBuilder<?> old && old.getLiteral().equals(literal.getLiteral())) {
                    if (child.getCommand() != null) existing.executes(child.getCommand());
                    for (ArgumentBuilder<S, ?> grandChild : child.getChildren()) merge(existing, grandChild);
                    return;
                }
            }
        }
        parent.then(child);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        String[] tokens = input.trim().split("\\s+");
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = root;
        for (String token : tokens) {
            node = step(node, token, source, arguments);
            if (node == null) throw new CommandSyntaxException("Unknown or incomplete command, see below for error: " + input + "<--[HERE]");
        }
        if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command, see below for error: " + input + "<--[HERE]");
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** Literals are tried before arguments; a node whose requirement fails does not exist for this source. */
    private ArgumentBuilder<S, ?> step(ArgumentBuilder<S, ?> node, String token, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        List<ArgumentBuilder<S, ?>> children = node.getChildren();
        for (ArgumentBuilder<S, ?> child : children) {
            if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(token) && child.getRequirement().test(source)) return child;
        }
        for (ArgumentBuilder<S, ?> child : children) {
            // Takes the first permitted argument child and throws if it fails to parse; Brigadier
            // tries every argument child.
            if (child instanceof RequiredArgumentBuilder<?, ?> argument && child.getRequirement().test(source)) {
                arguments.put(argument.getName(), argument.getType().parse(token));
                return child;
            }
        }
        return null;
    }
}
