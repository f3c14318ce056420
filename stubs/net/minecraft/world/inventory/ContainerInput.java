// Stand-in for Minecraft's ContainerInput, which no registry serves: the kind of click in a menu.
package net.minecraft.world.inventory;

public enum ContainerInput {
	PICKUP
}
