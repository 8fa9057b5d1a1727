// Stand-in for the Bukkit server API.
package org.bukkit.configuration.file;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
	private final Map<String, Object> values;
	private final Map<String, Object> defaults = new LinkedHashMap<>();
	private boolean copyDefaults;

	private FileConfiguration(Map<String, Object> values) {
		this.values = values == null ? new LinkedHashMap<>() : values;
	}

	public static FileConfiguration loadConfiguration(File file) {
		try {
			return new FileConfiguration(new Yaml().load(Files.readString(file.toPath())));
		} catch (IOException e) {
			// Returns an empty configuration silently; Bukkit's YAML loader logs the failure.
			return new FileConfiguration(null);
		}
	}

	public void addDefault(String path, Object value) {
		defaults.put(path, value);
	}

	/** Stands for the options too: copyDefaults is the one the plug-ins set. */
	public FileConfiguration options() {
		return this;
	}

	public void copyDefaults(boolean value) {
		copyDefaults = value;
	}

	private Object get(String path) {
		return values.getOrDefault(path, defaults.get(path));
	}

	public int getInt(String path) {
		return get(path) instanceof Number number ? number.intValue() : 0;
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	public String getString(String path) {
		return Objects.toString(get(path), null);
	}

	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<>();
		if (get(path) instanceof List<?> items) {
			items.forEach(item -> list.add("" + item));
		}
		return list;
	}

	public void save(File file) {
		Map<String, Object> all = new LinkedHashMap<>(copyDefaults ? defaults : Map.of());
		all.putAll(values);
		file.getParentFile().mkdirs();
		try {
			Files.writeString(file.toPath(), new Yaml().dump(all));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
