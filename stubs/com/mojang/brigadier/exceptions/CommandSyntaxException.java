// Stand-in for Brigadier's CommandSyntaxException, which no registry serves: a line or its arguments did not make a command.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
	public CommandSyntaxException(String message) {
		super(message);
	}
}
