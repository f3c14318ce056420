// Stand-in for Minecraft's MenuType, which no registry serves.
package net.minecraft.world.inventory;

public enum MenuType {
	GENERIC_9x6
}
