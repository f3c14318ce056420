// Stand-in for Minecraft's CommandSourceStack, which no registry serves: who runs a command, the console or a player.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;

public class CommandSourceStack {
	private final MinecraftServer server;
	/**
	 * Null for the console.
	 */
	private final ServerPlayer player;

	public CommandSourceStack(MinecraftServer server, ServerPlayer player) {
		this.server = server;
		this.player = player;
	}

	/**
	 * The console holds every permission; a player holds them once opped.
	 */
	public PermissionSet permissions() {
		return permission -> player == null || server.getPlayerList().ops.contains(player.getUUID());
	}

	public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
		if (player == null) {
			throw new CommandSyntaxException("A player is required to run this command here");
		}

		return player;
	}

	public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
		sendSystemMessage(message.get());
	}

	public void sendFailure(Component message) {
		sendSystemMessage(message);
	}

	public void sendSystemMessage(Component message) {
		if (player == null) {
			server.out.println(message.getString());
		} else {
			player.sendSystemMessage(message);
		}
	}

	public MinecraftServer getServer() {
		return server;
	}

	public String getTextName() {
		return player == null ? "Server" : player.getGameProfile().name();
	}

	public boolean isPlayer() {
		return player != null;
	}
}
