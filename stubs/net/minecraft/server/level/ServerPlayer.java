// Stand-in for Minecraft's ServerPlayer, which no registry serves: an online player with a position, flags, effects and items.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player {
	public final MinecraftServer server;
	public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
	/**
	 * The menu open on the player's screen, or null.
	 */
	public ChestMenu containerMenu;
	private final SimpleContainer enderChest = new SimpleContainer(27);
	private final Map<String, MobEffectInstance> effects = new LinkedHashMap<>();
	private ServerLevel level = new ServerLevel(new ResourceKey("minecraft:overworld"));
	private double x;
	private double y = 64;
	private double z;
	private float yRot;
	private float xRot;
	private boolean invisible;
	private boolean silent;

	public ServerPlayer(MinecraftServer server, GameProfile gameProfile) {
		super(gameProfile);
		this.server = server;
	}

	public ServerLevel level() {
		return level;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}

	public float getYRot() {
		return yRot;
	}

	public float getXRot() {
		return xRot;
	}

	/**
	 * Relatives and setCamera are ignored here, so every coordinate is absolute, whereas Minecraft
	 * applies the relative flags to the given values.
	 */
	public void teleportTo(ServerLevel level, double x, double y, double z, Set<?> relatives, float yRot, float xRot, boolean setCamera) {
		this.level = level;
		this.x = x;
		this.y = y;
		this.z = z;
		this.yRot = yRot;
		this.xRot = xRot;
	}

	/**
	 * The stand-in has no physics: players move only where the console moves them, so there is no
	 * motion to change.
	 */
	public void setDeltaMovement(Vec3 motion) {
	}

	public void setInvisible(boolean invisible) {
		this.invisible = invisible;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	/**
	 * Replaces any instance of the same effect.
	 */
	public void addEffect(MobEffectInstance effect) {
		effects.put(effect.effect(), effect);
	}

	public void removeEffect(String effect) {
		effects.remove(effect);
	}

	/**
	 * Counts every effect down by one tick and removes those that run out.
	 */
	public void tick() {
		// Minecraft treats a duration of -1 as infinite and never counts it down; here such an
		// effect drops to -2 and is removed on the next tick.
		effects.replaceAll((effect, instance) -> new MobEffectInstance(effect, instance.duration() - 1, instance.amplifier(), instance.ambient(), instance.visible(), instance.showIcon()));
		effects.values().removeIf(instance -> instance.duration() <= 0);
	}

	public SimpleContainer getEnderChestInventory() {
		return enderChest;
	}

	public void openMenu(SimpleMenuProvider provider) {
		// The container id is always 1 here, whereas Minecraft gives each opened menu the next id
		// from a per-player counter.
		containerMenu = provider.constructor().createMenu(1, getInventory(), this);
		sendSystemMessage(Component.literal(provider.title().getString() + " " + containerMenu.getContainer()));
	}

	public void sendSystemMessage(Component message) {
		server.out.println("[to " + getGameProfile().name() + "] " + message.getString());
	}

	public CommandSourceStack createCommandSourceStack() {
		return new CommandSourceStack(server, this);
	}

	@Override
	public String toString() {
		return String.format(Locale.ROOT, "%s in %s at %.1f %.1f %.1f facing %.1f %.1f, invisible %b, silent %b, effects %s, items %s", getGameProfile().name(), level.dimension().identifier(), x, y, z, yRot, xRot, invisible, silent, effects.values(), getInventory());
	}
}
