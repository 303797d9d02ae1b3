// Stand-in for Towny, which no registry here serves: its towns, nations and residents, held in memory,
// and the part its commands play, as console commands of the stand-in server:
// town new <town> <player>, nation new <nation> <town>, town|nation deposit <player> <amount>,
// town tax <town> <amount>, nation tax <nation> <amount>,
// town delete <town>, nation delete <nation>, and towny, which lists the banks.
package com.palmergames.bukkit.towny;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.palmergames.bukkit.towny.event.BankTransactionEvent;
import com.palmergames.bukkit.towny.event.DeleteNationEvent;
import com.palmergames.bukkit.towny.event.DeleteTownEvent;
import com.palmergames.bukkit.towny.event.PreNewTownEvent;
import com.palmergames.bukkit.towny.event.nation.PreNewNationEvent;
import com.palmergames.bukkit.towny.object.Government;
import com.palmergames.bukkit.towny.object.Nation;
import com.palmergames.bukkit.towny.object.Resident;
import com.palmergames.bukkit.towny.object.Town;
import com.palmergames.bukkit.towny.object.Transaction;

import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.defaults.BukkitCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;

public class TownyUniverse implements Listener {
	private static TownyUniverse instance;
	final Map<String, Town> towns = new LinkedHashMap<>();
	private final Map<String, Nation> nations = new LinkedHashMap<>();
	private final Map<UUID, Resident> residents = new HashMap<>();
	private final PluginManager events;

	/** Towny of the server that owns these commands and events; the latest one made is the instance. */
	public TownyUniverse(CommandMap commands, PluginManager events) {
		instance = this;
		this.events = events;
		for (String name : new String[] {"town", "nation", "towny"}) {
			commands.register("towny", new BukkitCommand(name) {
				public boolean execute(CommandSender sender, String label, String[] args) {
					command(sender, getName(), args);
					return true;
				}
			});
		}
		events.registerEvents(this, null);
	}

	public static TownyUniverse getInstance() { return instance; }

	public Resident getResident(UUID uuid) {
		return residents.get(uuid);
	}

	/** Every player who joins has a resident. */
	@EventHandler
	public void onJoin(PlayerJoinEvent event) {
		resident(event.getPlayer());
	}

	private Resident resident(Player player) {
		return residents.computeIfAbsent(player.getUniqueId(), uuid -> new Resident());
	}

	private void command(CommandSender sender, String label, String[] args) {
		if (label.equals("towny")) {
			List<Government> banks = new ArrayList<>(towns.values());
			banks.addAll(nations.values());
			for (Government bank : banks) {
				sender.sendMessage(bank.getClass().getSimpleName() + " " + bank.getName() + ": " + bank.getAccount().getHoldingBalance());
			}
			return;
		}
		boolean town = label.equals("town");
		switch (args[0]) {
		case "new" -> {
			if (town) {
				events.callEvent(new PreNewTownEvent(args[1]));
				Town created = new Town(args[1]);
				towns.put(args[1], created);
				resident(new Player(args[2])).setTown(created);
			} else {
				events.callEvent(new PreNewNationEvent(args[1]));
				Nation created = new Nation(args[1]);
				nations.put(args[1], created);
				towns.get(args[2]).setNation(created);
			}
		}
		case "deposit", "tax" -> {
			// tax names the bank, and no player moves the money, as with taxes and upkeep.
			Player player = args[0].equals("deposit") ? new Player(args[1]) : null;
			Town home = player == null ? towns.get(args[1]) : residents.get(player.getUniqueId()).getTownOrNull();
			Government bank = town ? home : player == null ? nations.get(args[1]) : home.getNationOrNull();
			bank.getAccount().setBalance(bank.getAccount().getHoldingBalance() + Double.parseDouble(args[2]), args[0]);
			events.callEvent(new BankTransactionEvent(bank.getAccount(), new Transaction(player)));
		}
		case "delete" -> {
			if (town) {
				Town deleted = towns.remove(args[1]);
				residents.values().stream().filter(r -> r.getTownOrNull() == deleted).forEach(r -> r.setTown(null));
				events.callEvent(new DeleteTownEvent(deleted.getName(), deleted.getUUID()));
			} else {
				Nation deleted = nations.remove(args[1]);
				towns.values().stream().filter(t -> t.getNationOrNull() == deleted).forEach(t -> t.setNation(null));
				events.callEvent(new DeleteNationEvent(deleted.getName(), deleted.getUUID()));
			}
		}
		default -> {
			sender.sendMessage("Usage: " + label + " new|deposit|tax|delete ...");
			return;
		}
		}
		sender.sendMessage("[Towny] " + label + " " + String.join(" ", args) + ": done.");
	}
}
