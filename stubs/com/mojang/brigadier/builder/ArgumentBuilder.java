// Stand-in for Brigadier's builders and command nodes, which no registry serves: one class is a literal or an argument node.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class ArgumentBuilder<S> {
	private static final StringArgumentType LITERAL = StringArgumentType.word();

	private final String name;
	/**
	 * Null for a literal, which matches its own name.
	 */
	private final StringArgumentType type;
	private final List<ArgumentBuilder<S>> children = new ArrayList<>();
	private Predicate<S> requirement = source -> true;
	private Command<S> command;

	public ArgumentBuilder(String name, StringArgumentType type) {
		this.name = name;
		this.type = type;
	}

	public ArgumentBuilder<S> requires(Predicate<S> requirement) {
		this.requirement = requirement;
		return this;
	}

	public ArgumentBuilder<S> then(ArgumentBuilder<S> child) {
		children.add(child);
		return this;
	}

	public ArgumentBuilder<S> executes(Command<S> command) {
		this.command = command;
		return this;
	}

	/**
	 * Runs the command that the rest of a line reaches from this node. A literal child that matches
	 * is taken before an argument child; a child whose requirement the source fails is not there.
	 */
	public int run(String rest, CommandContext<S> context) throws CommandSyntaxException {
		if (rest.isEmpty() && command != null) {
			return command.run(context);
		}

		String word = LITERAL.read(rest);
		for (ArgumentBuilder<S> child : children) {
			if (child.type == null && child.name.equals(word) && child.requirement.test(context.getSource())) {
				return child.run(after(rest, word), context);
			}
		}

		for (ArgumentBuilder<S> child : children) {
			String text = child.type == null ? "" : child.type.read(rest);
			if (!text.isEmpty() && child.requirement.test(context.getSource())) {
				context.putArgument(child.name, text);
				return child.run(after(rest, text), context);
			}
		}

		throw new CommandSyntaxException("Unknown or incomplete command");
	}

	private static String after(String rest, String taken) {
		return rest.substring(taken.length()).replaceFirst("^ ", "");
	}
}
