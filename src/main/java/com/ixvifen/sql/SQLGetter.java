/*
 * Keeps town and nation bank balances in two SQL tables named by the given prefix plus _TOWN or
 * _NATION, each holding a name as primary key, a UUID and a MONEY value. createTable has to run
 * first. The create methods then insert rows with only a name and a UUID, and the setMoney methods
 * fill in MONEY. Lookups, reads and deletes all match on the UUID column. Each method prepares its
 * statement on plugin.SQL's connection inside try-with-resources; on SQLException it writes the
 * stack trace to the server log only when the debug flag is set, then returns false, 0 or nothing.
 */
package com.ixvifen.sql;

import com.ixvifen.NetworkBankSync;
import com.palmergames.bukkit.towny.object.Nation;
import com.palmergames.bukkit.towny.object.Resident;
import com.palmergames.bukkit.towny.object.Town;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

import org.bukkit.Bukkit;

public class SQLGetter {

	/**
	 * Owner of the SQL field whose connection every query here uses.
	 */
	private NetworkBankSync plugin;
	/**
	 * Debug switch: when false, SQL errors and the table-creation notices are not logged at all.
	 */
	private boolean enabled = false;
	/**
	 * Prefix joined straight into each statement's text, because JDBC cannot bind table names as
	 * parameters; a prefix of game gives game_TOWN and game_NATION.
	 */
	private String table = "";

	public SQLGetter(NetworkBankSync plugin, boolean enabled, String table) {
		this.plugin = plugin;
		this.enabled = enabled;
		this.table = table;
	}

	/**
	 * Runs the two CREATE TABLE IF NOT EXISTS statements in separate try blocks, so a failure on
	 * the town table still lets the nation table be tried; repeated calls change nothing once both
	 * tables exist.
	 */
	public void createTable() {
		// The primary key is the town name rather than the UUID, so two towns sharing a name
		// cannot both be stored.
		try (PreparedStatement ps = plugin.SQL.getConnection().prepareStatement("CREATE TABLE IF NOT EXISTS " + table
					+ "_TOWN (TOWN VARCHAR(255),UUID VARCHAR(100),MONEY DOUBLE(100, 2),PRIMARY KEY (TOWN))")) {
			ps.executeUpdate();
			if (this.enabled)
				Bukkit.getLogger().info("[NetworkBankSync] Table " + table + "_TOWN exists or created.");
		} catch (SQLException e) {
			if (this.enabled) {
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				Bukkit.getLogger().warning("[NetworkBankSync] " + errors);
			} // if enable debug
		} // catch

		// Same layout as the town table, keyed by nation name.
		try (PreparedStatement ps = plugin.SQL.getConnection()
					.prepareStatement("CREATE TABLE IF NOT EXISTS " + table + "_NATION "
							+ "(NATION VARCHAR(255),UUID VARCHAR(100),MONEY DOUBLE(100, 2),PRIMARY KEY (NATION))")) {
			ps.executeUpdate();
			if (this.enabled) {
				Bukkit.getLogger().info("[NetworkBankSync] Table " + table + "_NATION exists or created");
			}
		} catch (SQLException e) {
			if (this.enabled) {
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				Bukkit.getLogger().warning("[NetworkBankSync] " + errors);
			} // if enable debug
		} // catch
	}// Table Creation

	/**
	 * True when the town table has at least one row; an empty table and a failed query both give
	 * false, so callers cannot tell them apart.
	 */
	public boolean checkTownDataExist() {
		try (PreparedStatement ps = plugin.SQL.getConnection().prepareStatement("SELECT * FROM " + table + "_TOWN")) {
			ResultSet results = ps.executeQuery();
			if (!results.next())
				return false;
			else
				return true;
		} catch (SQLException e) {
			if (this.enabled) {
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				Bukkit.getLogger().warning("[NetworkBankSync] " + errors);
			} // if enabled debug
		} // catch
		return false;
	}// checkTownDataExist

	/**
	 * Nation counterpart of checkTownDataExist, with the same false result on error.
	 */
	public boolean checkNationDataExist() {
		try (PreparedStatement ps = plugin.SQL.getConnection().prepareStatement("SELECT * FROM " + table + "_NATION")) {
			ResultSet results = ps.executeQuery();
			if (!results.next())
				return false;
			else
				return true;
		} catch (SQLException e) {
			if (this.enabled) {
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				Bukkit.getLogger().warning("[NetworkBankSync] " + errors);
			} // if enabled debug
		} // catch
		return false;
	}// checkNationDataExist

	/**
	 * Adds a row for the resident's town unless the resident has no town or a row with that town's
	 * UUID already exists; MONEY is left unset.
	 */
	public void createTown(Resident resident) {
		try {
			if (!resident.hasTown())
				return;
			Town town = resident.getTownOrNull();
			if (town == null)
				return;
			UUID uuid = town.getUUID();
			// existsTown also returns false when its own query fails, and in that case the insert
			// is still tried.
			if (existsTown(uuid))
				return;

			try (PreparedStatement ps = plugin.SQL.getConnection()
					.prepareStatement("INSERT IGNORE INTO " + table + "_TOWN (TOWN,UUID) VALUES (?,?)")) {
				ps.setString(1, town.getName());
				ps.setString(2, uuid.toString());

				ps.executeUpdate();
			}
		} catch (SQLException e) {
			if (this.enabled) {
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				Bukkit.getLogger().warning("[NetworkBankSync] " + errors);
			} // if enable debug
		} // catch
	}// SQL createTown

	/**
	 * Same insert as the resident overload, but for a town given directly, so no membership checks
	 * come first.
	 */
	public void createTown(Town town) {
		try {
			if (existsTown(town.getUUID()))
				return;
			try (PreparedStatement ps = plugin.SQL.getConnection()
					.prepareStatement("INSERT IGNORE INTO " + table + "_TOWN " + "(TOWN,UUID) " + "VALUES (?,?)")) {
				ps.setString(1, town.getName());

				ps.setString(2, town.getUUID().toString());

				ps.executeUpdate();
			}
		} catch (SQLException e) {
			if (this.enabled) {
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				Bukkit.getLogger().warning("[NetworkBankSync] " + errors);
			} // if enable debug
		} // catch
	}// createTown SQL

	/**
	 * Inserts a nation row with name and UUID unless that UUID is already stored.
	 */
	public void createNation(Nation nation) {
		try {
			if (existsNation(nation.getUUID())) {
				return;
			} // if exists
			try (PreparedStatement ps = plugin.SQL.getConnection().prepareStatement(
					"INSERT IGNORE INTO " + table + "_NATION " + "(NATION,UUID) " + "VALUES (?,?)")) {
				ps.setString(1, nation.getName());

				ps.setString(2, nation.getUUID().toString());

				ps.executeUpdate();
			}
		} catch (SQLException e) {
			if (this.enabled) {
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				Bukkit.getLogger().warning("[NetworkBankSync] " + errors);
			} // if enable debug
		} // catch
	}// createNation SQL

	/**
	 * Adds the town's nation, and returns without a write when the town has no nation or the
	 * nation's UUID is already stored.
	 */
	public void createNation(Town town) {
		try {
			if (!town.hasNation())
				return;
			Nation nation = town.getNationOrNull();
			if (nation == null)
				return;

			UUID uuid = nation.getUUID();

			if (existsNation(uuid)) {
				return;
			} // if exists nation

			try (PreparedStatement ps = plugin.SQL.getConnection().prepareStatement(
					"INSERT IGNORE INTO " + table + "_NATION (NATION,UUID) VALUES (?,?)")) {
				ps.setString(1, nation.getName());

				ps.setString(2, uuid.toString());

				ps.executeUpdate();
			}
		} catch (SQLException e) {
			if (this.enabled) {
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				Bukkit.getLogger().warning("[NetworkBankSync] " + errors);
			} // if enable debug
		} // catch
	}// createNation SQL

	/**
	 * Reports whether any town row carries this UUID; SQL errors give false.
	 */
	public boolean existsTown(UUID uuid) {
		try (PreparedStatement ps = plugin.SQL.getConnection()
					.prepareStatement("SELECT * FROM " + table + "_TOWN WHERE UUID=?")) {
			ps.setString(1, uuid.toString());

			ResultSet results = ps.executeQuery();
			if (!results.next())
				return false;
			else
				return true;
		} catch (SQLException e) {
			if (this.enabled) {
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				Bukkit.getLogger().warning("[NetworkBankSync] " + errors);
			} // if enabled debug
		} // catch
		return false;
	}// existTown SQL

	/**
	 * Nation version of existsTown, also false on error.
	 */
	public boolean existsNation(UUID uuid) {
		try (PreparedStatement ps = plugin.SQL.getConnection()
					.prepareStatement("SELECT * FROM " + table + "_NATION WHERE UUID=?")) {
			ps.setString(1, uuid.toString());

			ResultSet results = ps.executeQuery();
			if (!results.next())
				return false;
			else
				return true;
		} catch (SQLException e) {
			if (this.enabled) {
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				Bukkit.getLogger().warning("[NetworkBankSync] " + errors);
			} // if enabled debug
		} // catch
		return false;
	}// existNation SQL

	/**
	 * UPDATE only touches an existing row, so calling this before createTown for that UUID changes
	 * nothing and raises no error; setMoneyTown(u, 150.0) followed by getMoneyTown(u) then still
	 * yields 0.
	 */
	public void setMoneyTown(UUID uuid, double money) {
		try (PreparedStatement ps = plugin.SQL.getConnection()
					.prepareStatement("UPDATE " + table + "_TOWN SET MONEY=? WHERE UUID=?")) {
			ps.setDouble(1, money);

			ps.setString(2, uuid.toString());

			ps.executeUpdate();
		} catch (SQLException e) {
			if (this.enabled) {
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				Bukkit.getLogger().warning("[NetworkBankSync] " + errors);
			} // if enable debug
		} // catch
	}// Set Money Town SQL

	/**
	 * Nation version of setMoneyTown, with the same silent no-op for a UUID that has no row.
	 */
	public void setMoneyNation(UUID uuid, double money) {
		try (PreparedStatement ps = plugin.SQL.getConnection()
					.prepareStatement("UPDATE " + table + "_NATION SET MONEY=? WHERE UUID=?")) {
			ps.setDouble(1, money);

			ps.setString(2, uuid.toString());

			ps.executeUpdate();
		} catch (SQLException e) {
			if (this.enabled) {
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				Bukkit.getLogger().warning("[NetworkBankSync] " + errors);
			} // if enabled debug
		} // catch
	}// setMoneyNation SQL

	/**
	 * Returns the stored balance, or 0 when no row matches, when the query fails, or when MONEY is
	 * still SQL NULL from row creation, because getDouble maps NULL to 0. A zero result therefore
	 * does not prove the town has a row.
	 */
	public double getMoneyTown(UUID uuid) {
		try (PreparedStatement ps = plugin.SQL.getConnection()
					.prepareStatement("SELECT MONEY FROM " + table + "_TOWN WHERE UUID=?")) {
			ps.setString(1, uuid.toString());

			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				return rs.getDouble("MONEY");
			} // if rs
		} catch (SQLException e) {
			if (this.enabled) {
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				Bukkit.getLogger().warning("[NetworkBankSync] " + errors);
			} // if enable debug
		} // catch
		return 0;
	}// getMoneyTown SQL

	/**
	 * Nation version of getMoneyTown, where the same three cases all come back as 0.
	 */
	public double getMoneyNation(UUID uuid) {
		try (PreparedStatement ps = plugin.SQL.getConnection()
					.prepareStatement("SELECT MONEY FROM " + table + "_NATION WHERE UUID=?")) {
			ps.setString(1, uuid.toString());

			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				return rs.getDouble("MONEY");
			} // if rs
		} catch (SQLException e) {
			if (this.enabled) {
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				Bukkit.getLogger().warning("[NetworkBankSync] " + errors);
			} // if enable debug
		} // catch
		return 0;
	}// getMoneyNation SQL

	/**
	 * Deletes the town row with this UUID; an unknown UUID deletes nothing and raises no error.
	 */
	public void removeTown(UUID uuid) {
		try (PreparedStatement ps = plugin.SQL.getConnection()
					.prepareStatement("DELETE FROM " + table + "_TOWN WHERE UUID =?")) {
			ps.setString(1, uuid.toString());
			ps.executeUpdate();
		} catch (SQLException e) {
			if (this.enabled) {
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				Bukkit.getLogger().warning("[NetworkBankSync] " + errors);
			} // if enable debug
		} // catch
	}// removeTown SQL

	/**
	 * Nation version of removeTown, with the same behaviour for an unknown UUID.
	 */
	public void removeNation(UUID uuid) {
		try (PreparedStatement ps = plugin.SQL.getConnection()
					.prepareStatement("DELETE FROM " + table + "_NATION WHERE UUID =?")) {
			ps.setString(1, uuid.toString());
			ps.executeUpdate();
		} catch (SQLException e) {
			if (this.enabled) {
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				Bukkit.getLogger().warning("[NetworkBankSync] " + errors);
			} // if enable debug
		} // catch
	}// removeNation SQL

}// MAIN - SQLGetter
