/*
 * Keeps Towny town and nation bank balances in step with a MySQL table so several servers can
 * share them. onEnable reads the config, connects MySQL, creates the table, and registers the
 * listeners only when the connection succeeds. It also starts a repeating task that calls sync.
 * sync copies stored balances into Towny, while load and the join, quit and transaction handlers
 * write Towny balances to MySQL through SQLGetter. All of this shares the public config fields and
 * the static instance, so loadConfig must run before a MySQL or SQLGetter object is built.
 */
package com.ixvifen;

import com.ixvifen.commands.Help;
import com.ixvifen.commands.NBS_Commands;
import com.ixvifen.sql.MySQL;
import com.ixvifen.sql.SQLGetter;
import org.bstats.bukkit.Metrics;
import com.ixvifen.util.Msg;
import com.ixvifen.util.NBS_Tab;
import com.ixvifen.util.UpdateChecker;
import com.palmergames.bukkit.towny.TownyAPI;
import com.palmergames.bukkit.towny.TownyUniverse;
import com.palmergames.bukkit.towny.event.BankTransactionEvent;
import com.palmergames.bukkit.towny.event.DeleteNationEvent;
import com.palmergames.bukkit.towny.event.DeleteTownEvent;
import com.palmergames.bukkit.towny.event.PreNewTownEvent;
import com.palmergames.bukkit.towny.event.nation.PreNewNationEvent;
import com.palmergames.bukkit.towny.object.Nation;
import com.palmergames.bukkit.towny.object.Resident;
import com.palmergames.bukkit.towny.object.Town;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.module.ModuleDescriptor;
import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class NetworkBankSync extends JavaPlugin implements Listener {

    /**
     * Set in onEnable, so both getMain and getInstance return null until the plugin is enabled.
     */
    private static NetworkBankSync instance;

    /**
     * Returns the static instance rather than this, which is the same object once onEnable has
     * run.
     */
    public NetworkBankSync getMain() {
        return instance;
    }

    /**
     * Disconnects, rereads config.yml, builds a new MySQL object from the fresh fields and
     * reconnects. It returns true only when the new connection is up. On success it recreates the
     * table if needed and registers the listeners again. The SQLGetter in data is kept as it is.
     */
    public boolean reload(CommandSender sender) {
        Msg.send(sender, "[NetworkBankSync] Disconnecting from database...");
        SQL.disconnect();
        Msg.send(sender, "[NetworkBankSync] Reloading configs...");
        // reloadConfig must come before loadConfig, or the fields would be filled from the cached
        // old configuration.
        this.reloadConfig();
        // Refresh all configs.
        loadConfig(this);
        SQL = new MySQL(hostname, port, username, password, database, table, useSSL, allowPublicKeyRetrieval);
        // Reconnect to database
        try {
            Msg.send(sender, "[NetworkBankSync] Connecting to database...");
            // A connect failure is caught and logged in full, so the connection state check below
            // decides the result.
            SQL.connect();
        } catch (ClassNotFoundException | SQLException e) {
            Msg.send(sender, "[NetworkBankSync] Database failed to reconnect. Check server logs.");
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Bukkit.getLogger().warning(errors.toString());
        }
        if (SQL.isConnected()) {
            Msg.send(sender, "[NetworkBankSync] Database reconnected.");
            data.createTable();
            getServer().getPluginManager().registerEvents(this, this);
            return true;
        } else {
            Msg.send(sender, "[NetworkBankSync] Database failed to connect. Check your config file.");
            return false;
        }
    }

    /**
     * Pulls balances from MySQL into Towny, which is the reverse of load. It runs only if town
     * rows exist; otherwise it tells the sender to run /nbs load. A nation is set once for each of
     * its member towns, and each time it gets the same stored value.
     */
    public void sync(CommandSender sender) {
        if (data.checkTownDataExist()) {
            // Pulling towns and nation from mysql and adding them to towny
            List<Town> towns = TownyAPI.getInstance().getTowns();
            for (Town town : towns) {
                if (town != null) {
                    if (enabled) {
                        Msg.send(getServer().getConsoleSender(),
                                "[NetworkBankSync] Syncing town balance for " + town.getName() + " to "
                                        + data.getMoneyTown(town.getUUID()));
                    }
                    // The stored value overwrites the Towny balance rather than being added to it.
                    town.getAccount().setBalance(data.getMoneyTown(town.getUUID()), "");
                    if (town.hasNation()) {
                        // hasNation was checked just above, so getNationOrNull should give a
                        // nation here.
                        Nation nation = town.getNationOrNull();
                        if (enabled) {
                            Msg.send(getServer().getConsoleSender(),
                                    "[NetworkBankSync] Syncing nation balance for " + nation.getName() + " to "
                                            + data.getMoneyNation(nation.getUUID()));
                        }
                        nation.getAccount().setBalance(data.getMoneyNation(nation.getUUID()), "");
                    }
                }
            }
        } else {
            Msg.send(sender, "Town data missing from MySQL database. Run /nbs load.");
        }
    }

    /**
     * Pushes every current Towny town, and the nation of each, into MySQL as a first-time seed.
     * createTable runs first so the inserts have a table. createTown and createNation make the
     * rows, then the setMoney calls write the current holding balances.
     */
    public void load() {
        // Create base table
        data.createTable();
        // Pushing all current towns in the towny universe to MySQL.
        List<Town> towns = TownyAPI.getInstance().getTowns();
        // With no towns there is nothing to insert, so only a hint is logged.
        if (towns.isEmpty()) {
            Msg.send(this.getServer().getConsoleSender(), "[NetworkBankSync] No Towny data to load. Create a town first!");
        } else {
            if (enabled) {
                Msg.send(this.getServer().getConsoleSender(), "[NetworkBankSync] Loading data into MySQL");
                Bukkit.getLogger().info(towns.toString());
            }
            for (Town town : towns) {
                if (town != null) {
                    data.createTown(town);
                    if (enabled) {
                        Msg.send(this.getServer().getConsoleSender(),
                                "[NetworkBankSync] First time load for town balance of " + town.getName()
                                        + " in the amount of " + town.getAccount().getHoldingBalance());
                    }
                    if (town != null) {
                        double money = town.getAccount().getHoldingBalance();
                        UUID uuid = town.getUUID();
                        data.setMoneyTown(uuid, money);
                    }
                    if (town.hasNation()) {
                        Nation nation = town.getNationOrNull();
                        data.createNation(nation);
                        if (enabled) {
                            Msg.send(this.getServer().getConsoleSender(),
                                    "[NetworkBankSync] First time load for nation balance of " + nation.getName()
                                            + " in the amount of " + nation.getAccount().getHoldingBalance());
                        }
                        if (nation != null) {
                            double money = nation.getAccount().getHoldingBalance();
                            UUID uuidNation = nation.getUUID();
                            data.setMoneyNation(uuidNation, money);
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the config keys into the public fields that the rest of the class reads. The database
     * settings are kept as strings and handed unchanged to the MySQL constructor.
     */
    public void loadConfig(NetworkBankSync plugin) {
        FileConfiguration config = plugin.getConfig();
        method = config.getString("storage.method");
        hostname = config.getString("mysql.hostname");
        port = config.getString("mysql.port");
        table = config.getString("mysql.table");
        database = config.getString("mysql.database");
        username = config.getString("mysql.username");
        password = config.getString("mysql.password");
        useSSL = config.getString("mysql.useSSL");
        allowPublicKeyRetrieval = config.getString("mysql.allowPublicKeyRetrieval");
        // Minutes between scheduled syncs; onEnable converts it to ticks.
        interval = config.getInt("storage.interval");
        // debug.enabled switches on the extra console logging throughout this class.
        enabled = config.getBoolean("debug.enabled");
        remove_old_towns = config.getBoolean("mysql.remove_old_towns");
        remove_old_nations = config.getBoolean("mysql.remove_old_nations");
        // When false, the repeating task still runs but skips sync.
        sync = config.getBoolean("storage.sync");
        if (enabled) {
            Bukkit.getLogger().info("[NetworkBankSync] Data loaded from config file.");
        }
    }

    public boolean remove_old_towns;
    public boolean remove_old_nations;
    /**
     * Replaced by reload, so other code should read it through the plugin and not keep its own
     * reference.
     */
    public MySQL SQL;
    public SQLGetter data;
    public String method, hostname, port, username, password, database, useSSL, allowPublicKeyRetrieval;
    public int interval;
    public boolean enabled;
    public String table;
    public boolean sync;
    public Help help;

    @Override
    public void onEnable() {
        // instance is set first so that commands and helpers created below can reach the plugin
        // through getInstance.
        super.onEnable();
        instance = this;
        // Start bStats metrics.
        @SuppressWarnings("unused")
        Metrics metrics = new Metrics(this, 0);
        // Update check starts here
        new UpdateChecker(this, 103635).getVersion(version -> {
            // A plain string match handles the common case; otherwise the two versions are
            // compared with ModuleDescriptor.Version ordering.
            if (this.getDescription().getVersion().equals(version)) {
                this.getLogger().info("Plugin up-to-date.");
            } else {
                // Compare the running version against the published one.
                int check = ModuleDescriptor.Version.parse(this.getDescription().getVersion())
                        .compareTo(ModuleDescriptor.Version.parse(version));
                // [version] < [current] = dev
                if (check > 0) {
                    // A positive result means the running version sorts above the published one.
                    // For example, running 1.3 against a published 1.2 gives check greater than 0.
                    this.getLogger().info("You are using a developer version: " +
                            this.getDescription().getVersion() + " Stable version: " + version);
                } else {
                    this.getLogger().info("Update available! Current version " +
                            this.getDescription().getVersion() + " New version: " + version);
                }
            }
        });
        // Update check ends here
        saveDefaultConfig();
        // saveDefaultConfig runs first, so a fresh install has its keys before loadConfig reads
        // them.
        loadConfig(this);
        // Plugin startup logic
        getCommand("nbs").setExecutor(new NBS_Commands());
        getCommand("nbs").setTabCompleter(new NBS_Tab());
        help = new Help();
        // Starting up the SQLGetter.
        SQL = new MySQL(hostname, port, username, password, database, table, useSSL,
                allowPublicKeyRetrieval);
        // SQLGetter gets the debug flag and table name at this point, so later config reloads do
        // not change them.
        data = new SQLGetter(this, enabled, table);
        try {
            SQL.connect();
        } catch (ClassNotFoundException | SQLException e) {
            Bukkit.getLogger().info("[NetworkBankSync] Database failed to connect.");
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Bukkit.getLogger().warning(errors.toString());
        }

        // The listeners are registered only when connected, so without a database no join, quit or
        // bank events reach this class.
        if (SQL.isConnected()) {
            Bukkit.getLogger().info("[NetworkBankSync] Database connected.");
            data.createTable();
            getServer().getPluginManager().registerEvents(this, this);
        }
        // Periodically sync balances, every configured number of minutes.
        Bukkit.getScheduler().runTaskTimer(this, () -> {
            // Each run checks the connection again, so a dropped connection skips the sync instead
            // of reaching MySQL.
            if (SQL.isConnected() && sync) {
                sync(this.getServer().getConsoleSender());
            }
        }, 0L, 20L * (interval * 60L));

    }

    @Override
    public void onDisable() {
        Bukkit.getLogger().info("[NetworkBankSync] Saving to database and shutting down.");
        // sync uses the database, so it must run before disconnect.
        sync(this.getServer().getConsoleSender());
        SQL.disconnect();
        // Plugin shutdown logic
    }

    /**
     * On join, the player's town and nation balances are set from MySQL, but only when town rows
     * exist. The nation step needs both a town and nation rows.
     */
    @EventHandler
    public void onPlayerConnect(PlayerJoinEvent event) {
        if (data.checkTownDataExist()) {
            Player player = event.getPlayer();
            // Syncing saved accounts to Towny
            Resident resident = TownyUniverse.getInstance().getResident(player.getUniqueId());
            // Players without a town get null here and skip both updates.
            Town town = resident.getTownOrNull();
            if (town != null) {
                if (enabled) {
                    Bukkit.getLogger()
                            .info("[NetworkBankSync] Syncing town balance for " + town.getName() + " to "
                                    + data.getMoneyTown(town.getUUID()));
                }
                town.getAccount().setBalance(data.getMoneyTown(town.getUUID()), "");
            }
            if (town != null && data.checkNationDataExist()) {
                Nation nation = town.getNationOrNull();
                if (nation != null) {
                    if (enabled) {
                        Bukkit.getLogger()
                                .info("[NetworkBankSync] Syncing nation balance for " + nation.getName() + " to "
                                        + data.getMoneyNation(nation.getUUID()));
                    }
                    nation.getAccount().setBalance(data.getMoneyNation(nation.getUUID()), "");
                }
            }
        } else {
            if (enabled) {
                Bukkit.getLogger().info("[NetworkBankSync] Town data missing from MySQL database. Run /nbs load.");
            }
        }
    }

    /**
     * On quit, the player's town and nation balances are written to MySQL, with their rows created
     * first so the update has a target.
     */
    @EventHandler
    public void onPlayerDisconnect(PlayerQuitEvent event) {
        if (data.checkTownDataExist()) {
            Player player = event.getPlayer();
            // Syncing Towny account to MySQL
            Resident resident = TownyUniverse.getInstance().getResident(player.getUniqueId());
            // This overload takes the resident; the town overload is used elsewhere.
            data.createTown(resident);
            Town town = resident.getTownOrNull();
            if (town != null) {
                double money = town.getAccount().getHoldingBalance();
                UUID uuid = town.getUUID();
                data.setMoneyTown(uuid, money);
            }
            if (town != null && data.checkNationDataExist()) {
                // createNation is passed the town, and the nation itself is looked up from that
                // town afterwards.
                data.createNation(town);
                Nation nation = town.getNationOrNull();
                if (nation != null) {
                    double money = nation.getAccount().getHoldingBalance();
                    UUID uuidNation = nation.getUUID();
                    data.setMoneyNation(uuidNation, money);
                }
            }
        } else {
            if (enabled) {
                Bukkit.getLogger().info("[NetworkBankSync] Town data missing from MySQL database. Run /nbs load.");
            }
        }
    }

    public static NetworkBankSync getInstance(){
        return instance;
    }

    // Event for registering transactions immediately on MySQL
    @EventHandler
    public void BankTransactionEvent(BankTransactionEvent event) {
        if (data.checkTownDataExist()) {
            if (enabled) {
                Bukkit.getLogger().info("[NetworkBankSync] Transaction detected. Registering event in MySQL.");
            }
            Player player = event.getTransaction().getPlayer();
            // Syncing Towny account to MySQL. A transaction without a player, such as tax or upkeep,
            // counts for the town whose bank, or whose nation's bank, it went through.
            Town town = player != null ? TownyUniverse.getInstance().getResident(player.getUniqueId()).getTownOrNull()
                    : TownyAPI.getInstance().getTowns().stream().filter(t -> t.getAccount() == event.getAccount()
                            || t.hasNation() && t.getNationOrNull().getAccount() == event.getAccount())
                            .findFirst().orElse(null);
            if (town != null) {
                // The row is created before setMoneyTown so a town missing from MySQL still gets
                // its balance stored.
                data.createTown(town);
                double money = town.getAccount().getHoldingBalance();
                UUID uuid = town.getUUID();
                data.setMoneyTown(uuid, money);
                // Creating the nation entry if it does not exist.
                data.createNation(town);
            }
            // Nation rows must already exist in MySQL for the nation balance to be written.
            if (town != null && data.checkNationDataExist()) {
                Nation nation = town.getNationOrNull();
                if (nation != null) {
                    double money = nation.getAccount().getHoldingBalance();
                    UUID uuidNation = nation.getUUID();
                    data.setMoneyNation(uuidNation, money);
                }
            }
        } else {
            if (enabled) {
                Bukkit.getLogger().info("[NetworkBankSync] Town data missing from MySQL database. Run /nbs load.");
            }
        }
    }

    @EventHandler
    public void DeleteTownEvent(DeleteTownEvent event) {
        // Rows are removed only when mysql.remove_old_towns is true; otherwise the stored balance
        // stays in the table.
        if (remove_old_towns) {
            data.removeTown(event.getTownUUID());
            if (enabled) {
                Bukkit.getLogger().info("[NetworkBankSync] Deleting " + event.getTownName() + " data from mysql..");
            }
        } else {
            return;
        }
    }

    @EventHandler
    public void DeleteNationEvent(DeleteNationEvent event) {
        // Same rule as for towns, controlled by mysql.remove_old_nations.
        if (remove_old_nations) {
            data.removeNation(event.getNationUUID());
            if (enabled) {
                Bukkit.getLogger().info("[NetworkBankSync] Deleted " + event.getNationName() + " data from mysql");
            }
        } else {
            return;
        }
    }

    @EventHandler
    public void CreateTownEvent(PreNewTownEvent event) {
        sync(this.getServer().getConsoleSender());
        if (enabled) {
            Bukkit.getLogger().info("[NetworkBankSync] " + event.getTownName() + " created. Syncing data to MySQL.");
        }
    }

    @EventHandler
    public void CreateNationEvent(PreNewNationEvent event) {
        sync(this.getServer().getConsoleSender());
        if (enabled) {
            Bukkit.getLogger().info("[NetworkBankSync] " + event.getNationName() + " created. Syncing data to MySQL.");
        }
    }
}
