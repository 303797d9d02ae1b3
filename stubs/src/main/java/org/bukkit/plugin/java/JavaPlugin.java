// Stand-in for the Bukkit API: the base class of a plugin's main class.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
	private PluginDescriptionFile description;
	private File dataFolder;
	private Logger logger;
	private FileConfiguration config;
	private boolean enabled;

	/** Called by the server once it has made the plugin. */
	public void init(PluginDescriptionFile description, File dataFolder) {
		this.description = description;
		this.dataFolder = dataFolder;
		logger = new Logger(description.getName(), null) {
			public void log(LogRecord record) {
				record.setMessage("[" + description.getName() + "] " + record.getMessage());
				super.log(record);
			}
		};
		logger.setParent(Bukkit.getLogger());
	}

	public void onEnable() {}
	public void onDisable() {}

	public void setEnabled(boolean enabled) {
		if (this.enabled == enabled) return;
		this.enabled = enabled;
		if (enabled) onEnable(); else onDisable();
	}

	public boolean isEnabled() { return enabled; }
	public PluginDescriptionFile getDescription() { return description; }
	public Logger getLogger() { return logger; }
	public File getDataFolder() { return dataFolder; }
	public Server getServer() { return Bukkit.getServer(); }
	public PluginCommand getCommand(String name) { return getServer().getPluginCommand(name); }

	public FileConfiguration getConfig() {
		if (config == null) reloadConfig();
		return config;
	}

	public void reloadConfig() {
		// Unlike Bukkit, the jar's config.yml is not set as defaults here, so values missing on
		// disk read as absent.
		config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
	}

	/** Copies the config.yml of the plugin's jar into its data folder, unless one is there. */
	public void saveDefaultConfig() {
		File file = new File(dataFolder, "config.yml");
		if (file.exists()) return;
		// A jar without config.yml fails here with a NullPointerException, where Bukkit throws
		// IllegalArgumentException.
		try (InputStream stream = getClass().getClassLoader().getResourceAsStream("config.yml")) {
			dataFolder.mkdirs();
			Files.copy(stream, file.toPath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
