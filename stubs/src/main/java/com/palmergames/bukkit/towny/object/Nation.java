// Stand-in for Towny.
package com.palmergames.bukkit.towny.object;

public class Nation extends Government {
	public Nation(String name) {
		super(name);
	}
}
