// Stand-in for Towny: a town's or a nation's bank.
package com.palmergames.bukkit.towny.object.economy;

public class BankAccount {
	private double balance;

	public double getHoldingBalance() { return balance; }

	public boolean setBalance(double amount, String reason) {
		balance = amount;
		return true;
	}
}
