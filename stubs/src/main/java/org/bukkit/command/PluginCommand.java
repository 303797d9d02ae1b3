// Stand-in for the Bukkit API: a command named in a plugin.yml, run by the plugin's executor.
package org.bukkit.command;

import java.util.List;

public class PluginCommand extends Command {
	private CommandExecutor executor;
	private TabCompleter completer;

	public PluginCommand(String name, String usage) {
		super(name);
		usageMessage = usage;
	}

	public void setExecutor(CommandExecutor executor) { this.executor = executor; }
	public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

	public boolean execute(CommandSender sender, String commandLabel, String[] args) {
		// Unlike Bukkit, which checks permission and replaces <command> in the usage, this stub
		// does neither.
		if (!executor.onCommand(sender, this, commandLabel, args)) sender.sendMessage(getUsage());
		return true;
	}

	public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
		return completer == null ? super.tabComplete(sender, alias, args) : completer.onTabComplete(sender, this, alias, args);
	}
}
