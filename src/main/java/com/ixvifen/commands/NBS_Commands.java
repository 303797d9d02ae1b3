package com.ixvifen.commands;

import com.ixvifen.NetworkBankSync;
import com.ixvifen.util.CommandBase;
import com.ixvifen.util.Msg;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class NBS_Commands implements CommandExecutor {
	
	private NetworkBankSync nbs = NetworkBankSync.getInstance().getMain();
	/**
	 * Copied once when this object is built, so later changes to nbs.enabled are not seen by these
	 * commands.
	 */
	private boolean enabled = nbs.enabled;
	
	public NBS_Commands() {		
		// Registering /nbs command.
		new CommandBase("nbs",false) {
			@Override
			public boolean onCommand(CommandSender sender, String[] arguments) {
				return NBS_Commands.this.commands(sender, arguments);
			}
			
			@Override
			public String getUsage() {
				return "/nbs [help|load|sync|reload]";
			}
		}.enableDelay(2);
	}	

	public boolean onCommand(CommandSender sender, Command command, String label, String[] arguments) {
		return commands(sender,arguments);

	}
	
	/**
	 * Dispatches on argument count: no arguments shows plugin info, one argument picks a
	 * subcommand, and any other count gets an error. A subcommand the sender lacks permission for
	 * returns false; every other path returns true.
	 */
	public boolean commands(CommandSender sender, String[] arguments) {
		
		switch (arguments.length) {

		case 0:
			// Command /nbs [nothing]
			if (sender.hasPermission("NetworkBankSync.command")) {
				if (enabled) Msg.send(sender, "[NetworkBankSync] Base command initiated.", "&2");
				if (nbs != null) Msg.send(sender, nbs.help.pluginInfo(nbs.getMain()), "&2");
			}//if Permission
			break;
		// Subcommand names match without regard to case, so SYNC and sync behave the same.
		case 1:
			// sync command. Syncs the server from MySQL.
			if (arguments[0].equalsIgnoreCase("sync")) {
				if(sender.hasPermission("NetworkBankSync.command.sync")) {
					Msg.send(sender, "[NetworkBankSync] Sync initiated from MySQL...");
					if (nbs != null) nbs.sync(sender);
					return true;
				} else return false; // if sender lacks of permission
		    // load command. Loads the server data into MySQL.
			} else if (arguments[0].equalsIgnoreCase("load")) {
				if(sender.hasPermission("NetworkBankSync.command.load")) {
					Msg.send(sender, "[NetworkBankSync] Loading data into MySQL...");
					if (nbs != null) nbs.load();
					return true;
				} else return false; // if sender lacks of permission
			// Help command. Shows the help text.	
			} else if (arguments[0].equalsIgnoreCase("help")) {
				if(sender.hasPermission("NetworkBankSync.command.help")) {
					Msg.send(sender, "[NetworkBankSync] Help info command issued.");
					String[] message = nbs.help.helpCommand();					
					Msg.send(sender, message, "&2");
					return true;
				} else return false; // if sender lacks of permission
			// Reload command
			} else if (arguments[0].equalsIgnoreCase("reload")) {
				if(sender.hasPermission("NetworkBankSync.command.reload")) {
					Msg.send(sender, "[NetworkBankSync] Reloading command initiated.");
					nbs.reload(sender);
					return true;
				} else return false;
			// Invalid subcommand.	
			} else {
				Msg.send(sender, "[NetworkBankSync] Incorrect subcommand. Use /nbs help for more info.", "&4");
				// Leaves the switch here, so the argument-count error below is not sent as well.
				break;
			}//if command
		default:
			// Incorrect number of args.
			Msg.send(sender, "[NetworkBankSync] Incorrect number of arguments. Use /nbs help for more info.", "&4");
			break;
		}//switch
		
		
		return true;
	}

}// MAIN - NBS_Commands
