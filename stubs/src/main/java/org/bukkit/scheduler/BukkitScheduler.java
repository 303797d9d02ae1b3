// Stand-in for the Bukkit API. Delays and periods are in ticks, 20 a second; all but the
// asynchronous task run on the server's main thread.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
	BukkitTask runTask(Plugin plugin, Runnable task);
	BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);
	BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);
	BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task);
}
