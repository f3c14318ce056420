// Stand-in for Minecraft's player Inventory, which no registry serves: 36 main slots, 4 armour and the off hand.
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;

public class Inventory extends SimpleContainer {
	public Inventory() {
		super(41);
	}
}
