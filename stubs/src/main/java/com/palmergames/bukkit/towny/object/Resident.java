// Stand-in for Towny: a player's resident, in a town or not.
package com.palmergames.bukkit.towny.object;

public class Resident {
	private Town town;

	public boolean hasTown() { return town != null; }
	public Town getTownOrNull() { return town; }
	public void setTown(Town town) { this.town = town; }
}
