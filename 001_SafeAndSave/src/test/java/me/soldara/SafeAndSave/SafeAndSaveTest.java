/*
 * Tests the SafeAndSave plug-in end to end on a simulated server. start writes config.yml into a
 * temporary plugins folder, sends System.out into a shared buffer and loads the compiled plug-in
 * from target/classes. run then feeds console lines and ticks and returns only the output they
 * produced. The assertions check log and chat text, the config the plug-in writes back, and which
 * worlds got a level.dat, so start must come before run or saved.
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
	 * System.out is redirected and the config written before load, so both the enable-time log
	 * lines and the values onEnable reads are in place.
	 */
	private void start(String values) throws Exception {
		System.setOut(new PrintStream(out, true));
		// ExampleWorld1 is in the plug-in's default list and world is not, so saved() can tell
		// per-world saving from saving every world.
		server = new Server(folder.getRoot(), "ExampleWorld1", "world");
		config = folder.newFolder("plugins", "SafeAndSave").toPath().resolve("config.yml");
		Files.writeString(config, values);
		server.load(new File("target/classes"));
	}

	/**
	 * The buffer is cleared first, so the result covers only these lines and ticks; with zero
	 * ticks only the commands run.
	 */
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
		start("Delay: 1\n");
		assertTrue(out.toString().contains("Save in every 1 minute! EnablePerWorldSave:true"));
		assertEquals("Delay: 1\nEnablePerWorldSave: true\nWorlds: [ExampleWorld1, YourWorld2, SunWorld32]\n", Files.readString(config));
		// 6000 ticks reach the server's autosave, so world would be written unless the plug-in
		// turned autosave off.
		run(6000);
		assertFalse(saved("world"));
	}

	@Test
	public void timedSaveWritesListedWorldsAndPlayers() throws Exception {
		start("");
		// With an empty config the timed save stays silent through tick 11999 and fires on tick
		// 12000.
		assertEquals("", run(11999));
		assertEquals("[SafeAndSave] Starting world save\n[SafeAndSave] World save completed\n", run(1));
		assertTrue(saved("ExampleWorld1") && !saved("world") && new File(folder.getRoot(), "players.dat").exists());
	}

	@Test
	public void timedSaveWithoutPerWorldSavesAllWorlds() throws Exception {
		start("EnablePerWorldSave: false\n");
		run(12000);
		assertTrue(saved("ExampleWorld1") && saved("world"));
	}

	@Test
	public void saveCommandNeedsPermissionAndOtherArgumentsGetUsage() throws Exception {
		start("");
		// Steve joins without op, so the command is refused and no world is written.
		assertEquals("Steve: You do not have the required permissions\n", run(0, "join Steve", "as Steve sas save"));
		assertFalse(saved("ExampleWorld1"));
		assertTrue(run(0, "op Steve", "as Steve sas save").endsWith("Steve: Succesfully save!\n") && saved("ExampleWorld1"));
		assertTrue(run(0, "sas save").endsWith("CONSOLE: Succesfully save!\n"));
		// A bare sas and an unknown argument both reply with the usage line.
		assertEquals("CONSOLE: /sas save\nCONSOLE: /sas save\n", run(0, "sas", "sas foo"));
	}
}
