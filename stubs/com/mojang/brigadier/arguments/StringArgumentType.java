// Stand-in for Brigadier's StringArgumentType, which no registry serves: how much of a line an argument takes.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public final class StringArgumentType {
	private final boolean greedy;

	private StringArgumentType(boolean greedy) {
		this.greedy = greedy;
	}

	public static StringArgumentType word() {
		return new StringArgumentType(false);
	}

	public static StringArgumentType greedyString() {
		return new StringArgumentType(true);
	}

	public static String getString(CommandContext<?> context, String name) {
		return context.getArgument(name, String.class);
	}

	/**
	 * Returns the text this argument takes from the start of rest: all of it, spaces included, for
	 * a greedy string, else its first word.
	 */
	public String read(String rest) {
		int space = rest.indexOf(' ');
		return greedy || space < 0 ? rest : rest.substring(0, space);
	}
}
