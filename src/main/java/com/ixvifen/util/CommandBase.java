package com.ixvifen.util;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.defaults.BukkitCommand;
import org.bukkit.entity.Player;

/**
 * A command that registers itself in the server's command map, under "name:name", and under
 * "name" where no other command holds it.
 */
public abstract class CommandBase extends BukkitCommand implements CommandExecutor {
    private final boolean playerOnly;
    private int delay = 0;
    // Sender name to the time of its last use, in milliseconds.
    private final Map<String, Long> lastUses = new HashMap<>();

    public CommandBase(String command, boolean playerOnly) {
        super(command);
        this.playerOnly = playerOnly;
        try {
            // The Spigot API has no getter for the command map.
            Field field = Bukkit.getServer().getClass().getDeclaredField("commandMap");
            field.setAccessible(true);
            ((CommandMap) field.get(Bukkit.getServer())).register(command, this);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes each sender wait this many seconds between two uses.
     */
    public CommandBase enableDelay(int delay) {
        this.delay = delay;
        return this;
    }

    @Override
    public boolean execute(CommandSender sender, String alias, String[] arguments) {
        if (playerOnly && !(sender instanceof Player)) {
            Msg.send(sender, "Only players can use this command.", "&4");
            return true;
        }
        long now = System.currentTimeMillis();
        Long lastUse = lastUses.get(sender.getName());
        if (lastUse != null && now - lastUse < delay * 1000L) {
            Msg.send(sender, "Please wait " + delay + " seconds between two uses of this command.", "&4");
            return true;
        }
        lastUses.put(sender.getName(), now);
        if (!onCommand(sender, arguments)) Msg.send(sender, getUsage());
        return true;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] arguments) {
        return execute(sender, label, arguments);
    }

    public abstract boolean onCommand(CommandSender sender, String[] arguments);

    @Override
    public abstract String getUsage();
}
