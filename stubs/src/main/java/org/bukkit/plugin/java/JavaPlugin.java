// Stand-in for the Bukkit server API.
package org.bukkit.plugin.java;

import java.io.*;
import java.net.*;
import java.util.*;
import java.util.logging.*;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {
	private Server server;
	private Logger logger;
	private File configFile;
	private FileConfiguration config;
	private final Map<String, PluginCommand> commands = new HashMap<>();

	/** Loads a jar or classes folder by its plugin.yml, in a class loader of its own. */
	public static JavaPlugin load(Server server, File file, File pluginsFolder) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, JavaPlugin.class.getClassLoader());
		Map<String, Map<String, ?>> description;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			description = new Yaml().load(in);
		}
		Object name = description.get("name");
		System.out.println("Loading " + name + " v" + description.get("version"));
		JavaPlugin plugin = (JavaPlugin) loader.loadClass("" + description.get("main")).getConstructor().newInstance();
		plugin.server = server;
		plugin.configFile = new File(pluginsFolder, name + "/config.yml");
		plugin.logger = new Logger("" + name, null) {
			@Override
			public void log(LogRecord record) {
				System.out.println("[" + name + "] " + record.getMessage());
			}
		};
		for (String command : description.getOrDefault("commands", Map.of()).keySet()) {
			plugin.commands.put(command, new PluginCommand());
		}
		return plugin;
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public Server getServer() {
		return server;
	}

	public Logger getLogger() {
		return logger;
	}

	public PluginCommand getCommand(String name) {
		return commands.get(name);
	}

	public FileConfiguration getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}

	public void reloadConfig() {
		// Reads only the file; Bukkit also sets defaults from the jar's config.yml.
		config = FileConfiguration.loadConfiguration(configFile);
	}

	public void saveConfig() {
		// Throws UncheckedIOException where Bukkit's saveConfig logs the error.
		getConfig().save(configFile);
	}
}
