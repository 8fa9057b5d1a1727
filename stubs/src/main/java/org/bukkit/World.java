// Stand-in for the Bukkit server API.
package org.bukkit;

import java.io.*;
import java.nio.file.Files;

public class World {
	private final File folder;
	boolean autoSave = true;

	World(File folder) {
		this.folder = folder;
		folder.mkdirs();
	}

	public String getName() {
		return folder.getName();
	}

	public void setAutoSave(boolean value) {
		autoSave = value;
	}

	/**
	 * Writes only the name, not world data, to level.dat.
	 */
	public void save() {
		write(new File(folder, "level.dat"), getName());
	}

	static void write(File file, String text) {
		try {
			Files.writeString(file.toPath(), text);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
