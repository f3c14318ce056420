// Stand-in for Minecraft's Permissions, which no registry serves.
package net.minecraft.server.permissions;

public final class Permissions {
	public static final String COMMANDS_GAMEMASTER = "commands.gamemaster";
}
