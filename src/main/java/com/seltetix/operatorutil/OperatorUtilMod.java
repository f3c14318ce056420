/*
 * Adds operator moderation tools to a dedicated Fabric server: read-only inventory views, chat
 * muting, freezing, vanish, staff chat, seen and where lookups, quiet teleport, warnings, notes
 * and a mass kick of non-operators. Event handlers registered in onInitializeServer pass joins,
 * quits, chat, interactions and server ticks into shared static state, which the commands change
 * and report on. Mutes, names, join and quit times, warnings and notes live in one OperatorData
 * object. loadData fills it at server start, and saveData writes it as JSON after each change and
 * at shutdown. Frozen and vanished players are kept only in memory.
 */
package com.seltetix.operatorutil;

import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class OperatorUtilMod implements DedicatedServerModInitializer {
	/**
	 * Six rows of nine give VIEW_SIZE 54 slots, which matches the GENERIC_9x6 menu type used by
	 * ReadOnlyChestMenu.
	 */
	private static final int VIEW_ROWS = 6;
	private static final int VIEW_SIZE = VIEW_ROWS * 9;
	/**
	 * Forty ticks is two seconds at the normal 20 ticks per second. The tick handler renews the
	 * effect every tick, so it never comes close to running out while a player stays vanished.
	 */
	private static final int VANISH_EFFECT_TICKS = 40;
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	/**
	 * The live set checked on every chat message. It is filled from data.muted at load, and
	 * mutePlayer and unmutePlayer change both together; data.muted holds the same UUIDs as strings
	 * for saving.
	 */
	private static final Set<UUID> MUTED_PLAYERS = ConcurrentHashMap.newKeySet();
	/**
	 * Maps a frozen player's UUID to the spot captured when they were frozen. Entries stay while
	 * the player is offline, so a player who rejoins is pinned back to the same spot. This map is
	 * not part of the saved data, so a restart clears it.
	 */
	private static final Map<UUID, FrozenPosition> FROZEN_PLAYERS = new ConcurrentHashMap<>();
	/**
	 * Held only in memory, like FROZEN_PLAYERS. Membership outlives a reconnect, which is why the
	 * join handler applies vanish again.
	 */
	private static final Set<UUID> VANISHED_PLAYERS = ConcurrentHashMap.newKeySet();
	/**
	 * Maps a lower-cased player name to a UUID and is used to resolve the names of offline
	 * players. It is rebuilt from saved records on load and added to by recordFor; a name reused
	 * by a second UUID maps to whichever was put last.
	 */
	private static final Map<String, UUID> KNOWN_NAMES = new ConcurrentHashMap<>();

	/**
	 * Stays null until the server has started, and after a load that failed, and saveData does
	 * nothing while it is null.
	 */
	private static Path dataPath;
	/**
	 * loadData replaces this object outright, so code reads the field each time rather than
	 * keeping a reference to the old object.
	 */
	private static OperatorData data = new OperatorData();

	@Override
	public void onInitializeServer() {
		// Until SERVER_STARTED fires, data is the empty default and saveData writes nothing,
		// because dataPath is still null.
		ServerLifecycleEvents.SERVER_STARTED.register(OperatorUtilMod::loadData);
		ServerLifecycleEvents.SERVER_STOPPING.register(server -> saveData());

		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> registerCommands(dispatcher));

		// On join the player's record and name mapping are refreshed, lastJoin is stamped and the
		// file is rewritten.
		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
			ServerPlayer player = handler.getPlayer();
			rememberPlayer(player);
			recordSeen(player, true);

			// Vanish membership lasts across reconnects, so the invisibility flags and effect are
			// set again for a returning vanished player.
			if (VANISHED_PLAYERS.contains(player.getUUID())) {
				applyVanish(player);
			}

			saveData();
		});

		// Quit marks the record offline and stamps lastQuit, which is the time /seen reports for
		// offline players.
		ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
			ServerPlayer player = handler.getPlayer();
			rememberPlayer(player);
			recordSeen(player, false);
			saveData();
		});

		ServerTickEvents.END_SERVER_TICK.register(OperatorUtilMod::tickModerationState);

		// Returning false cancels the message before it is broadcast. Only the muted sender gets
		// the notice.
		ServerMessageEvents.ALLOW_CHAT_MESSAGE.register((message, sender, params) -> {
			if (!MUTED_PLAYERS.contains(sender.getUUID())) {
				return true;
			}

			sender.sendSystemMessage(Component.literal("You are muted and cannot send chat messages."));
			return false;
		});

		// FAIL cancels the interaction, and PASS leaves the decision to other handlers and vanilla
		// behaviour. Frozen players therefore cannot use blocks, use items or attack entities;
		// their position is held by the tick handler instead.
		UseBlockCallback.EVENT.register((player, level, hand, hitResult) -> isFrozen(player.getUUID()) ? InteractionResult.FAIL : InteractionResult.PASS);
		UseItemCallback.EVENT.register((player, level, hand) -> isFrozen(player.getUUID()) ? InteractionResult.FAIL : InteractionResult.PASS);
		AttackEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> isFrozen(player.getUUID()) ? InteractionResult.FAIL : InteractionResult.PASS);
	}

	/**
	 * Every command is gated by the same permission check. Commands aimed at a player who must be
	 * online use EntityArgument.player(), which reports an error when no online player matches.
	 * unmute, seen and notes take a plain word instead, so they also work on offline players known
	 * from saved records.
	 */
	private static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
		dispatcher.register(literal("inv")
			.requires(OperatorUtilMod::canUseOperatorTools)
			.then(literal("view")
				.then(argument("playername", EntityArgument.player())
					.executes(context -> openInventoryView(context.getSource(), EntityArgument.getPlayer(context, "playername"), false))))
			.then(literal("ender")
				.then(argument("playername", EntityArgument.player())
					.executes(context -> openInventoryView(context.getSource(), EntityArgument.getPlayer(context, "playername"), true)))));

		dispatcher.register(literal("mute")
			.requires(OperatorUtilMod::canUseOperatorTools)
			.then(argument("playername", EntityArgument.player())
				.executes(context -> mutePlayer(context.getSource(), EntityArgument.getPlayer(context, "playername")))));

		dispatcher.register(literal("unmute")
			.requires(OperatorUtilMod::canUseOperatorTools)
			.then(argument("playername", StringArgumentType.word())
				.executes(context -> unmutePlayer(context.getSource(), StringArgumentType.getString(context, "playername")))));

		dispatcher.register(literal("mutelist")
			.requires(OperatorUtilMod::canUseOperatorTools)
			.executes(context -> showMuteList(context.getSource())));

		dispatcher.register(literal("freeze")
			.requires(OperatorUtilMod::canUseOperatorTools)
			.then(argument("playername", EntityArgument.player())
				.executes(context -> freezePlayer(context.getSource(), EntityArgument.getPlayer(context, "playername")))));

		dispatcher.register(literal("unfreeze")
			.requires(OperatorUtilMod::canUseOperatorTools)
			.then(argument("playername", EntityArgument.player())
				.executes(context -> unfreezePlayer(context.getSource(), EntityArgument.getPlayer(context, "playername")))));

		dispatcher.register(literal("vanish")
			.requires(OperatorUtilMod::canUseOperatorTools)
			.executes(context -> toggleVanish(context.getSource())));

		// staffchat and sc share one handler. greedyString takes the rest of the line, spaces
		// included.
		dispatcher.register(literal("staffchat")
			.requires(OperatorUtilMod::canUseOperatorTools)
			.then(argument("message", StringArgumentType.greedyString())
				.executes(context -> sendStaffChat(context.getSource(), StringArgumentType.getString(context, "message")))));

		dispatcher.register(literal("sc")
			.requires(OperatorUtilMod::canUseOperatorTools)
			.then(argument("message", StringArgumentType.greedyString())
				.executes(context -> sendStaffChat(context.getSource(), StringArgumentType.getString(context, "message")))));

		dispatcher.register(literal("seen")
			.requires(OperatorUtilMod::canUseOperatorTools)
			.then(argument("playername", StringArgumentType.word())
				.executes(context -> showSeen(context.getSource(), StringArgumentType.getString(context, "playername")))));

		dispatcher.register(literal("where")
			.requires(OperatorUtilMod::canUseOperatorTools)
			.then(argument("playername", EntityArgument.player())
				.executes(context -> showWhere(context.getSource(), EntityArgument.getPlayer(context, "playername")))));

		dispatcher.register(literal("tpquiet")
			.requires(OperatorUtilMod::canUseOperatorTools)
			.then(argument("playername", EntityArgument.player())
				.executes(context -> teleportQuietly(context.getSource(), EntityArgument.getPlayer(context, "playername")))));

		dispatcher.register(literal("warn")
			.requires(OperatorUtilMod::canUseOperatorTools)
			.then(argument("playername", EntityArgument.player())
				.then(argument("reason", StringArgumentType.greedyString())
					.executes(context -> warnPlayer(context.getSource(), EntityArgument.getPlayer(context, "playername"), StringArgumentType.getString(context, "reason"))))));

		// notes <name> lists a player's notes, and notes add <name> <text> appends one.
		dispatcher.register(literal("notes")
			.requires(OperatorUtilMod::canUseOperatorTools)
			.then(argument("playername", StringArgumentType.word())
				.executes(context -> showNotes(context.getSource(), StringArgumentType.getString(context, "playername"))))
			.then(literal("add")
				.then(argument("playername", StringArgumentType.word())
					.then(argument("note", StringArgumentType.greedyString())
						.executes(context -> addNote(context.getSource(), StringArgumentType.getString(context, "playername"), StringArgumentType.getString(context, "note")))))));

		dispatcher.register(literal("kickall")
			.requires(OperatorUtilMod::canUseOperatorTools)
			.then(argument("reason", StringArgumentType.greedyString())
				.executes(context -> kickAllNonOps(context.getSource(), StringArgumentType.getString(context, "reason")))));
	}

	/**
	 * sendStaffChat reuses this check to pick recipients, and kickAllNonOps uses it to spare
	 * players who pass.
	 */
	private static boolean canUseOperatorTools(CommandSourceStack source) {
		return source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
	}

	/**
	 * The snapshot is copied once when the command runs, so the viewer sees the target's items as
	 * of that moment and later changes on either side do not reach the other. getPlayerOrException
	 * throws when the command is run from a non-player source, since the menu must open for a
	 * player.
	 */
	private static int openInventoryView(CommandSourceStack source, ServerPlayer target, boolean enderChest) throws CommandSyntaxException {
		ServerPlayer viewer = source.getPlayerOrException();
		SimpleContainer snapshot = enderChest
			? createContainerSnapshot(target.getEnderChestInventory())
			: createInventorySnapshot(target);

		String label = enderChest ? "'s Ender Chest" : "'s Inventory";
		Component title = Component.literal(target.getGameProfile().name() + label);

		// The menu is built over the snapshot, not over the target's own container, so nothing
		// done in the view can move the target's items.
		viewer.openMenu(new SimpleMenuProvider((syncId, viewerInventory, player) -> new ReadOnlyChestMenu(syncId, viewerInventory, snapshot), title));
		source.sendSuccess(() -> Component.literal("Opened " + target.getGameProfile().name() + label + "."), false);
		return Command.SINGLE_SUCCESS;
	}

	/**
	 * Adds the UUID to both the live set and the saved string set, then writes the file. Muting a
	 * player who is already muted changes nothing but repeats the messages.
	 */
	private static int mutePlayer(CommandSourceStack source, ServerPlayer target) {
		rememberPlayer(target);
		MUTED_PLAYERS.add(target.getUUID());
		data.muted.add(target.getUUID().toString());
		saveData();

		source.sendSuccess(() -> Component.literal("Muted " + target.getGameProfile().name() + "."), true);
		target.sendSystemMessage(Component.literal("You have been muted by an operator."));
		return Command.SINGLE_SUCCESS;
	}

	/**
	 * The name is resolved through findKnownUuid, so an offline player can be unmuted if they were
	 * ever recorded. An unknown name returns 0 and changes nothing.
	 */
	private static int unmutePlayer(CommandSourceStack source, String playerName) {
		UUID uuid = findKnownUuid(source.getServer(), playerName);
		if (uuid == null) {
			source.sendFailure(Component.literal("No known player named " + playerName + "."));
			return 0;
		}

		MUTED_PLAYERS.remove(uuid);
		data.muted.remove(uuid.toString());
		saveData();

		// displayName prefers the stored spelling, so "steve" typed by the operator is reported as
		// the recorded "Steve".
		source.sendSuccess(() -> Component.literal("Unmuted " + displayName(uuid, playerName) + "."), true);

		ServerPlayer online = source.getServer().getPlayerList().getPlayer(uuid);
		if (online != null) {
			online.sendSystemMessage(Component.literal("You have been unmuted by an operator."));
		}

		return Command.SINGLE_SUCCESS;
	}

	/**
	 * The command result is the number of muted players, for example 3 for three muted players, or
	 * 1 when the list is empty. Entries with no stored name show as their UUID text.
	 */
	private static int showMuteList(CommandSourceStack source) {
		if (MUTED_PLAYERS.isEmpty()) {
			source.sendSuccess(() -> Component.literal("No players are muted."), false);
			return Command.SINGLE_SUCCESS;
		}

		List<String> names = MUTED_PLAYERS.stream()
			.map(uuid -> displayName(uuid, uuid.toString()))
			.sorted(String.CASE_INSENSITIVE_ORDER)
			.toList();

		source.sendSuccess(() -> Component.literal("Muted players: " + String.join(", ", names)), false);
		return names.size();
	}

	/**
	 * The position is captured at the moment of freezing and motion is zeroed at once; the tick
	 * handler then keeps snapping the player back. Freezing a player again replaces the saved spot
	 * with their current one.
	 */
	private static int freezePlayer(CommandSourceStack source, ServerPlayer target) {
		rememberPlayer(target);
		FROZEN_PLAYERS.put(target.getUUID(), FrozenPosition.of(target));
		target.setDeltaMovement(Vec3.ZERO);
		source.sendSuccess(() -> Component.literal("Frozen " + target.getGameProfile().name() + "."), true);
		target.sendSystemMessage(Component.literal("You have been frozen by an operator."));
		return Command.SINGLE_SUCCESS;
	}

	/**
	 * Unfreezing a player who was not frozen still sends both messages.
	 */
	private static int unfreezePlayer(CommandSourceStack source, ServerPlayer target) {
		FROZEN_PLAYERS.remove(target.getUUID());
		source.sendSuccess(() -> Component.literal("Unfroze " + target.getGameProfile().name() + "."), true);
		target.sendSystemMessage(Component.literal("You have been unfrozen by an operator."));
		return Command.SINGLE_SUCCESS;
	}

	/**
	 * Throws for non-player sources. If VANISHED_PLAYERS.remove returns true, the player was
	 * vanished, so that branch turns vanish off; otherwise the player is added and vanish is
	 * applied.
	 */
	private static int toggleVanish(CommandSourceStack source) throws CommandSyntaxException {
		ServerPlayer player = source.getPlayerOrException();
		rememberPlayer(player);

		if (VANISHED_PLAYERS.remove(player.getUUID())) {
			player.setInvisible(false);
			player.removeEffect(MobEffects.INVISIBILITY);
			player.setSilent(false);
			source.sendSuccess(() -> Component.literal("Vanish disabled."), false);
			return Command.SINGLE_SUCCESS;
		}

		VANISHED_PLAYERS.add(player.getUUID());
		applyVanish(player);
		source.sendSuccess(() -> Component.literal("Vanish enabled."), false);
		return Command.SINGLE_SUCCESS;
	}

	/**
	 * Recipients are the online players who pass canUseOperatorTools, so a sender who is a player
	 * gets their own copy through the broadcast.
	 */
	private static int sendStaffChat(CommandSourceStack source, String message) {
		String sender = source.getTextName();
		Component formatted = Component.literal("[Staff] " + sender + ": " + message);
		source.getServer().getPlayerList().getPlayers().stream()
			.filter(player -> canUseOperatorTools(player.createCommandSourceStack()))
			.forEach(player -> player.sendSystemMessage(formatted));

		// Console senders do not receive the broadcast above, so echo it back to them.
		if (!source.isPlayer()) {
			source.sendSuccess(() -> formatted, false);
		}

		return Command.SINGLE_SUCCESS;
	}

	/**
	 * Reports lastJoin for an online player and lastQuit for an offline one. A missing record or a
	 * blank stamp shows as unknown.
	 */
	private static int showSeen(CommandSourceStack source, String playerName) {
		UUID uuid = findKnownUuid(source.getServer(), playerName);
		if (uuid == null) {
			source.sendFailure(Component.literal("No known player named " + playerName + "."));
			return 0;
		}

		PlayerRecord record = data.players.get(uuid.toString());
		ServerPlayer online = source.getServer().getPlayerList().getPlayer(uuid);

		if (online != null) {
			source.sendSuccess(() -> Component.literal(displayName(uuid, playerName) + " is online now. Last joined: " + safeTimestamp(record == null ? null : record.lastJoin)), false);
		} else {
			source.sendSuccess(() -> Component.literal(displayName(uuid, playerName) + " is offline. Last seen: " + safeTimestamp(record == null ? null : record.lastQuit)), false);
		}

		return Command.SINGLE_SUCCESS;
	}

	/**
	 * Coordinates are printed with one decimal in Locale.ROOT, so the separator is always a dot;
	 * for example, an x of 12.345 shows as 12.3.
	 */
	private static int showWhere(CommandSourceStack source, ServerPlayer target) {
		rememberPlayer(target);
		String dimension = target.level().dimension().identifier().toString();
		source.sendSuccess(() -> Component.literal(String.format(Locale.ROOT, "%s is in %s at %.1f %.1f %.1f.", target.getGameProfile().name(), dimension, target.getX(), target.getY(), target.getZ())), false);
		return Command.SINGLE_SUCCESS;
	}

	/**
	 * Moves the running player to the target's level, coordinates and facing; the empty set means
	 * none of these values are relative. The success message passes false so it is not broadcast
	 * to other operators, unlike the mute or warn messages.
	 */
	private static int teleportQuietly(CommandSourceStack source, ServerPlayer target) throws CommandSyntaxException {
		ServerPlayer viewer = source.getPlayerOrException();
		viewer.teleportTo(target.level(), target.getX(), target.getY(), target.getZ(), Set.of(), target.getYRot(), target.getXRot(), false);
		source.sendSuccess(() -> Component.literal("Teleported quietly to " + target.getGameProfile().name() + "."), false);
		return Command.SINGLE_SUCCESS;
	}

	/**
	 * The warning is saved with a UTC ISO-8601 timestamp and the sender's name, then shown to the
	 * target. The confirmation is broadcast to operators.
	 */
	private static int warnPlayer(CommandSourceStack source, ServerPlayer target, String reason) {
		rememberPlayer(target);
		PlayerRecord record = recordFor(target.getUUID(), target.getGameProfile().name());
		record.warnings.add(new StaffEntry(Instant.now().toString(), source.getTextName(), reason));
		saveData();

		target.sendSystemMessage(Component.literal("Warning from staff: " + reason));
		source.sendSuccess(() -> Component.literal("Warned " + target.getGameProfile().name() + ": " + reason), true);
		return Command.SINGLE_SUCCESS;
	}

	/**
	 * Notes are numbered from 1 in the order they were added. The command result is the note
	 * count, or 1 when there are none.
	 */
	private static int showNotes(CommandSourceStack source, String playerName) {
		UUID uuid = findKnownUuid(source.getServer(), playerName);
		if (uuid == null) {
			source.sendFailure(Component.literal("No known player named " + playerName + "."));
			return 0;
		}

		PlayerRecord record = data.players.get(uuid.toString());
		if (record == null || record.notes.isEmpty()) {
			source.sendSuccess(() -> Component.literal("No staff notes for " + displayName(uuid, playerName) + "."), false);
			return Command.SINGLE_SUCCESS;
		}

		source.sendSuccess(() -> Component.literal("Staff notes for " + displayName(uuid, playerName) + ":"), false);
		for (int index = 0; index < record.notes.size(); index++) {
			StaffEntry note = record.notes.get(index);
			int number = index + 1;
			source.sendSuccess(() -> Component.literal(number + ". [" + note.time + "] " + note.author + ": " + note.text), false);
		}

		return record.notes.size();
	}

	/**
	 * A name missing from KNOWN_NAMES may still belong to an online player, who is then recorded.
	 * Otherwise the note is refused, because records are keyed by UUID and no UUID is known for
	 * the name.
	 */
	private static int addNote(CommandSourceStack source, String playerName, String noteText) {
		UUID uuid = findKnownUuid(source.getServer(), playerName);
		if (uuid == null) {
			ServerPlayer online = source.getServer().getPlayerList().getPlayerByName(playerName);
			if (online == null) {
				source.sendFailure(Component.literal("No known player named " + playerName + ". Player must join once before notes can be added."));
				return 0;
			}

			rememberPlayer(online);
			uuid = online.getUUID();
		}

		// displayName runs before recordFor, so an existing stored name is kept rather than
		// replaced by the operator's spelling.
		PlayerRecord record = recordFor(uuid, displayName(uuid, playerName));
		record.notes.add(new StaffEntry(Instant.now().toString(), source.getTextName(), noteText));
		saveData();

		String name = displayName(uuid, playerName);
		source.sendSuccess(() -> Component.literal("Added staff note for " + name + "."), false);
		return Command.SINGLE_SUCCESS;
	}

	/**
	 * Targets are copied into a list before any disconnect, so the loop walks a fixed list
	 * whatever happens to the server's player list. The result is the number kicked, which is 0 if
	 * every online player passes the permission check.
	 */
	private static int kickAllNonOps(CommandSourceStack source, String reason) {
		Component message = Component.literal(reason);
		List<ServerPlayer> targets = source.getServer().getPlayerList().getPlayers().stream()
			.filter(player -> !canUseOperatorTools(player.createCommandSourceStack()))
			.toList();

		for (ServerPlayer player : targets) {
			player.connection.disconnect(message);
		}

		source.sendSuccess(() -> Component.literal("Kicked " + targets.size() + " non-op player(s)."), true);
		return targets.size();
	}

	/**
	 * Runs at the end of every server tick. Entries for offline players are skipped but kept.
	 */
	private static void tickModerationState(MinecraftServer server) {
		// Pin frozen players to the position they were frozen at every tick.
		for (Map.Entry<UUID, FrozenPosition> entry : FROZEN_PLAYERS.entrySet()) {
			ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
			if (player == null) {
				continue;
			}

			FrozenPosition frozen = entry.getValue();
			player.setDeltaMovement(Vec3.ZERO);
			// Teleporting through the connection tells the client to move back as well, so
			// movement made on the client side is undone too.
			player.connection.teleport(frozen.x, frozen.y, frozen.z, frozen.yRot, frozen.xRot);
		}

		// Refresh the short invisibility effect so it never runs out while vanished.
		for (UUID uuid : VANISHED_PLAYERS) {
			ServerPlayer player = server.getPlayerList().getPlayer(uuid);
			if (player != null) {
				applyVanish(player);
			}
		}
	}

	private static void applyVanish(ServerPlayer player) {
		player.setInvisible(true);
		player.setSilent(true);
		player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, VANISH_EFFECT_TICKS, 0, false, false, false));
	}

	/**
	 * Copies slot i of the player's inventory into slot i of the 54-slot view. An inventory larger
	 * than 54 slots is cut off, and a smaller one leaves the remaining view slots empty.
	 */
	private static SimpleContainer createInventorySnapshot(ServerPlayer target) {
		SimpleContainer snapshot = new SimpleContainer(VIEW_SIZE);
		Inventory inventory = target.getInventory();

		for (int slot = 0; slot < inventory.getContainerSize() && slot < VIEW_SIZE; slot++) {
			snapshot.setItem(slot, copy(inventory.getItem(slot)));
		}

		return snapshot;
	}

	/**
	 * Uses the same slot-by-slot copy as createInventorySnapshot, but for any container, such as
	 * the ender chest.
	 */
	private static SimpleContainer createContainerSnapshot(Container container) {
		SimpleContainer snapshot = new SimpleContainer(VIEW_SIZE);

		for (int slot = 0; slot < container.getContainerSize() && slot < VIEW_SIZE; slot++) {
			snapshot.setItem(slot, copy(container.getItem(slot)));
		}

		return snapshot;
	}

	/**
	 * Empty stacks map to the shared EMPTY instance. Other stacks are copied, so the view never
	 * holds the target's own stack objects.
	 */
	private static ItemStack copy(ItemStack stack) {
		return stack.isEmpty() ? ItemStack.EMPTY : stack.copy();
	}

	private static boolean isFrozen(UUID uuid) {
		return FROZEN_PLAYERS.containsKey(uuid);
	}

	/**
	 * Reads config/operator-util.json under the server directory. With no file, or a file Gson
	 * reads as null, the data starts empty. So it does with a file that cannot be read or parsed,
	 * which is then left as it is.
	 */
	private static void loadData(MinecraftServer server) {
		dataPath = server.getServerDirectory().resolve("config").resolve("operator-util.json");

		if (Files.exists(dataPath)) {
			try (Reader reader = Files.newBufferedReader(dataPath)) {
				OperatorData loaded = GSON.fromJson(reader, OperatorData.class);
				data = loaded == null ? new OperatorData() : loaded.normalize();
			} catch (IOException | JsonParseException exception) {
				data = new OperatorData();
				dataPath = null;
				System.err.println("[Operator Util] Failed to load data, so it will not be saved: " + exception.getMessage());
			}
		} else {
			data = new OperatorData();
		}

		// Strings that are not valid UUIDs are skipped here but stay in data.muted, so they are
		// written back on the next save.
		MUTED_PLAYERS.clear();
		for (String uuidText : data.muted) {
			try {
				MUTED_PLAYERS.add(UUID.fromString(uuidText));
			} catch (IllegalArgumentException ignored) {
			}
		}

		rebuildKnownNames();
	}

	/**
	 * Rewrites the whole file each time and creates the config directory if needed. IO errors are
	 * printed and otherwise ignored, leaving the in-memory data unchanged.
	 */
	private static void saveData() {
		if (dataPath == null) {
			return;
		}

		try {
			Files.createDirectories(dataPath.getParent());
			try (Writer writer = Files.newBufferedWriter(dataPath)) {
				GSON.toJson(data.normalize(), writer);
			}
		} catch (IOException exception) {
			System.err.println("[Operator Util] Failed to save data: " + exception.getMessage());
		}
	}

	/**
	 * Makes sure a record exists and refreshes its stored name and name mapping.
	 */
	private static void rememberPlayer(ServerPlayer player) {
		recordFor(player.getUUID(), player.getGameProfile().name());
	}

	/**
	 * Timestamps are UTC ISO-8601 text from Instant.toString. Only the matching field is updated,
	 * so an online player's lastQuit still shows their previous quit.
	 */
	private static void recordSeen(ServerPlayer player, boolean online) {
		PlayerRecord record = recordFor(player.getUUID(), player.getGameProfile().name());
		String now = Instant.now().toString();
		record.online = online;
		if (online) {
			record.lastJoin = now;
		} else {
			record.lastQuit = now;
		}
	}

	/**
	 * Creates an empty record the first time a UUID is seen and always overwrites its name with
	 * the given one. The new lower-cased name is mapped to the UUID; a former name stays mapped
	 * until rebuildKnownNames runs at the next load.
	 */
	private static PlayerRecord recordFor(UUID uuid, String name) {
		PlayerRecord record = data.players.computeIfAbsent(uuid.toString(), ignored -> new PlayerRecord());
		record.name = name;
		KNOWN_NAMES.put(name.toLowerCase(Locale.ROOT), uuid);
		return record;
	}

	/**
	 * Skips blank names and keys that do not parse as UUIDs. When two records share a name, the
	 * one iterated last wins, which depends on HashMap order.
	 */
	private static void rebuildKnownNames() {
		KNOWN_NAMES.clear();
		data.players.forEach((uuidText, record) -> {
			if (record.name == null || record.name.isBlank()) {
				return;
			}

			try {
				KNOWN_NAMES.put(record.name.toLowerCase(Locale.ROOT), UUID.fromString(uuidText));
			} catch (IllegalArgumentException ignored) {
			}
		});
	}

	/**
	 * An online player matched by name takes priority over saved names and has their record
	 * refreshed. Otherwise the lookup ignores case; for example, "STEVE" finds the UUID stored
	 * under "steve". Returns null when neither lookup matches.
	 */
	private static UUID findKnownUuid(MinecraftServer server, String playerName) {
		ServerPlayer online = server.getPlayerList().getPlayerByName(playerName);
		if (online != null) {
			rememberPlayer(online);
			return online.getUUID();
		}

		return KNOWN_NAMES.get(playerName.toLowerCase(Locale.ROOT));
	}

	/**
	 * Falls back to the given text when there is no record or its name is null or blank.
	 */
	private static String displayName(UUID uuid, String fallback) {
		PlayerRecord record = data.players.get(uuid.toString());
		return record == null || record.name == null || record.name.isBlank() ? fallback : record.name;
	}

	private static String safeTimestamp(String timestamp) {
		return timestamp == null || timestamp.isBlank() ? "unknown" : timestamp;
	}

	/**
	 * A six-row chest menu over the snapshot that the viewer can look at but not change.
	 */
	private static final class ReadOnlyChestMenu extends ChestMenu {
		private ReadOnlyChestMenu(int syncId, Inventory viewerInventory, SimpleContainer snapshot) {
			super(MenuType.GENERIC_9x6, syncId, viewerInventory, snapshot, VIEW_ROWS);
		}

		@Override
		public ItemStack quickMoveStack(Player player, int index) {
			return ItemStack.EMPTY;
		}

		// Ignore every click so the snapshot cannot be changed.
		@Override
		public void clicked(int slotId, int button, ContainerInput containerInput, Player player) {
		}

		@Override
		public boolean stillValid(Player player) {
			return true;
		}
	}

	/**
	 * Position and facing captured when the player is frozen and replayed by the tick handler.
	 */
	private record FrozenPosition(double x, double y, double z, float yRot, float xRot) {
		private static FrozenPosition of(ServerPlayer player) {
			return new FrozenPosition(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
		}
	}

	/**
	 * The JSON shape of the data file: a set of muted UUID strings, plus player records keyed by
	 * UUID string.
	 */
	private static final class OperatorData {
		private Set<String> muted = new HashSet<>();
		private Map<String, PlayerRecord> players = new HashMap<>();

		/**
		 * Gson leaves a field null when the file holds an explicit JSON null. This replaces each
		 * null collection with an empty one, here and in every record, and returns this so it can
		 * be chained.
		 */
		private OperatorData normalize() {
			if (muted == null) {
				muted = new HashSet<>();
			}

			if (players == null) {
				players = new HashMap<>();
			}

			players.values().forEach(PlayerRecord::normalize);
			return this;
		}
	}

	/**
	 * name, lastJoin and lastQuit may still be null after loading; displayName and safeTimestamp
	 * handle that. Only the two lists are normalized.
	 */
	private static final class PlayerRecord {
		private String name = "";
		private boolean online;
		private String lastJoin = "";
		private String lastQuit = "";
		private List<StaffEntry> warnings = new ArrayList<>();
		private List<StaffEntry> notes = new ArrayList<>();

		private void normalize() {
			if (warnings == null) {
				warnings = new ArrayList<>();
			}

			if (notes == null) {
				notes = new ArrayList<>();
			}
		}
	}

	/**
	 * One warning or note: a UTC ISO-8601 time, the sender's text name and the message.
	 */
	private record StaffEntry(String time, String author, String text) {
	}
}
