// Stand-in for Towny: fired after money moves through a town's or a nation's bank.
package com.palmergames.bukkit.towny.event;

import com.palmergames.bukkit.towny.object.Transaction;

import org.bukkit.event.Event;

public class BankTransactionEvent extends Event {
	private final Transaction transaction;

	public BankTransactionEvent(Transaction transaction) {
		this.transaction = transaction;
	}

	public Transaction getTransaction() { return transaction; }
}
