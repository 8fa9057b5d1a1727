/*
 * Tests the SafeAndSave plug-in end to end on a simulated server. start writes config.yml into a
 * temporary plugins folder, captures System.out, loads target/classes and joins the player Steve,
 * and run feeds console lines and ticks and returns only the output they produced. The assertions
 * cover the defaults written back to config.yml, timed and command-driven saves, in-game messages
 * with & codes turned into §, reload, stop, the help text and the static setColors helper. saved()
 * checks a world by the level.dat that World.save writes.
 */
package me.soldara.SafeAndSave;

import static org.junit.Assert.*;

import java.io.*;
import java.nio.file.*;
import org.bukkit.Server;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class SafeAndSaveTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;
	private Path config;

	/**
	 * The config must exist before load so onEnable reads it; Steve is joined last and without op,
	 * giving every test a message recipient who lacks permission.
	 */
	private void start(String values) throws Exception {
		System.setOut(new PrintStream(out, true));
		server = new Server(folder.getRoot(), "ExampleWorld1", "world");
		config = folder.newFolder("plugins", "SafeAndSave").toPath().resolve("config.yml");
		Files.writeString(config, values);
		server.load(new File("target/classes"));
		server.console("join Steve");
	}

	private String run(int ticks, String... lines) {
		out.reset();
		for (String line : lines) {
			server.console(line);
		}
		for (int i = 0; i < ticks; i++) {
			server.tick();
		}
		return out.toString();
	}

	private boolean saved(String world) {
		return new File(folder.getRoot(), world + "/level.dat").exists();
	}

	@Test
	public void enableAddsDefaultsKeepsValuesAndTurnsAutosaveOff() throws Exception {
		start("SaveDelay: 1\n");
		// The enable log gives the delay and each switch on its own line.
		assertTrue(out.toString().contains("1 minute!\n[SafeAndSave] EnablePerWorldSaving:true\n[SafeAndSave] EnableInGameMessages:true"));
		// Each default key is written back in default order, while the file's SaveDelay: 1 keeps
		// its value.
		assertEquals("SaveDelay: 1\nEnablePerWorldSave: true\nSavedWorlds: [ExampleWorld1, YourWorld2, SunWorld32]\n"
				+ "EnableInGameMessage: true\nString1: '&b[YourServer]&aStarting world saving'\n"
				+ "String2: '&b[YourServer]&aWorlds are successfully saved!'\nEnableDebugMessages: false\n", Files.readString(config));
		// After 6000 ticks world is still unsaved, which shows autosave was turned off.
		run(6000);
		assertFalse(saved("world"));
	}

	@Test
	public void timedSaveTellsPlayersAndSavesListedWorlds() throws Exception {
		start("");
		assertEquals("", run(11999));
		// & in String1 and String2 becomes § before each online player gets them, between the
		// start and completion log lines.
		assertEquals("[SafeAndSave] Starting world save\nSteve: §b[YourServer]§aStarting world saving\n"
				+ "Steve: §b[YourServer]§aWorlds are successfully saved!\n[SafeAndSave] World save completed\n", run(1));
		assertTrue(saved("ExampleWorld1") && !saved("world") && new File(folder.getRoot(), "players.dat").exists());
	}

	@Test
	public void saveCommandNeedsPermission() throws Exception {
		start("");
		assertEquals("Steve: You do not have the required permissions\n", run(0, "as Steve sas save"));
		assertFalse(saved("ExampleWorld1"));
		run(0, "op Steve");
		assertTrue(run(0, "as Steve sas save").endsWith("Steve: §aSuccesfully save!\n") && saved("ExampleWorld1"));
		assertTrue(run(0, "sas save").endsWith("CONSOLE: §aSuccesfully save!\n"));
	}

	@Test
	public void reloadReadsTheEditedFile() throws Exception {
		start("");
		assertEquals("Steve: You do not have the required permissions\n", run(0, "as Steve sas reload"));
		// Changes the file on disk: String1's text becomes New and world is put at the front of
		// SavedWorlds; only sas reload makes the plug-in see this.
		Files.writeString(config, Files.readString(config).replace("&aStarting world saving", "New").replace("[Ex", "[world, Ex"));
		assertEquals("CONSOLE: §aSuccesfully reload!\n", run(0, "sas reload"));
		// The save after reload uses both the new text and the new list, so world now gets a
		// level.dat.
		assertTrue(run(0, "sas save").contains("Steve: §b[YourServer]New\n") && saved("world"));
	}

	@Test
	public void bareCommandShowsHelp() throws Exception {
		start("");
		assertEquals("CONSOLE: §a===SafeAndSave v0.2.1===\nCONSOLE: /sas save\nCONSOLE: /sas reload\n", run(0, "sas"));
	}

	@Test
	public void stopSavesOnceMore() throws Exception {
		start("");
		// stop only calls onDisable, so ExampleWorld1 being written shows the plug-in saves on
		// disable.
		run(0, "stop");
		assertTrue(saved("ExampleWorld1"));
	}

	@Test
	public void shortStringsGiveTheErrorNotice() throws Exception {
		// A one-character String1 and an empty String2 each give the error line instead of their
		// text, so it appears twice in a row.
		start("String1: x\nString2: ''\n");
		String error = "Steve: §c§l[ERROR]§r§cWrong string in config.yml!\n";
		assertTrue(run(0, "sas save").contains(error + error));
	}

	@Test
	public void setColorsTurnsStyleAndLowercaseHexCodes() {
		// &r, &l, &m, &o, &n and &a become § codes, the upper-case &A is left as is, and null
		// gives a fixed error text.
		assertEquals("§r§l§m§o§n§a&A", SafeAndSave.setColors("&r&l&m&o&n&a&A"));
		assertEquals("[ERROR] - no string", SafeAndSave.setColors(null));
	}

	@Test
	public void debugLineNamesEachLoadedListedWorld() throws Exception {
		start("EnableDebugMessages: true\n");
		// Only ExampleWorld1 gets a debug line, since the other listed worlds are not loaded; it
		// falls between Steve's two messages.
		assertTrue(run(0, "sas save").contains("saving\n[SafeAndSave] Saved world: ExampleWorld1\nSteve"));
	}

	@Test
	public void withoutPerWorldAndMessagesAllWorldsSaveSilently() throws Exception {
		start("EnablePerWorldSave: false\nEnableInGameMessage: false\n");
		// With both switches off Steve gets no message and every loaded world, listed or not, is
		// saved.
		assertFalse(run(0, "sas save").contains("Steve"));
		assertTrue(saved("ExampleWorld1") && saved("world"));
	}
}
