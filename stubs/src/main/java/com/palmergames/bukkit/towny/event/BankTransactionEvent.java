// Stand-in for Towny: fired after money moves through a town's or a nation's bank.
package com.palmergames.bukkit.towny.event;

import com.palmergames.bukkit.towny.object.Transaction;
import com.palmergames.bukkit.towny.object.economy.BankAccount;

import org.bukkit.event.Event;

public class BankTransactionEvent extends Event {
	private final BankAccount account;
	private final Transaction transaction;

	public BankTransactionEvent(BankAccount account, Transaction transaction) {
		this.account = account;
		this.transaction = transaction;
	}

	public BankAccount getAccount() { return account; }
	public Transaction getTransaction() { return transaction; }
}
