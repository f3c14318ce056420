// Stand-in for Minecraft's PlayerList, which no registry serves: the online players and the operators.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
	/**
	 * A plain set of UUIDs in this stub, unlike Minecraft, whose operator list is a ServerOpList.
	 */
	public final Set<UUID> ops = new HashSet<>();
	private final List<ServerPlayer> players = new ArrayList<>();

	public ServerPlayer getPlayer(UUID uuid) {
		return players.stream().filter(player -> player.getUUID().equals(uuid)).findFirst().orElse(null);
	}

	public ServerPlayer getPlayerByName(String name) {
		return players.stream().filter(player -> player.getGameProfile().name().equalsIgnoreCase(name)).findFirst().orElse(null);
	}

	public List<ServerPlayer> getPlayers() {
		return players;
	}
}
