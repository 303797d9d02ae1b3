/*
 * Tab-completes only the first argument of the command, from a fixed list of four subcommands; at
 * any other argument count the list comes back empty.
 */
package com.ixvifen.util;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class NBS_Tab implements TabCompleter {
    private static final String[] SUBCOMMANDS = {"help", "load", "sync", "reload"};

    /**
     * Offers the subcommands that begin with what was typed, for the first argument only.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] arguments) {
        List<String> completions = new ArrayList<>();
        if (arguments.length == 1) {
            for (String subcommand : SUBCOMMANDS) {
                // The typed text is lowercased but the list entries are not, so "RE" still offers
                // reload, and an empty first argument matches all four.
                if (subcommand.startsWith(arguments[0].toLowerCase())) completions.add(subcommand);
            }
        }
        return completions;
    }
}
