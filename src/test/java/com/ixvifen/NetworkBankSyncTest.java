/*
 * Drives the plugin end to end through console lines of the Server class, checking the printed
 * answers and the balances read straight from the database tables. services opens one shared JDBC
 * connection and a local HTTP server that answers update checks with whatever published holds.
 * Before each test, clean redirects standard output into a buffer, points the update check at that
 * local server and drops the test tables. start writes the config and loads the plugin, then
 * blocks until the update check has logged. run clears the buffer before each line so it returns
 * only that line's output, and restore stops the server after every test.
 */
package com.ixvifen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvifen.sql.MySQL;
import com.mysql.cj.jdbc.JdbcConnection;
import com.palmergames.bukkit.towny.TownyAPI;
import com.palmergames.bukkit.towny.object.Town;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.regex.Pattern;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the plugin as the stand-in server loads it, against the MariaDB that config.yml names, in
 * tables of its own (nbstest_TOWN and nbstest_NATION).
 */
class NetworkBankSyncTest {
    /**
     * Opened once for all tests and shared by sql and setSql, separate from the plugin's own
     * connection.
     */
    private static Connection db;
    private static String updateUrl;
    private static String version;
    /**
     * Written by the test thread and read by the HTTP handler's thread, hence volatile; clean
     * resets it to the plugin's own version before every test.
     */
    private static volatile String published;

    /**
     * A fresh folder for each test, so every server writes its plugins/ config and data apart from
     * the others.
     */
    @TempDir
    Path folder;
    private Server server;
    /**
     * The console sender and the logger both print to standard output, so this buffer collects
     * everything the server and plugin say.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final PrintStream stdout = System.out;

    @BeforeAll
    static void services() throws Exception {
        // The credentials nbs/nbs must match the plugin's config.yml, since the reload test swaps
        // its password between wrong and nbs and expects the connection to succeed with nbs.
        db = DriverManager.getConnection("jdbc:mysql://localhost:3306/networkbanksync", "nbs", "nbs");
        // Read from the same plugin.yml the plugin loads, so the version tests follow a version
        // change without edits.
        version = new PluginDescriptionFile(NetworkBankSyncTest.class.getResourceAsStream("/plugin.yml")).getVersion();
        // Port 0 lets the system choose a free port, which is read back into updateUrl once the
        // server has started.
        HttpServer updates = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        updates.createContext("/", exchange -> {
            // Each request gets the current published value plus a newline; UpdateChecker keeps
            // only the first word.
            byte[] body = (published + "\n").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        updates.start();
        updateUrl = "http://127.0.0.1:" + updates.getAddress().getPort() + "/";
    }

    @BeforeEach
    void clean() throws SQLException {
        // Autoflush makes each printed line visible to await at once.
        System.setOut(new PrintStream(out, true));
        // Set again for every test because updateCheckComparesThePublishedVersion points it at a
        // closed port.
        System.setProperty("networkbanksync.updateUrl", updateUrl);
        published = version;
        // Dropping both tables makes the plugin create them again on enable, so no balance carries
        // over from one test to the next.
        db.createStatement().execute("DROP TABLE IF EXISTS nbstest_TOWN, nbstest_NATION");
    }

    @AfterEach
    void restore() {
        stop();
        System.setOut(stdout);
    }

    private void stop() {
        if (server != null) server.stop();
        server = null;
    }

    private void server() throws IOException {
        // A new Server also makes a new TownyUniverse and becomes Bukkit.getServer, so towns held
        // by an earlier server are gone.
        server = new Server(folder.toFile());
        // Turns bStats off in this folder so enabling the plugin sends no metrics.
        Files.writeString(Files.createDirectories(folder.resolve("plugins/bStats")).resolve("config.yml"), "enabled: false\n");
    }

    /** Enables the plugin with the default config, in the test tables and with the settings given. */
    private void start(String... settings) throws IOException {
        // Keeps a server that the test has already made, as
        // timerPullsTheTablesAtEnableWhenSyncIsOn does to create a town before the plugin enables.
        if (server == null) server();
        // Changing the prefix from bank to nbstest puts the plugin's tables in nbstest_TOWN and
        // nbstest_NATION, the ones clean drops.
        String config = new String(getClass().getResourceAsStream("/config.yml").readAllBytes()).replace("table: bank", "table: nbstest");
        // Each setting replaces the first line that holds its key followed by a colon; for
        // example, "password: wrong" replaces the whole password line with that text.
        for (String setting : settings) config = config.replaceFirst(setting.split(":")[0] + ":.*", setting);
        Files.writeString(Files.createDirectories(folder.resolve("plugins/NetworkBankSync")).resolve("config.yml"), config);
        out.reset();
        server.loadPlugin(getClass().getClassLoader());
        // The update check runs asynchronously, and waiting for one of its outcomes keeps its log
        // line out of the output of a later run.
        await("up-to-date|version:|Cannot look for updates");
    }

    private void await(String regex) {
        // Polls every 50 ms for up to 100 tries, about five seconds, each time rereading all of
        // the captured output.
        for (int i = 0; i < 100 && !Pattern.compile(regex).matcher(out.toString()).find(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // Asserts once more after the wait, with the whole output as the failure message if the
        // pattern never appeared.
        assertTrue(Pattern.compile(regex).matcher(out.toString()).find(), out.toString());
    }

    private String run(String line) {
        // The reset is done on the main thread, so anything that thread was running or had queued
        // ahead prints before it and is not counted.
        server.runOnMain(out::reset);
        server.console(line);
        // console waits until the line has run on the main thread, so the result holds what the
        // command printed synchronously.
        return out.toString();
    }

    /** Town Alpha of alice with 100 in its bank, in nation Norden with 40, loaded into MySQL. */
    private void world() {
        run("town new Alpha alice");
        run("nation new Norden Alpha");
        // A deposit names the player, and the money goes to that player's town; the nation deposit
        // goes to the nation of that town.
        run("town deposit alice 100");
        run("nation deposit alice 40");
        run("nbs load");
    }

    private Double sql(String kind, String name) throws SQLException {
        // kind serves as both the table suffix and the name column; a missing row gives null,
        // which the deletion test checks for.
        PreparedStatement select = db.prepareStatement("SELECT MONEY FROM nbstest_" + kind + " WHERE " + kind + "=?");
        select.setString(1, name);
        ResultSet row = select.executeQuery();
        return row.next() ? row.getDouble(1) : null;
    }

    /** Statements that the plugin left open on its connection. */
    private int openStatements() throws SQLException {
        // Unwraps the plugin's own connection to the Connector/J type to count the statements it
        // has not closed.
        return NetworkBankSync.getInstance().SQL.getConnection().unwrap(JdbcConnection.class).getActiveStatementCount();
    }

    private void setSql(String kind, String name, double money) throws SQLException {
        // Changes a balance behind the plugin, as another server of the network writing to the
        // shared tables would.
        PreparedStatement update = db.prepareStatement("UPDATE nbstest_" + kind + " SET MONEY=? WHERE " + kind + "=?");
        update.setDouble(1, money);
        update.setString(2, name);
        update.executeUpdate();
    }

    @Test
    void enableWritesTheDefaultConfigAndCreatesTheTables() throws Exception {
        server();
        // Loaded without start, so the plugin writes its default config and its tables keep the
        // prefix bank.
        server.loadPlugin(getClass().getClassLoader());
        assertTrue(out.toString().contains("[NetworkBankSync] Database connected."));
        assertTrue(Files.exists(folder.resolve("plugins/NetworkBankSync/config.yml")));
        for (String table : List.of("bank_TOWN", "bank_NATION")) {
            assertTrue(db.getMetaData().getTables("networkbanksync", null, table, null).next(), table);
        }
    }

    @Test
    void nbsShowsAuthorAndVersion() throws IOException {
        start();
        String answer = run("nbs");
        assertTrue(answer.contains("Author: ixvifen") && answer.contains("Version: " + version), answer);
    }

    @Test
    void helpListsTheCommands() throws IOException {
        start();
        String answer = run("nbs help");
        assertTrue(answer.contains("NetworkBankSync Help") && answer.contains("/nbs reload"), answer);
    }

    @Test
    void loadWritesEveryBalance() throws Exception {
        start();
        // With no town yet, load answers with this message and writes nothing.
        assertTrue(run("nbs load").contains("No Towny data to load. Create a town first!"));
        world();
        assertEquals(100, sql("TOWN", "Alpha"));
        assertEquals(40, sql("NATION", "Norden"));
    }

    @Test
    void syncSetsTheTablesBalancesOnTowny() throws Exception {
        start();
        world();
        // With the town rows gone, sync refuses to run and Towny keeps its balance of 100.
        db.createStatement().execute("DELETE FROM nbstest_TOWN");
        assertTrue(run("nbs sync").contains("Town data missing from MySQL database. Run /nbs load."));
        assertTrue(run("towny").contains("Town Alpha: 100.0"));
        run("nbs load");
        setSql("TOWN", "Alpha", 250);
        setSql("NATION", "Norden", 60);
        // Once the rows are back, sync copies the table values over Towny's: 250 and 60 replace
        // 100 and 40.
        run("nbs sync");
        String towny = run("towny");
        assertTrue(towny.contains("Town Alpha: 250.0") && towny.contains("Nation Norden: 60.0"), towny);
        // Sync must close every statement it opened on the plugin's connection.
        assertEquals(0, openStatements());
    }

    @Test
    void reloadReadsTheConfigAgainAndReconnects() throws Exception {
        // A wrong password makes enable print the connection failure.
        start("password: wrong");
        assertTrue(out.toString().contains("[NetworkBankSync] Database failed to connect."));
        Path config = folder.resolve("plugins/NetworkBankSync/config.yml");
        // With the right password restored, reload reads the file again and connects.
        Files.writeString(config, Files.readString(config).replace("password: wrong", "password: nbs"));
        assertTrue(run("nbs reload").contains("[NetworkBankSync] Database reconnected."));
        Files.writeString(config, Files.readString(config).replace("password: nbs", "password: wrong"));
        String answer = run("nbs reload");
        assertTrue(answer.contains("Database failed to reconnect. Check server logs.")
                && answer.contains("Database failed to connect. Check your config file."), answer);
    }

    @Test
    void wrongInputIsAnswered() throws IOException {
        start();
        String answer = run("nbs pay");
        // An unknown subcommand gets only the subcommand error, not the argument count error.
        assertTrue(answer.contains("Incorrect subcommand") && !answer.contains("Incorrect number"), answer);
        assertTrue(run("nbs load all").contains("Incorrect number of arguments"));
        server.runOnMain(out::reset);
        server.runOnMain(() -> server.dispatchCommand(new Player("bob"), "nbs sync"));
        // The player's sync must print exactly the usage line and nothing more.
        assertEquals("[to bob] /nbs [help|load|sync|reload]\n", out.toString());
    }

    @Test
    void tabCompletesTheFirstArgument() throws IOException {
        start();
        // The tab line prints the completions joined by spaces: one match for "re", all four for
        // an empty first argument, and none after the first argument.
        assertEquals("reload\n", run("tab nbs re"));
        assertEquals("help load sync reload\n", run("tab nbs "));
        assertEquals("\n", run("tab nbs sync "));
    }

    @Test
    void timerPullsTheTablesAtEnableWhenSyncIsOn() throws Exception {
        start();
        world();
        // Leaves 250 in the table for Alpha before this server stops.
        setSql("TOWN", "Alpha", 250);
        stop();
        for (String sync : List.of("true", "false")) {
            // Another server of the network, whose Towny holds the same town.
            server();
            // The town exists before the plugin enables, and a newly created town starts with a
            // balance of 0.0.
            run("town new Alpha alice");
            start("sync: " + sync);
            // With sync on, the timer has pulled 250 by the time of this check; with it off, Alpha
            // keeps its 0.0.
            assertTrue(run("towny").contains("Town Alpha: " + (sync.equals("true") ? "250.0" : "0.0")), sync);
            stop();
        }
    }

    @Test
    void joinPullsTheBalancesOfTheTownAndNation() throws Exception {
        start();
        world();
        setSql("TOWN", "Alpha", 250);
        setSql("NATION", "Norden", 60);
        // alice is a resident of Alpha, so her join pulls both the town row and the nation row
        // into Towny.
        run("join alice");
        String towny = run("towny");
        assertTrue(towny.contains("Town Alpha: 250.0") && towny.contains("Nation Norden: 60.0"), towny);
        // carol belongs to no town, and her join must still pass without an error from the
        // plugin's listener.
        assertFalse(run("join carol").contains("Could not pass event"));
    }

    @Test
    void quitPushesTheBalancesOfTheTownAndNation() throws Exception {
        start();
        world();
        Town alpha = TownyAPI.getInstance().getTowns().get(0);
        // The balances are set directly, without firing any event, so only the quit can carry 77
        // and 33 to the tables.
        alpha.getAccount().setBalance(77, "");
        alpha.getNationOrNull().getAccount().setBalance(33, "");
        run("quit alice");
        assertEquals(77, sql("TOWN", "Alpha"));
        assertEquals(33, sql("NATION", "Norden"));
        assertEquals(0, openStatements());
    }

    @Test
    void bankTransactionPushesTheBalances() throws Exception {
        start();
        world();
        // Each deposit fires a BankTransactionEvent with the player, and the tables follow:
        // 100+5=105 and 40+7=47.
        run("town deposit alice 5");
        run("nation deposit alice 7");
        assertEquals(105, sql("TOWN", "Alpha"));
        assertEquals(47, sql("NATION", "Norden"));
        // A tax fires the event with no player, as taxes and upkeep do, and the balances are still
        // pushed: 105+3=108 and 47+2=49.
        run("town tax Alpha 3");
        run("nation tax Norden 2");
        assertEquals(108, sql("TOWN", "Alpha"));
        assertEquals(49, sql("NATION", "Norden"));
    }

    @Test
    void deletedTownsAndNationsLeaveTheTablesOnlyWhenRemovalIsOn() throws Exception {
        for (String remove : List.of("true", "false")) {
            start("remove_old_towns: " + remove, "remove_old_nations: " + remove);
            world();
            run("nation delete Norden");
            run("town delete Alpha");
            // With removal on, the rows are gone and sql gives null; with removal off, they stay.
            assertEquals(remove.equals("true"), sql("NATION", "Norden") == null, remove);
            assertEquals(remove.equals("true"), sql("TOWN", "Alpha") == null, remove);
            stop();
        }
    }

    @Test
    void newTownsAndNationsRunASync() throws Exception {
        start();
        world();
        setSql("TOWN", "Alpha", 300);
        // Creating a town fires PreNewTownEvent, on which the plugin syncs, so Alpha takes 300
        // from the table.
        run("town new Beta bob");
        assertTrue(run("towny").contains("Town Alpha: 300.0"));
        setSql("TOWN", "Alpha", 400);
        // PreNewNationEvent likewise syncs, this time bringing in 400.
        run("nation new Sued Beta");
        assertTrue(run("towny").contains("Town Alpha: 400.0"));
    }

    @Test
    void disableSyncsAndDisconnects() throws Exception {
        start();
        world();
        setSql("TOWN", "Alpha", 500);
        // Kept before stop so that the connection state can still be checked once the plugin is
        // disabled.
        MySQL sql = NetworkBankSync.getInstance().SQL;
        stop();
        // Disabling the plugin pulled 500 from the table before the connection was closed.
        assertEquals(500, TownyAPI.getInstance().getTowns().get(0).getAccount().getHoldingBalance());
        assertFalse(sql.isConnected());
    }

    @Test
    void updateCheckComparesThePublishedVersion() throws IOException {
        // Each pair holds a published version and the message expected for it: equal to, newer
        // than and older than the plugin's own version.
        String[][] answers = {{version, "Plugin up-to-date."}, {"99.0", "Update available! Current version " + version},
                {"0.1", "You are using a developer version: " + version}};
        for (String[] answer : answers) {
            // Set before start, since the HTTP handler reads published on each request.
            published = answer[0];
            start();
            assertTrue(out.toString().contains(answer[1]), answer[0]);
            stop();
        }
        // Nothing listens on port 1 here, so the check fails and logs a ConnectException as a
        // warning.
        System.setProperty("networkbanksync.updateUrl", "http://127.0.0.1:1/");
        start();
        assertTrue(out.toString().contains("[WARNING] [NetworkBankSync] Cannot look for updates: java.net.ConnectException"));
    }

    @Test
    void commandBaseMakesTheSenderWait() throws IOException {
        start();
        // nbs:nbs is the name CommandBase registers under; a second use within the delay is
        // refused, showing a two-second wait.
        assertTrue(run("nbs:nbs help").contains("/nbs reload"));
        assertTrue(run("nbs:nbs help").contains("Please wait 2 seconds"));
    }
}
