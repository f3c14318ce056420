// Stand-in for Minecraft's SimpleMenuProvider, which no registry serves: a titled menu to open on a player's screen.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;

public record SimpleMenuProvider(MenuConstructor constructor, Component title) {
	public interface MenuConstructor {
		ChestMenu createMenu(int syncId, Inventory inventory, Player player);
	}
}
