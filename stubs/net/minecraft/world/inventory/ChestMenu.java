// Stand-in for Minecraft's ChestMenu, which no registry serves: a chest's slots on a player's screen.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ChestMenu {
	private final SimpleContainer container;

	public ChestMenu(MenuType type, int syncId, Inventory playerInventory, SimpleContainer container, int rows) {
		this.container = container;
	}

	public Container getContainer() {
		return container;
	}

	/**
	 * The stand-in takes no shift-clicks.
	 */
	public ItemStack quickMoveStack(Player player, int index) {
		return ItemStack.EMPTY;
	}

	/**
	 * Every click takes the slot's stack into the player's inventory.
	 */
	public void clicked(int slotId, int button, ContainerInput containerInput, Player player) {
		player.getInventory().addItem(container.getItem(slotId));
		container.setItem(slotId, ItemStack.EMPTY);
	}

	public boolean stillValid(Player player) {
		return true;
	}
}
