// Stand-in for Minecraft's PermissionSet, which no registry serves: the permissions a command source holds.
package net.minecraft.server.permissions;

public interface PermissionSet {
	boolean hasPermission(String permission);
}
