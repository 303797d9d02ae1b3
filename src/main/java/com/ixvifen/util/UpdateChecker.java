package com.ixvifen.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class UpdateChecker {
    private final JavaPlugin plugin;
    private final int resourceId;

    public UpdateChecker(JavaPlugin plugin, int resourceId) {
        this.plugin = plugin;
        this.resourceId = resourceId;
    }

    /**
     * Asks SpigotMC for the latest published version, off the main thread, and hands its first word
     * to the consumer. The system property networkbanksync.updateUrl replaces the address. A failure
     * is logged in one line and the consumer is not called.
     */
    public void getVersion(final Consumer<String> consumer) {
        Bukkit.getScheduler().runTaskAsynchronously(this.plugin, () -> {
            String address = System.getProperty("networkbanksync.updateUrl",
                    "https://api.spigotmc.org/legacy/update.php?resource=" + this.resourceId);
            try (InputStream stream = new URL(address).openStream(); Scanner scanner = new Scanner(stream)) {
                if (scanner.hasNext()) consumer.accept(scanner.next());
            } catch (IOException e) {
                this.plugin.getLogger().warning("Cannot look for updates: " + e);
            }
        });
    }
}
