// Stand-in for the Bukkit API: a player of an offline-mode server, whose UUID follows from the name.
// No player is an operator, so a player holds none of the plugin's permissions.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
	private final String name;

	public Player(String name) {
		this.name = name;
	}

	public UUID getUniqueId() {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	public String getName() { return name; }
	public boolean hasPermission(String permission) { return false; }

	public void sendMessage(String message) {
		System.out.println("[to " + name + "] " + message);
	}
}
