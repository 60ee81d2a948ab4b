/*
 * Starts the plug-in inside an org.bukkit.Server and drives it with console lines for joins, chat,
 * commands, moves and damage. Each test captures the printed output and checks it against rows in
 * a MySQL database at localhost:3306. Before each test the config file and AdvancedLog file are
 * deleted, the static player lists are cleared and the table is dropped, and after each test the
 * server is stopped so every plug-in is disabled. The helpers build on each other: register, then
 * verify by rejoining and typing the code, then log in.
 */
package de.pelnotro.simpleauth;

import static org.junit.jupiter.api.Assertions.*;

import de.pelnotro.advancedlog.Logger;
import de.pelnotro.simpleauth.datahandling.SQLHandler;
import de.pelnotro.simpleauth.event.AdvancedLogListeners;
import de.pelnotro.simpleauth.event.ECodeVerificationEvent;
import de.pelnotro.simpleauth.event.NewRegisterEntryEvent;
import de.pelnotro.simpleauth.event.PlayerLoginEvent;
import de.pelnotro.simpleauth.event.PlayerPreLoginEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Server;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The plug-in run as the stand-in server loads it from plugin.yml, with MariaDB behind it. */
class SimpleAuthTest {

	/**
	 * Tests write this file before start and read it afterwards to see which defaults were added.
	 */
	private static final File CONFIG = new File("plugins/SimpleAuth/config.yml");
	private static final Pattern CODE = Pattern.compile("verify: (\\S+)");
	private Server server;
	/**
	 * Filled by Recorder, an inner class so it can reach this list.
	 * firesEventsAndHonoursTheirChanges asserts the exact order of its entries.
	 */
	private final List<String> seen = new ArrayList<>();

	/**
	 * Like Runnable, but it may throw checked exceptions, so capture can wrap server calls that
	 * declare Exception.
	 */
	interface Action {
		void run() throws Exception;
	}

	/** Another plug-in, loaded before SimpleAuth: records SimpleAuth's events and changes some. */
	public class Recorder implements Listener {
		@EventHandler
		public void on(PlayerPreLoginEvent e) {
			seen.add("pre-login " + e.getPlayer().getName());
			// Clearing bob's pre-login contents is expected to stop his login: later no Success!
			// is printed and he is not in the logged list.
			if(e.getPlayer().getName().equals("bob")) e.getPreLoginContents().clear();
		}

		@EventHandler
		public void on(NewRegisterEntryEvent e) {
			seen.add("register " + e.getEntry());
		}

		@EventHandler
		public void on(PlayerLoginEvent e) {
			seen.add("login " + e.getPlayer().getName());
			// Cancelling carol's login keeps her lastLogin unset, so her row reads 1 0.
			if(e.getPlayer().getName().equals("carol")) e.setCancelled(true);
		}

		@EventHandler
		public void on(ECodeVerificationEvent e) {
			seen.add("code " + e.getPlayer().getName());
			if(e.getPlayer().getName().equals("dave")) {
				// The second, two-character value must not replace the first: dave is shown WXYZ
				// and logs in by typing it.
				e.changeECode("WXYZ");
				e.changeECode("xy");
			}
			// Cancelling erin's code event suppresses her code prompt, so she sees the
			// not-registered message instead.
			if(e.getPlayer().getName().equals("erin")) e.setCancelled(true);
		}
	}

	@BeforeEach
	void clean() throws Exception {
		CONFIG.delete();
		new File("plugins/AdvancedLog/alice/chat-commandslog.log").delete();
		// These static lists outlive each Server instance, so they are emptied by hand between
		// tests.
		Authentification.loggers.clear();
		Authentification.regers.clear();
		// The plug-in has to create the table again on enable, which
		// enablesWithConfigAndTableAndStops checks.
		sql("DROP TABLE IF EXISTS simpleauth");
	}

	@AfterEach
	void stop() {
		if(server != null) server.stop();
	}

	/**
	 * System.out is swapped for a buffer because Server.print writes there. The finally block
	 * restores it even when the action throws, and the captured text is both echoed to the real
	 * output and returned.
	 */
	static String capture(Action action) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
		try {
			action.run();
		} finally {
			System.setOut(out);
		}
		out.print(buffer.toString(StandardCharsets.UTF_8));
		return buffer.toString(StandardCharsets.UTF_8);
	}

	static List<String> sql(String query, Object... params) throws Exception {
		List<String> rows = new ArrayList<>();
		// Uses its own connection with the default credentials that Config writes, separate from
		// the plug-in's, so it also works before start and after stop.
		try(Connection c = DriverManager.getConnection("jdbc:mysql://localhost:3306/simpleauth", "simpleauth", "simpleauth")) {
			PreparedStatement ps = c.prepareStatement(query);
			for(int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
			// execute is true only when the statement yields a result set, such as SELECT or SHOW.
			// DROP and UPDATE return an empty list.
			if(ps.execute()) {
				ResultSet rs = ps.executeQuery();
				while(rs.next()) {
					String row = "";
					// Columns are joined by single spaces, so a row reads like hash 1 0.
					for(int i = 1; i <= rs.getMetaData().getColumnCount(); i++) row += (i > 1 ? " " : "") + rs.getString(i);
					rows.add(row);
				}
			}
		}
		return rows;
	}

	/** The player's rows: password hash, whether a verification and a login were saved. */
	static List<String> rows(String name) throws Exception {
		// Comparisons such as lastLogin > 0 come back as 1 or 0. The lookup relies on a new Player
		// with the same name giving the same uuid as the one that registered.
		return sql("SELECT password, lastECodeVerification > 0, lastLogin > 0 FROM simpleauth WHERE uuid = ?", new Player(name).getUniqueId().toString());
	}

	/**
	 * Listeners in first are registered without an owning plug-in, before any plug-in is loaded.
	 * All start-up output, including the enable and update-check lines, is returned.
	 */
	private String start(String yaml, Listener... first) throws Exception {
		CONFIG.getParentFile().mkdirs();
		Files.writeString(CONFIG.toPath(), yaml);
		return capture(() -> {
			server = new Server();
			for(Listener listener : first) server.getPluginManager().registerEvents(listener, null);
			server.loadPlugins();
		});
	}

	/**
	 * Each line is a Server.run line such as join alice or chat alice text. The output of all
	 * lines comes back as one string.
	 */
	private String run(String... lines) throws Exception {
		return capture(() -> {
			for(String line : lines) server.run(line);
		});
	}

	static String code(String out) {
		Matcher m = CODE.matcher(out);
		String code = null;
		while(m.find()) code = m.group(1);
		return code;
	}

	/** Registers through the commands and the chat; the player is kicked afterwards. */
	private void register(String name, String password) throws Exception {
		// A bare /register only prints the hint, so an argument is passed. The password then goes
		// by chat and so never appears in a command line.
		run("join " + name, "chat " + name + " /register x", "chat " + name + " " + password);
	}

	/** Rejoins and types the verification code shown. */
	private String verify(String name) throws Exception {
		// The code is read from the join output before being typed back in chat.
		return run("chat " + name + " " + code(run("join " + name)));
	}

	/** Rejoins, types the verification code and logs in. */
	private String login(String name, String password) throws Exception {
		verify(name);
		// /login is typed bare, then the password follows in chat, as in the register flow.
		return run("chat " + name + " /login", "chat " + name + " " + password);
	}

	@Test
	void enablesWithConfigAndTableAndStops() throws Exception {
		// Only login.expire is given, so every other key must come from the defaults while 2h is
		// kept rather than replaced by 30m.
		String out = start("Options:\n  login:\n    expire: 2h\n");
		assertTrue(out.contains("Enabling SimpleAuth v1.0"));
		// The default update-url is an empty string, which cannot be opened as a URL, so the check
		// fails on a default start.
		assertTrue(out.contains("The update check failed!"));
		String config = Files.readString(CONFIG.toPath());
		for(String key : new String[] {"enable: true", "language: EN", "registration-kick: true", "expire: 2h", "expire: 7d", "update-url:",
				"hostname: localhost", "port: 3306", "database: simpleauth", "username: simpleauth", "password: simpleauth"}) {
			assertTrue(config.contains(key), key);
		}
		assertFalse(config.contains("expire: 30m"));
		assertEquals(List.of("simpleauth"), sql("SHOW TABLES LIKE 'simpleauth'"));
		// /login is refused for a player not yet registered, and a bare /register gives the hint.
		out = run("join alice", "chat alice /login", "chat alice /register");
		assertTrue(out.contains("You are not registered yet!"));
		assertTrue(out.contains("Hint: /register"));
		server.stop();
		// Disabling the plug-in must close and clear its database connection.
		assertFalse(Authentification.getInstance().getPluginSQLConnection().isConnected());
	}

	@Test
	void disablesItselfByConfigBeforeTheDatabase() throws Exception {
		String out = start("Options:\n  enable: false\n");
		// With enable false the plug-in stops before connecting: no connection object exists, no
		// table is made, and it leaves the plug-in list.
		assertTrue(out.contains("INFO: Plugin disabled {'enable = false' : at config.yml}"));
		assertEquals(0, server.getPluginManager().getPlugins().length);
		assertNull(Authentification.getInstance().getPluginSQLConnection());
		assertEquals(List.of(), sql("SHOW TABLES LIKE 'simpleauth'"));
		// Commands are looked up only among loaded plug-ins, so /login is unknown here.
		assertTrue(run("join alice", "chat alice /login").contains("Unknown command: /login"));
	}

	@Test
	void updateCheckTellsNewerAndUpToDate() throws Exception {
		File latest = new File("latest-version.txt");
		// A local file URI serves as the update URL. Its first line, 1.1, differs from the running
		// 1.0.
		Files.writeString(latest.toPath(), "1.1\n");
		assertTrue(start("Options:\n  update-url: " + latest.toURI() + "\n").contains("A new version of SimpleAuth is available: v1.1"));
		Files.writeString(latest.toPath(), "1.0\n");
		// checkUpdate rereads the URL from the config on each call, so rewriting the file is
		// enough for a second check.
		assertTrue(capture(() -> new Updater(Authentification.getInstance()).checkUpdate()).contains("SimpleAuth is up to date!"));
	}

	@Test
	void registersWithTheChatPasswordAndKicks() throws Exception {
		start("");
		// The last line has no chat prefix, so it comes from the console, and /register refuses a
		// non-player.
		String out = run("join alice", "chat alice /register", "chat alice /register x", "chat alice secret", "/register x");
		assertTrue(out.contains("[to alice] [SimpleAuth] > Hint: /register"));
		assertTrue(out.contains("[to alice] [SimpleAuth] > Please enter a password in the chat!"));
		assertTrue(out.contains("[to alice] [SimpleAuth] > Success!"));
		assertTrue(out.contains("alice was kicked: [SimpleAuth] > You have registered successfully! \n Please rejoin the server!"));
		assertTrue(out.contains("[SimpleAuth] > Only for players!"));
		// The password typed in chat must not be printed as chat.
		assertFalse(out.contains("secret"));
		register("bob", "other");
		// The stored password is String.hashCode of the plain text, and both times stay 0 until
		// verification and login.
		assertEquals(List.of("" + "secret".hashCode() + " 0 0"), rows("alice"));
		assertEquals(List.of("" + "other".hashCode() + " 0 0"), rows("bob"));
		assertTrue(run("join alice", "chat alice /register x").contains("You are already registered!"));
	}

	@Test
	void logsInWithTheRightPasswordOnly() throws Exception {
		start("", new Recorder());
		register("alice", "secret");
		String code = code(run("join alice"));
		// The steps in order: the code first; then /login a, which gets only the hint; then a bare
		// /login; then a wrong and finally the right password in chat.
		String out = run("chat alice " + code, "chat alice /login a", "chat alice /login", "chat alice wrong", "chat alice secret");
		assertTrue(out.contains("Hint: /login"));
		assertTrue(out.contains("Please enter your password in the chat!"));
		assertTrue(out.contains("The entered password is not correct!"));
		assertTrue(out.endsWith("[to alice] [SimpleAuth] > Success!\n"));
		// Neither the code nor the typed passwords appear as public chat.
		assertFalse(out.contains("<alice>"));
		assertTrue(seen.contains("login alice"));
		// Once logged in, both /login and /register answer already logged in, plain chat passes
		// through, and no kick happens.
		out = run("chat alice /login", "chat alice /register x", "chat alice hello", "join bob", "chat bob /login");
		assertTrue(out.contains("[to alice] [SimpleAuth] > You are already logged in!\n[to alice] [SimpleAuth] > You are already logged in!"));
		assertTrue(out.contains("<alice> hello"));
		assertFalse(out.contains("kicked"));
		assertTrue(out.contains("[to bob] [SimpleAuth] > You are not registered yet!"));
		assertEquals(List.of("" + "secret".hashCode() + " 1 1"), rows("alice"));
	}

	@Test
	void verificationCodeIsAskedUntilTypedAndThenSaved() throws Exception {
		start("");
		register("alice", "secret");
		// After a wrong code the prompt is printed again and ends the output.
		String out = run("join alice", "chat alice 0a0a");
		String code = code(out);
		assertTrue(code.matches("[0-9][a-zA-Z][0-9][a-zA-Z]"));
		assertTrue(out.endsWith("Please enter the following code to verify: " + code + "\n"));
		// Another player joining in between does not disturb alice's pending code.
		assertTrue(run("join frank", "chat alice " + code).contains("[to alice] [SimpleAuth] > Success!"));
		assertEquals(List.of("" + "secret".hashCode() + " 1 0"), rows("alice"));
		out = run("quit alice", "join alice", "move alice", "join bob");
		// After rejoining, alice is not asked for a code again but told to log in. The single
		// verify prompt belongs to bob's join.
		assertEquals(1, out.split("verify").length - 1);
		assertTrue(out.contains("Please login to continue! (/login)"));
		// bob is not registered, yet typing the code succeeds and no row is written for him.
		assertTrue(run("chat bob " + code(out)).contains("[to bob] [SimpleAuth] > Success!"));
		assertEquals(List.of(), rows("bob"));
	}

	@Test
	void loginIsRememberedOnJoinAndOnMove() throws Exception {
		start("");
		register("alice", "secret");
		login("alice", "secret");
		register("bob", "other");
		verify("bob");
		// alice logged in before quitting, so after rejoining she may break and move. bob only
		// verified, so he is held back.
		String out = run("quit alice", "join alice", "break alice", "move alice", "move bob");
		assertTrue(out.contains("alice break: allowed"));
		assertTrue(out.contains("alice moved"));
		assertTrue(out.contains("bob was held back"));
		// Setting bob's lastLogin to now in the database is enough for him to move and take damage
		// without typing /login.
		sql("UPDATE simpleauth SET lastLogin = ? WHERE uuid = ?", System.currentTimeMillis(), new Player("bob").getUniqueId().toString());
		assertTrue(run("move bob", "damage bob other").contains("bob moved\nbob damage by other: allowed"));
	}

	@Test
	void guardsPlayersWhoAreNotLoggedInOrVerified() throws Exception {
		start("");
		String code = code(run("join carol"));
		// Of the eight actions, break, place, drop and the three damage kinds report cancelled (6
		// in all). Move prints held back, and the chat line is swallowed.
		String out = run("move carol", "chat carol hi", "break carol", "place carol", "drop carol", "damage carol block", "damage carol entity", "damage carol other");
		assertTrue(out.contains("[to carol] [SimpleAuth] > Please enter the following code to verify: " + code + "\ncarol was held back"));
		assertFalse(out.contains("<carol>"));
		assertEquals(6, out.split(": cancelled").length - 1);
		// A split into 2 parts means each held-back move shows the code prompt exactly once,
		// directly before it.
		assertEquals(2, run("move carol").split("verify: " + code + "\ncarol was held back").length);
		register("alice", "secret");
		verify("alice");
		out = run("quit alice", "join alice", "move alice", "move alice", "chat alice hi", "break alice");
		// Two moves give one login prompt but two held-back lines.
		assertEquals(1, out.split("Please login to continue! \\(/login\\)").length - 1);
		assertEquals(2, out.split("alice was held back").length - 1);
		assertTrue(out.contains("alice break: cancelled"));
		assertFalse(out.contains("<alice>"));
		// Damage to an entity that is not a player must not be cancelled.
		EntityDamageEvent other = new EntityDamageEvent(new Entity() {});
		server.getPluginManager().callEvent(other);
		assertFalse(other.isCancelled());
	}

	@Test
	void quitAndKickForgetLoginAndCode() throws Exception {
		start("");
		register("alice", "secret");
		login("alice", "secret");
		Authentification plugin = Authentification.getInstance();
		Player alice = server.getPlayer("alice");
		run("join bob");
		Player bob = server.getPlayer("bob");
		assertTrue(plugin.getLoggedPlayerList().contains(alice));
		assertTrue(plugin.getCodePlayerList().contains(bob));
		// bob's registration ends in a kick, which must clear him from the code list, just as quit
		// clears alice from the logged list.
		run("quit alice", "chat bob /register x", "chat bob other");
		assertTrue(plugin.getLoggedPlayerList().isEmpty());
		assertTrue(plugin.getCodePlayerList().isEmpty());
	}

	@Test
	void speaksGermanWhenSelected() throws Exception {
		start("Options:\n  language: DE\n");
		String out = run("join alice", "chat alice /login x", "chat alice /register x", "chat alice secret");
		assertTrue(out.contains("Bitte gib den folgenden Code ein um dich zu verifizieren:"));
		assertTrue(out.contains("Tipp: /login"));
		assertTrue(out.contains("Erfolg!"));
		assertTrue(out.contains("Bitte betrete den Server neu!"));
		server.stop();
		// An unsupported language such as FR falls back to English messages.
		start("Options:\n  language: FR\n");
		assertTrue(run("join bob", "chat bob /login").contains("Please enter the following code to verify:"));
	}

	@Test
	void firesEventsAndHonoursTheirChanges() throws Exception {
		start("", new Recorder());
		register("alice", "secret");
		login("alice", "secret");
		register("bob", "other");
		verify("bob");
		String out = run("chat bob /login", "chat bob other", "join dave", "chat dave WXYZ", "join erin", "move erin");
		// Each register event sits between two code events, one from the register join and one
		// from the verify join. bob gets a pre-login event but no login event, because his
		// contents were cleared.
		assertEquals(List.of("code alice", "register alice", "code alice", "pre-login alice", "login alice",
				"code bob", "register bob", "code bob", "pre-login bob", "code dave", "code erin"), seen);
		assertFalse(out.contains("[to bob] [SimpleAuth] > Success!"));
		assertFalse(Authentification.getInstance().getLoggedPlayerList().contains(server.getPlayer("bob")));
		assertTrue(out.contains("[to dave] [SimpleAuth] > Please enter the following code to verify: WXYZ"));
		assertFalse(out.contains("[to erin] [SimpleAuth] > Please enter the following code"));
		assertTrue(out.contains("[to erin] [SimpleAuth] > You are not registered yet!"));
		assertTrue(out.contains("[to dave] [SimpleAuth] > Success!"));
		register("carol", "third");
		// carol's login event is cancelled, so there is no Success!, and only her verification
		// time is saved.
		assertFalse(login("carol", "third").contains("Success!"));
		assertEquals(List.of("" + "third".hashCode() + " 1 0"), rows("carol"));
	}

	@Test
	void offersItsCallsToOtherPlugins() throws Exception {
		start("");
		Authentification plugin = Authentification.getInstance();
		assertEquals("EN", plugin.getSelectedLanguage());
		assertEquals("simpleauth", plugin.getPluginConfig().loadConfiguration().getString("MySQL.database"));
		SQLHandler handler = plugin.getPluginSQLConnection().getHandler();
		// Calls the handler as another plug-in would. The uuid strings here need no Player behind
		// them.
		handler.insertEntry("u1", "pw");
		handler.updateData("u1", "pw2", 5L, 6L);
		assertTrue(handler.isRegistered("u1"));
		assertEquals("pw2", handler.getUserPassword("u1"));
		assertEquals(5L, handler.getLastUserECodeVerification("u1"));
		assertEquals(6L, handler.getLastLogin("u1"));
		assertFalse(handler.isRegistered("u2"));
		// An unknown uuid gives the fallback values: failed:null for the password and -1 for both
		// times.
		assertEquals("failed:null", handler.getUserPassword("u2"));
		assertEquals(-1L, handler.getLastUserECodeVerification("u2"));
		assertEquals(-1L, handler.getLastLogin("u2"));
	}

	@Test
	void hidesPasswordsFromAdvancedLog() throws Exception {
		start("");
		// Without AdvancedLog loaded, its version is null and support is off.
		assertNull(Authentification.getAdvancedLogServerVersion());
		assertFalse(Authentification.advancedLogSupport());
		server.stop();
		server = new Server();
		// AdvancedLog is loaded by hand under version 2.3 before loadPlugins enables SimpleAuth.
		server.load(Logger.class, "AdvancedLog", "2.3", List.of());
		server.loadPlugins();
		JavaPlugin plugin = Authentification.getInstance();
		server.getPluginManager().registerEvents(new AdvancedLogListeners(), plugin);
		assertEquals("2.3", Authentification.getAdvancedLogServerVersion());
		assertTrue(Authentification.isServerAdvancedLogVersion());
		assertTrue(Authentification.advancedLogSupport());
		run("join alice", "chat alice hello", "chat alice /register x", "chat alice secret");
		// The plain chat line is logged as typed and the password line is masked. The /register
		// command goes through command handling, not chat, so it is not logged.
		assertEquals(List.of("hello", "Entered password > [-]"), Files.readAllLines(new File("plugins/AdvancedLog/alice/chat-commandslog.log").toPath()));
	}
}
