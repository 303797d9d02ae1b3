// Stand-in for Towny: fired before a nation is made.
package com.palmergames.bukkit.towny.event.nation;

import org.bukkit.event.Event;

public class PreNewNationEvent extends Event {
	private final String name;

	public PreNewNationEvent(String name) {
		this.name = name;
	}

	public String getNationName() { return name; }
}
