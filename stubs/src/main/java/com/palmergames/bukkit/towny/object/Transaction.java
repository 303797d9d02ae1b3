// Stand-in for Towny: a bank transaction, made by a player or, as taxes and upkeep are, by none.
package com.palmergames.bukkit.towny.object;

import org.bukkit.entity.Player;

public class Transaction {
	private final Player player;

	public Transaction(Player player) {
		this.player = player;
	}

	public Player getPlayer() { return player; }
}
