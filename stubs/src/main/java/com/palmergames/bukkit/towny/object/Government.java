// Stand-in for Towny: what a town and a nation share. The UUID follows from the kind and the name,
// so that the servers of one network agree on it, as servers that share one Towny database do.
package com.palmergames.bukkit.towny.object;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import com.palmergames.bukkit.towny.object.economy.BankAccount;

public abstract class Government {
	private final String name;
	private final BankAccount account = new BankAccount();

	protected Government(String name) {
		this.name = name;
	}

	public String getName() { return name; }
	public BankAccount getAccount() { return account; }

	public UUID getUUID() {
		return UUID.nameUUIDFromBytes((getClass().getSimpleName() + ":" + name).getBytes(StandardCharsets.UTF_8));
	}

	public String toString() { return name; }
}
