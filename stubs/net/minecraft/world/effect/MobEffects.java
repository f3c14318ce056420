// Stand-in for Minecraft's MobEffects, which no registry serves.
package net.minecraft.world.effect;

public final class MobEffects {
	public static final String INVISIBILITY = "minecraft:invisibility";
}
