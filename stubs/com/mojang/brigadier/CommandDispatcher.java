// Stand-in for Brigadier's CommandDispatcher, which no registry serves: holds the command tree and runs lines against it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandDispatcher<S> {
	private final ArgumentBuilder<S> root = new ArgumentBuilder<>("", null);

	public void register(ArgumentBuilder<S> command) {
		root.then(command);
	}

	/**
	 * Parses the line against the registered commands and runs the one it reaches, returning the
	 * command's result.
	 */
	public int execute(String line, S source) throws CommandSyntaxException {
		return root.run(line, new CommandContext<>(source));
	}
}
