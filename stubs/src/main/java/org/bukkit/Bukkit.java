// Stand-in for the Bukkit API, which no registry here serves: static access to the running stand-in server.
package org.bukkit;

import java.util.Collection;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
	static Server server;
	private static final Logger logger = Logger.getLogger("Minecraft");

	static {
		// The console shows log records on standard output, one line each, beside the messages sent to it.
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			public void publish(LogRecord record) {
				System.out.println("[" + record.getLevel() + "] " + record.getMessage());
				if (record.getThrown() != null) record.getThrown().printStackTrace(System.out);
			}
			public void flush() {}
			public void close() {}
		});
	}

	public static Server getServer() { return server; }
	public static Logger getLogger() { return logger; }
	public static BukkitScheduler getScheduler() { return server.scheduler; }
	public static Collection<Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
	public static boolean getOnlineMode() { return false; }
	public static String getVersion() { return "stand-in"; }
	public static String getName() { return "StandInServer"; }
}
