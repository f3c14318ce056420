// Stand-in for Minecraft's EntityArgument, which no registry serves: an online player named by one word.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public final class EntityArgument {
	public static StringArgumentType player() {
		return StringArgumentType.word();
	}

	public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
		ServerPlayer player = context.getSource().getServer().getPlayerList().getPlayerByName(StringArgumentType.getString(context, name));
		if (player == null) {
			throw new CommandSyntaxException("No player was found");
		}

		return player;
	}
}
