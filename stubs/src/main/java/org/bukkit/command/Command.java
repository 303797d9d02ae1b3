// Stand-in for the Bukkit API: a command of the command map.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public abstract class Command {
	private final String name;
	protected String usageMessage = "";

	protected Command(String name) {
		this.name = name;
	}

	public String getName() { return name; }
	public String getUsage() { return usageMessage; }

	public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

	public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
		return new ArrayList<>();
	}
}
