// Stand-in for the Minecraft server, which no registry here serves. It loads the plugins in plugins/,
// enables them, runs tasks on one main thread at 20 ticks a second and takes console lines:
// join <player>, quit <player>, tab <line>, stop, and any command, Towny's stand-in commands among them.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import com.palmergames.bukkit.towny.TownyUniverse;

import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class Server {
	private final File folder;
	private final CommandMap commandMap = new CommandMap();
	private final PluginManager pluginManager = new PluginManager();
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final Map<String, Player> players = new LinkedHashMap<>();
	private final ScheduledExecutorService mainThread = Executors.newSingleThreadScheduledExecutor();

	/** Holds every permission and prints each message on its own line. */
	private final CommandSender console = new CommandSender() {
		public void sendMessage(String message) { System.out.println(message); }
		public boolean hasPermission(String permission) { return true; }
		public String getName() { return "CONSOLE"; }
	};

	final BukkitScheduler scheduler = new BukkitScheduler() {
		public BukkitTask runTask(Plugin plugin, Runnable task) {
			return runTaskLater(plugin, task, 1);
		}

		public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
			return cancelling(mainThread.schedule(logged(task), delay * 50, TimeUnit.MILLISECONDS));
		}

		/** A period below one tick runs every tick. */
		public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
			return cancelling(mainThread.scheduleAtFixedRate(logged(task), delay * 50, Math.max(1, period) * 50, TimeUnit.MILLISECONDS));
		}

		public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
			return cancelling(CompletableFuture.runAsync(logged(task)));
		}
	};

	/** The server of this folder, whose plugins/ holds the plugins and their data, with Towny's stand-in running. */
	public Server(File folder) {
		this.folder = folder;
		Bukkit.server = this;
		new TownyUniverse(commandMap, pluginManager);
	}

	private static BukkitTask cancelling(Future<?> future) {
		return () -> future.cancel(false);
	}

	private static Runnable logged(Runnable task) {
		return () -> {
			try {
				task.run();
			} catch (RuntimeException | Error e) {
				Bukkit.getLogger().log(Level.SEVERE, "Error on the server thread: " + e, e);
			}
		};
	}

	/** Runs the task on the main thread and waits for it. */
	public void runOnMain(Runnable task) {
		try {
			mainThread.submit(logged(task)).get();
		} catch (InterruptedException | ExecutionException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Loads the plugin whose plugin.yml the class loader holds, makes its commands and enables it. */
	public void loadPlugin(ClassLoader loader) {
		runOnMain(() -> {
			try {
				PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
				JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
				plugin.init(description, new File(folder, "plugins/" + description.getName()));
				description.getCommands().forEach((name, command) ->
						commandMap.register(description.getName(), new PluginCommand(name, String.valueOf(command.get("usage")))));
				plugins.add(plugin);
				plugin.getLogger().info("Enabling " + description.getName() + " v" + description.getVersion());
				plugin.setEnabled(true);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/** Runs one console line on the main thread and waits for it. */
	public void console(String line) {
		runOnMain(() -> {
			String[] words = line.split(" ", 2);
			switch (words[0]) {
			case "join" -> {
				Player player = new Player(words[1]);
				players.put(words[1], player);
				pluginManager.callEvent(new PlayerJoinEvent(player));
			}
			case "quit" -> {
				Player player = players.remove(words[1]);
				pluginManager.callEvent(new PlayerQuitEvent(player != null ? player : new Player(words[1])));
			}
			case "tab" -> console.sendMessage(String.join(" ", commandMap.tabComplete(console, words[1])));
			default -> {
				if (!dispatchCommand(console, line)) console.sendMessage("Unknown command.");
			}
			}
		});
	}

	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		return commandMap.dispatch(sender, commandLine);
	}

	/** Disables the plugins and ends the main thread. */
	public void stop() {
		runOnMain(() -> plugins.forEach(plugin -> plugin.setEnabled(false)));
		mainThread.shutdownNow();
	}

	public PluginManager getPluginManager() { return pluginManager; }
	public CommandSender getConsoleSender() { return console; }
	public Collection<Player> getOnlinePlayers() { return players.values(); }
	public PluginCommand getPluginCommand(String name) { return (PluginCommand) commandMap.getCommand(name); }

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."));
		File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			server.loadPlugin(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
		}
		BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = input.readLine()) != null && !line.trim().equals("stop");) {
			if (!line.isBlank()) server.console(line);
		}
		server.stop();
		System.exit(0);
	}
}
