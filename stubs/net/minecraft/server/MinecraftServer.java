// Stand-in for Minecraft's dedicated server, which no registry serves: loads the server mods that
// fabric.mod.json names, fires their events and takes console lines (README.md lists them).
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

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
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;

public class MinecraftServer {
	/**
	 * Mods are loaded once a process, however often a server starts in it.
	 */
	private static boolean modsLoaded;

	public final PrintStream out;
	private final Path directory;
	private final PlayerList playerList = new PlayerList();
	private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

	public MinecraftServer(Path directory, PrintStream out) {
		this.directory = directory;
		this.out = out;
	}

	public static void main(String[] args) throws Exception {
		MinecraftServer server = new MinecraftServer(Path.of(args.length > 0 ? args[0] : "run"), System.out);
		server.start();
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = console.readLine(); line != null && !line.equals("stop"); line = console.readLine()) {
			try {
				server.run(line);
			} catch (RuntimeException exception) {
				System.out.println("Cannot run '" + line + "': " + exception);
			}
		}

		server.stop();
	}

	public Path getServerDirectory() {
		return directory;
	}

	public PlayerList getPlayerList() {
		return playerList;
	}

	/**
	 * Creates each server entrypoint of every fabric.mod.json on the class path and initializes it,
	 * then lets the mods register their commands and tells them the server has started.
	 */
	public void start() throws Exception {
		if (!modsLoaded) {
			modsLoaded = true;
			for (URL manifest : Collections.list(MinecraftServer.class.getClassLoader().getResources("fabric.mod.json"))) {
				try (Reader reader = new InputStreamReader(manifest.openStream(), StandardCharsets.UTF_8)) {
					for (JsonElement entrypoint : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints").getAsJsonArray("server")) {
						((DedicatedServerModInitializer) Class.forName(entrypoint.getAsString()).getConstructor().newInstance()).onInitializeServer();
					}
				}
			}
		}

		// Mods get null for the registry access and environment, where Fabric API passes a command
		// build context and a registration environment.
		CommandRegistrationCallback.EVENT.listeners().forEach(listener -> listener.register(dispatcher, null, null));
		ServerLifecycleEvents.SERVER_STARTED.listeners().forEach(listener -> listener.accept(this));
	}

	/**
	 * Only the stopping event runs before players are dropped; nothing is saved and no stopped
	 * event follows, unlike Minecraft, which saves worlds and players on shutdown.
	 */
	public void stop() {
		ServerLifecycleEvents.SERVER_STOPPING.listeners().forEach(listener -> listener.accept(this));
		List.copyOf(playerList.getPlayers()).forEach(player -> disconnect(player, Component.literal("Server closed")));
	}

	/**
	 * Takes one console line; README.md lists the forms.
	 */
	public void run(String line) {
		String[] words = line.split(" ");
		ServerPlayer player = playerList.getPlayerByName(words.length > 1 ? words[1] : "");
		switch (words[0]) {
			case "join" -> {
				ServerPlayer joined = new ServerPlayer(this, new GameProfile(offlineUuid(words[1]), words[1]));
				playerList.getPlayers().add(joined);
				// The packet sender is null here, whereas Fabric API passes a real one.
				ServerPlayConnectionEvents.JOIN.listeners().forEach(listener -> listener.onPlayReady(joined.connection, null, this));
			}
			case "quit" -> disconnect(player, null);
			case "op" -> playerList.ops.add(offlineUuid(words[1]));
			case "tick" -> {
				for (int tick = 0; tick < (words.length > 1 ? Integer.parseInt(words[1]) : 1); tick++) {
					playerList.getPlayers().forEach(ServerPlayer::tick);
					ServerTickEvents.END_SERVER_TICK.listeners().forEach(listener -> listener.accept(this));
				}
			}
			case "move" -> player.teleportTo(words.length > 5 ? new ServerLevel(new ResourceKey(words[5])) : player.level(), Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]), Set.of(), player.getYRot(), player.getXRot(), false);
			case "give" -> (words.length > 4 ? player.getEnderChestInventory() : player.getInventory()).addItem(new ItemStack(words[2], Integer.parseInt(words[3])));
			// Hand, hit result and entity are null here, whereas the game passes real values to
			// these events.
			case "use" -> out.println("use block " + decide(UseBlockCallback.EVENT.listeners().stream().map(listener -> listener.interact(player, player.level(), null, null)))
				+ ", use item " + decide(UseItemCallback.EVENT.listeners().stream().map(listener -> listener.interact(player, player.level(), null)))
				+ ", attack " + decide(AttackEntityCallback.EVENT.listeners().stream().map(listener -> listener.interact(player, player.level(), null, null, null))));
			case "click" -> player.containerMenu.clicked(Integer.parseInt(words[2]), 0, ContainerInput.PICKUP, player);
			case "info" -> out.println(player);
			default -> {
				if (!words[0].endsWith(":")) {
					execute(line, new CommandSourceStack(this, null));
					return;
				}

				ServerPlayer speaker = playerList.getPlayerByName(words[0].substring(0, words[0].length() - 1));
				String text = line.substring(words[0].length()).strip();
				if (text.startsWith("/")) {
					execute(text.substring(1), speaker.createCommandSourceStack());
				} else if (ServerMessageEvents.ALLOW_CHAT_MESSAGE.listeners().stream().allMatch(listener -> listener.allowChatMessage(text, speaker, null))) {
					out.println("<" + speaker.getGameProfile().name() + "> " + text);
				}
			}
		}
	}

	/**
	 * Fires the disconnect event and takes the player off the list; a reason is printed when the
	 * server disconnects them.
	 */
	public void disconnect(ServerPlayer player, Component reason) {
		if (reason != null) {
			out.println(player.getGameProfile().name() + " left: " + reason.getString());
		}

		ServerPlayConnectionEvents.DISCONNECT.listeners().forEach(listener -> listener.onPlayDisconnect(player.connection, this));
		playerList.getPlayers().remove(player);
	}

	private void execute(String command, CommandSourceStack source) {
		try {
			dispatcher.execute(command, source);
		} catch (CommandSyntaxException exception) {
			source.sendFailure(Component.literal(exception.getMessage()));
		}
	}

	/**
	 * The first result that is not PASS decides; none means PASS.
	 */
	private static InteractionResult decide(Stream<InteractionResult> results) {
		return results.filter(result -> result != InteractionResult.PASS).findFirst().orElse(InteractionResult.PASS);
	}

	private static UUID offlineUuid(String name) {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}
}
