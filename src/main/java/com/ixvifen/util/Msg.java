/*
 * Sends chat messages prefixed with '&' color codes, translated to Minecraft colors. Single-string
 * and array overloads default to "&a" or repeat one prefix per line, then funnel into the two core
 * senders.
 */
package com.ixvifen.util;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class Msg {
    public static void send(CommandSender sender, String message) {
        send(sender, message, "&a");
    }

    public static void send(CommandSender sender, String message, String prefix) {
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + message));
    }
    
    public static void send(CommandSender sender, String[] message) {
        String[] prefix = new String[message.length];
        for(int i = 0; i < message.length; i++) prefix[i] = "&a";
        send(sender, message, prefix);
    }

    public static void send(CommandSender sender, String[] message, String prefix) {
        String[] prefixes = new String[message.length];
        for(int i = 0; i < message.length; i++) prefixes[i] = prefix;
        send(sender, message, prefixes);
    }

    /**
     * Each line pairs with the prefix at the same index, so prefix must be at least as long as
     * message; each line goes out as a separate message.
     */
    public static void send(CommandSender sender, String[] message, String[] prefix) {
        for(int i = 0; i < message.length; i++) sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix[i] + message[i]));
    }
}
