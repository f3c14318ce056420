// Stand-in for Minecraft's InteractionResult, which no registry serves.
package net.minecraft.world;

public enum InteractionResult {
	PASS,
	FAIL
}
