// Stand-in for the Bukkit API: the server's commands by label.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandMap {
	private final Map<String, Command> known = new HashMap<>();

	/** Registers under prefix:name, and under the plain name while no other command holds it. */
	public void register(String fallbackPrefix, Command command) {
		String name = command.getName().toLowerCase();
		known.put(fallbackPrefix.toLowerCase() + ":" + name, command);
		known.putIfAbsent(name, command);
	}

	public Command getCommand(String label) {
		return known.get(label.toLowerCase());
	}

	/** Runs a typed line with the command of its first word; false when there is none. */
	public boolean dispatch(CommandSender sender, String commandLine) {
		String[] words = commandLine.split(" ");
		Command command = getCommand(words[0]);
		return command != null && command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
	}

	public List<String> tabComplete(CommandSender sender, String commandLine) {
		String[] words = commandLine.split(" ", -1);
		Command command = getCommand(words[0]);
		return command == null ? new ArrayList<>() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
	}
}
