// Stand-in for Towny: fired before a town is made.
package com.palmergames.bukkit.towny.event;

import org.bukkit.event.Event;

public class PreNewTownEvent extends Event {
	private final String name;

	public PreNewTownEvent(String name) {
		this.name = name;
	}

	public String getTownName() { return name; }
}
