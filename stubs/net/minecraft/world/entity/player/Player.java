// Stand-in for Minecraft's Player, which no registry serves: what a menu or a callback reads of any player.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

public class Player {
	private final GameProfile gameProfile;
	private final Inventory inventory = new Inventory();

	public Player(GameProfile gameProfile) {
		this.gameProfile = gameProfile;
	}

	public GameProfile getGameProfile() {
		return gameProfile;
	}

	public UUID getUUID() {
		return gameProfile.id();
	}

	public Inventory getInventory() {
		return inventory;
	}
}
