// Stand-in for Towny, which no registry here serves.
package com.palmergames.bukkit.towny;

import java.util.ArrayList;
import java.util.List;

import com.palmergames.bukkit.towny.object.Town;

public class TownyAPI {
	private static final TownyAPI instance = new TownyAPI();

	public static TownyAPI getInstance() { return instance; }

	public List<Town> getTowns() {
		return new ArrayList<>(TownyUniverse.getInstance().towns.values());
	}
}
