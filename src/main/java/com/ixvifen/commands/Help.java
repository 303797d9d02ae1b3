/*
 * Builds the chat lines for the /nbs command: a fixed list of subcommands, and an info block read
 * from the plugin description. Nothing is cached, and each call returns a new array.
 */
package com.ixvifen.commands;

import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class Help {
	
	public String[] helpCommand() {
		String[] message = {"&2==============================",
				"&2NetworkBankSync Help",
				"&2/nbs",
				"&2/nbs help",
				"&2/nbs load",
				"&2/nbs sync",
				"&2/nbs reload",
				"&2=============================="
		};

		return message;
	}
	
	public String[] pluginInfo(JavaPlugin javaPlugin) {
		final String version = javaPlugin.getDescription().getVersion();
		// get(0) expects the plugin description to name at least one author; an empty list throws.
		final List<String> authors = javaPlugin.getDescription().getAuthors();
		final String[] message = {"&2=========NetworkBankSync==========", 
				"&2Author: " + authors.get(0),
				"",
				"&2Version: " + version,
				"",
				"&2Support: https://discord.gg/exampleinvite",
				"==================================",
			
		};
		return message;
	}
}
