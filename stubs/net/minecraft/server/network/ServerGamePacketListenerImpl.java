// Stand-in for Minecraft's ServerGamePacketListenerImpl, which no registry serves: a player's connection.
package net.minecraft.server.network;

import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
	private final ServerPlayer player;

	public ServerGamePacketListenerImpl(ServerPlayer player) {
		this.player = player;
	}

	public ServerPlayer getPlayer() {
		return player;
	}

	public void disconnect(Component reason) {
		player.server.disconnect(player, reason);
	}

	/**
	 * Sends the player to this position and facing, overriding where the client moved it.
	 */
	public void teleport(double x, double y, double z, float yRot, float xRot) {
		player.teleportTo(player.level(), x, y, z, Set.of(), yRot, xRot, false);
	}
}
