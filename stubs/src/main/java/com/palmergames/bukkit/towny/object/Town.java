// Stand-in for Towny.
package com.palmergames.bukkit.towny.object;

public class Town extends Government {
	private Nation nation;

	public Town(String name) {
		super(name);
	}

	public boolean hasNation() { return nation != null; }
	public Nation getNationOrNull() { return nation; }
	/**
	 * Only stores the nation; in Towny, setting a town's nation also adds the town to that
	 * nation's towns.
	 */
	public void setNation(Nation nation) { this.nation = nation; }
}
