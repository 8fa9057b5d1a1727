// Stand-in for the Bukkit server API.
package org.bukkit;

import java.io.*;
import java.util.*;
import java.util.concurrent.*;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
	private final File folder;
	private final List<World> worlds = new ArrayList<>();
	private final Map<String, Player> players = new LinkedHashMap<>();
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private long ticks;

	public Server(File folder, String... worldNames) {
		this.folder = folder;
		for (String name : worldNames) {
			worlds.add(new World(new File(folder, name)));
		}
		Bukkit.server = this;
	}

	public List<World> getWorlds() {
		return worlds;
	}

	public World getWorld(String name) {
		return worlds.stream().filter(world -> world.getName().equals(name)).findFirst().orElse(null);
	}

	public Collection<Player> getOnlinePlayers() {
		return players.values();
	}

	public void savePlayers() {
		// Writes only the online names to one players.dat, where Bukkit saves each player's data.
		World.write(new File(folder, "players.dat"), String.join("\n", players.keySet()));
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public void load(File file) throws Exception {
		JavaPlugin plugin = JavaPlugin.load(this, file, new File(folder, "plugins"));
		plugins.add(plugin);
		plugin.onEnable();
	}

	public synchronized void tick() {
		if (++ticks % 6000 == 0) {
			worlds.stream().filter(world -> world.autoSave).forEach(World::save);
		}
		scheduler.tick();
	}

	/** Runs a console line; false once "stop" has disabled the plug-ins. */
	public synchronized boolean console(String line) {
		String[] words = line.trim().split(" +");
		if (words[0].equals("stop")) {
			// Only runs each plug-in's onDisable; unlike a real shutdown, no world is saved, so a
			// save after stop comes from a plug-in.
			plugins.forEach(JavaPlugin::onDisable);
			return false;
		}
		try {
			switch (words[0]) {
				case "join" -> players.put(words[1], new Player(words[1]));
				case "op" -> players.get(words[1]).setOp(true);
				case "as" -> dispatch(players.get(words[1]), Arrays.copyOfRange(words, 2, words.length));
				default -> dispatch(new CommandSender("CONSOLE", true), words);
			}
		} catch (RuntimeException e) {
			System.out.println(e);
		}
		return true;
	}

	private void dispatch(CommandSender sender, String[] words) {
		for (JavaPlugin plugin : plugins) {
			PluginCommand command = plugin.getCommand(words[0]);
			if (command != null) {
				command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
				return;
			}
		}
		System.out.println("Unknown command");
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."), args);
		File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			server.load(jar);
		}
		Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(server::tick, 50, 50, TimeUnit.MILLISECONDS);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		do {
			line = in.readLine();
		} while (server.console(line == null ? "stop" : line));
		System.exit(0);
	}
}
