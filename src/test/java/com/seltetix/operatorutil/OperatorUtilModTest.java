package com.seltetix.operatorutil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the stand-in server, which loads the mod through fabric.mod.json, with the lines a user
 * types at its console. The mod's frozen and vanished sets outlive a server in one process, so
 * each test freezes or vanishes players of its own.
 */
class OperatorUtilModTest {
	/**
	 * Matches the offline UUID the server derives for a player named Bob, so the data file can be
	 * written or checked for him by id.
	 */
	private static final String BOB = UUID.nameUUIDFromBytes("OfflinePlayer:Bob".getBytes()).toString();

	/**
	 * JUnit injects a new empty directory for each test, and it serves as the server directory, so
	 * each test starts without a data file.
	 */
	@TempDir
	Path directory;
	/**
	 * Every server a test starts writes into this one stream, because start() builds each new
	 * server over it.
	 */
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private MinecraftServer server;

	@BeforeEach
	void start() throws Exception {
		server = new MinecraftServer(directory, new PrintStream(output, true));
		server.start();
	}

	private void restart() throws Exception {
		// Stopping fires the stopping event and disconnects every online player, so players must
		// join again after a restart.
		server.stop();
		start();
	}

	/**
	 * Runs console lines and returns what they printed.
	 */
	private String run(String lines) {
		// Reset so the returned text covers only these lines, not setup or earlier calls.
		output.reset();
		// Each text line is one console line: "Bob: /mute x" runs a command as Bob, "Bob: hi"
		// chats as Bob, and other lines are server actions such as join and tick or console
		// commands.
		lines.lines().forEach(server::run);
		return output.toString();
	}

	private Path dataFile() {
		// The mod's data lives here under the server directory, and tests read it to check saves
		// and write it to set up loads.
		return directory.resolve("config/operator-util.json");
	}

	/**
	 * Stops the server, writes the data file and starts the server again.
	 */
	private void writeData(String json) throws Exception {
		// Stopping first lets the mod save its current data before the file is overwritten, and
		// the next start loads the written JSON.
		server.stop();
		Files.createDirectories(dataFile().getParent());
		Files.writeString(dataFile(), json);
		start();
	}

	@Test
	void startLoadsTheDataFileAndStopSavesIt() throws Exception {
		// Three muted entries: a valid id for Bob, an id with no remembered name and a string that
		// is not a UUID. The list shows Bob by name and the unnamed id as it is, with no entry for
		// the bad string.
		String unnamed = "ffffffff-0000-0000-0000-000000000000";
		writeData("{\"muted\": [\"" + BOB + "\", \"" + unnamed + "\", \"not-a-uuid\"], \"players\": {\"" + BOB + "\": {\"name\": \"Bob\"}}}");
		assertTrue(run("mutelist").contains("Muted players: Bob, " + unnamed));

		run("join Carl");
		server.stop();
		String saved = Files.readString(dataFile());
		// The saved file still carries the unparsable entry, and Carl's join was recorded with his
		// name.
		assertTrue(saved.contains("not-a-uuid") && saved.contains("\"name\": \"Carl\""));

		// A file that does not parse starts the server with empty data and is not saved over.
		String typo = saved.replace("\"name\": \"Carl\",", "\"name\": \"Carl\"");
		// Removing the comma after Carl's name breaks the JSON, and the final assertion needs the
		// file to be unchanged, byte for byte, after the next stop.
		writeData(typo);
		assertTrue(run("join Carl\nmutelist").contains("No players are muted."));
		server.stop();
		assertEquals(typo, Files.readString(dataFile()));
	}

	@Test
	void dataFilesWithNothingInThemLoadAsEmptyData() throws Exception {
		// Three shapes of empty data: a bare JSON null, null lists and maps, and a player whose
		// warnings and notes are null. Each must still allow a warning and a notes query.
		for (String json : new String[] {"null", "{\"muted\": null, \"players\": null}", "{\"players\": {\"" + BOB + "\": {\"name\": \"Bob\", \"warnings\": null, \"notes\": null}}}"}) {
			writeData(json);
			assertTrue(run("mutelist").contains("No players are muted."));
			assertTrue(run("join Bob\nwarn Bob spam\nnotes Bob").contains("No staff notes for Bob."));
		}
	}

	@Test
	void commandsAreOnlyForOperators() {
		// Each command is run by a non-op player. The dispatcher skips nodes whose requirement
		// fails, so every command answers with the same syntax error.
		String[] commands = {"inv view Bob", "inv ender Bob", "mute Bob", "unmute Bob", "mutelist", "freeze Bob", "unfreeze Bob", "vanish", "staffchat x", "sc x", "seen Bob", "where Bob", "tpquiet Bob", "warn Bob x", "notes Bob", "notes add Bob x", "kickall x"};
		run("join Bob");
		// Joining with "\nBob: /" makes one "Bob: /command" line per command, so the error is
		// printed once for each of the 17 commands.
		assertEquals("[to Bob] Unknown or incomplete command\n".repeat(commands.length), run("Bob: /" + String.join("\nBob: /", commands)));
		assertTrue(run("op Bob\nBob: /mutelist").contains("[to Bob] No players are muted."));
	}

	@Test
	void inventoryViewsAreReadOnlyCopies() {
		// The optional fifth word "ender" puts the pearls in Bob's ender chest instead of his
		// inventory.
		run("join Alice\nop Alice\njoin Bob\ngive Bob minecraft:diamond 3\ngive Bob minecraft:ender_pearl 16 ender");
		assertTrue(run("Alice: /inv view Bob").contains("[to Alice] Bob's Inventory [0: 3 minecraft:diamond]"));
		assertTrue(run("Alice: /inv ender Bob").contains("[to Alice] Bob's Ender Chest [0: 16 minecraft:ender_pearl]"));
		// Clicking slot 0 of the view Alice opened must not move Bob's diamonds: Alice's items
		// stay empty and Bob keeps 3.
		assertTrue(run("click Alice 0\ninfo Alice\ninfo Bob").contains("items []\nBob in minecraft:overworld at 0.0 64.0 0.0 facing 0.0 0.0, invisible false, silent false, effects [], items [0: 3 minecraft:diamond]"));
		// The console has no player to open a menu for.
		assertTrue(run("inv view Bob").contains("A player is required to run this command here"));
	}

	@Test
	void muteDropsChatAndSurvivesARestart() throws Exception {
		String muted = run("join Alice\nop Alice\njoin Bob\nAlice: /mute Bob\nBob: hello");
		assertTrue(muted.contains("[to Alice] Muted Bob.\n[to Bob] You have been muted by an operator.\n[to Bob] You are muted and cannot send chat messages."));
		assertFalse(muted.contains("<Bob> hello"));
		// The mute reaches the data file at once, before any stop.
		assertTrue(Files.readString(dataFile()).contains(BOB));

		restart();
		assertTrue(run("join Bob\nBob: hi").contains("You are muted"));
	}

	@Test
	void unmuteFindsOfflinePlayersByRememberedName() throws Exception {
		run("join Bob\nmute Bob\nquit Bob");
		restart();
		// Bob is offline after the restart and is typed in odd case, so the mod must find him
		// through the name remembered in its data.
		assertTrue(run("unmute bOB").contains("Unmuted Bob."));
		assertTrue(Files.readString(dataFile()).contains("\"muted\": []"));
		assertTrue(run("join Bob\nBob: hi").contains("<Bob> hi"));
		assertTrue(run("mute Bob\nunmute Bob").contains("[to Bob] You have been unmuted by an operator."));
		assertTrue(run("unmute Nobody").contains("No known player named Nobody."));
	}

	@Test
	void muteListIsSortedIgnoringCase() {
		assertTrue(run("join zed\njoin Amy\njoin bob\nmute zed\nmute Amy\nmute bob\nmutelist").contains("Muted players: Amy, bob, zed"));
	}

	@Test
	void frozenPlayersArePinnedAndCannotActUntilUnfrozen() {
		// The tick lets the mod's end-of-tick handler put Fred back at the spot where he was
		// frozen, 0 64 0.
		run("join Fred\nfreeze Fred\nmove Fred 5 70 5\ntick");
		assertTrue(run("where Fred\nuse Fred").contains("Fred is in minecraft:overworld at 0.0 64.0 0.0.\nuse block FAIL, use item FAIL, attack FAIL"));
		// Freezing outlasts a quit and rejoin within the same process.
		assertTrue(run("quit Fred\njoin Fred\nmove Fred 5 70 5\ntick\nwhere Fred").contains("at 0.0 64.0 0.0."));
		assertTrue(run("unfreeze Fred\nmove Fred 5 70 5\ntick\nwhere Fred\nuse Fred").contains("at 5.0 70.0 5.0.\nuse block PASS, use item PASS, attack PASS"));
	}

	@Test
	void vanishLastsAndIsReappliedOnRejoinUntilToggledOff() {
		// After 100 ticks the invisibility still shows 40 ticks left, so the mod must keep
		// renewing it while Vera is vanished.
		String vanished = "invisible true, silent true, effects [MobEffectInstance[effect=minecraft:invisibility, duration=40, amplifier=0, ambient=false, visible=false, showIcon=false]]";
		assertTrue(run("join Vera\nop Vera\nVera: /vanish").contains("[to Vera] Vanish enabled."));
		assertTrue(run("tick 100\ninfo Vera").contains(vanished));
		assertTrue(run("quit Vera\njoin Vera\ninfo Vera").contains(vanished));
		assertTrue(run("Vera: /vanish\ninfo Vera").contains("[to Vera] Vanish disabled.\nVera in minecraft:overworld at 0.0 64.0 0.0 facing 0.0 0.0, invisible false, silent false, effects []"));
		assertTrue(run("vanish").contains("A player is required to run this command here"));
	}

	@Test
	void staffChatReachesOperatorsOnly() {
		String sent = run("join Alice\nop Alice\njoin Bob\nAlice: /sc hi");
		assertTrue(sent.contains("[to Alice] [Staff] Alice: hi"));
		assertFalse(sent.contains("[to Bob]"));
		// From the console the sender is named Server, and the message goes to each online
		// operator and is also printed to the console.
		assertTrue(run("staffchat hello all").contains("[to Alice] [Staff] Server: hello all\n[Staff] Server: hello all"));
	}

	@Test
	void seenTellsOnlineFromOffline() throws Exception {
		// Only the leading "20" of the timestamp is checked, since the time is the current one.
		assertTrue(run("join Bob\nseen bob").contains("Bob is online now. Last joined: 20"));
		assertTrue(run("quit Bob\nseen Bob").contains("Bob is offline. Last seen: 20"));
		assertTrue(run("seen Nobody").contains("No known player named Nobody."));

		// A random id that no player joins with, so Olga is known only by name and has no
		// last-seen time.
		writeData("{\"players\": {\"" + UUID.randomUUID() + "\": {\"name\": \"Olga\"}}}");
		assertTrue(run("seen olga").contains("Olga is offline. Last seen: unknown"));
	}

	@Test
	void whereTellsDimensionAndPosition() {
		// Coordinates print to one decimal, so 12.345 shows as 12.3.
		assertTrue(run("join Bob\nmove Bob 12.345 64 -5 minecraft:the_nether\nwhere Bob").contains("Bob is in minecraft:the_nether at 12.3 64.0 -5.0."));
	}

	@Test
	void quietTeleportMovesTheSenderToTheTarget() {
		run("join Alice\nop Alice\njoin Bob\nmove Bob 1 2 3 minecraft:the_end\nAlice: /tpquiet Bob");
		assertTrue(run("info Alice").contains("Alice in minecraft:the_end at 1.0 2.0 3.0"));
	}

	@Test
	void warningsAreStoredAndTold() throws Exception {
		assertTrue(run("join Bob\nwarn Bob spamming chat").contains("[to Bob] Warning from staff: spamming chat"));
		// A console warning carries the author Server, and the check also pins the saved JSON's
		// indentation.
		assertTrue(Files.readString(dataFile()).contains("\"author\": \"Server\",\n          \"text\": \"spamming chat\""));
	}

	@Test
	void notesAreNumberedAndNeedAKnownPlayer() {
		assertTrue(run("join Bob\nnotes Bob").contains("No staff notes for Bob."));
		String notes = run("notes add bob first\nnotes add BOB second\nnotes Bob");
		// Notes are numbered from 1 in the order added, and the name lookup ignores case for bob
		// and BOB.
		assertTrue(notes.contains("Staff notes for Bob:\n1. [") && notes.contains("] Server: first\n2. [") && notes.endsWith("] Server: second\n"));
		assertTrue(run("notes add Zed hello").contains("No known player named Zed. Player must join once before notes can be added."));
	}

	@Test
	void kickAllKeepsOperators() {
		String kicked = run("join Alice\nop Alice\njoin Bob\njoin Carl\nkickall Maintenance");
		// Alice is opped and stays, while the two others are disconnected with the given reason.
		assertTrue(kicked.contains("Bob left: Maintenance\nCarl left: Maintenance\nKicked 2 non-op player(s)."));
		// Bob is gone, so where cannot find him.
		assertTrue(run("where Alice\nwhere Bob").contains("Alice is in minecraft:overworld at 0.0 64.0 0.0.\nNo player was found"));
	}

	@Test
	void joinsAndQuitsAreRememberedAcrossRestarts() throws Exception {
		run("join Bob\nquit Bob");
		// The quit is saved at once with online false.
		assertTrue(Files.readString(dataFile()).contains("\"name\": \"Bob\",\n      \"online\": false"));
		restart();
		assertTrue(run("seen BOB\nnotes add bob hello").contains("Bob is offline. Last seen: 20"));
		assertTrue(run("notes Bob").contains("Server: hello"));
	}
}
