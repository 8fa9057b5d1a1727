// Stand-in for the Bukkit server API.
package org.bukkit.scheduler;

import java.util.*;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	private final List<Runnable> tasks = new ArrayList<>();

	/**
	 * Ignores the plug-in; Bukkit cancels its tasks on disable.
	 */
	public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		long[] wait = {delay};
		tasks.add(() -> {
			if (--wait[0] <= 0) {
				wait[0] = period;
				task.run();
			}
		});
		return tasks.size();
	}

	public void tick() {
		new ArrayList<>(tasks).forEach(Runnable::run);
	}
}
