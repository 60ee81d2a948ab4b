/*
 * Runs the SimpleAuth plugin's startup and shutdown, and keeps the state that other classes reach
 * through getInstance. onEnable sets the static instance and writes config defaults. It then reads
 * Options.enable and either disables the plugin or opens the MySQL connection, creates the table
 * and registers the listeners and the login/register commands. The static helpers detect an
 * installed plugin named AdvancedLog by scanning the server's plugin list. createRandomCode builds
 * short random codes.
 */
package de.pelnotro.simpleauth;

import de.pelnotro.advancedlog.Logger;
import de.pelnotro.simpleauth.datahandling.Config;
import de.pelnotro.simpleauth.datahandling.MySQLConnection;
import de.pelnotro.simpleauth.plugin.Commands;
import de.pelnotro.simpleauth.plugin.Listeners;

import java.io.File;
import java.util.ArrayList;
import java.security.SecureRandom;

import org.apache.commons.lang.RandomStringUtils;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main Class
 * for the server plugin SimpleAuth
 *
 */
public class Authentification extends JavaPlugin {

	/**
	 * Set at the start of onEnable; the static AdvancedLog helpers reach the server through it, so
	 * calling them before enabling fails.
	 */
	private static Authentification instance;
	
	private boolean enable;
	
	private File file = new File("plugins/SimpleAuth/config.yml");
	/**
	 * The config path is relative to the server's working directory; onEnable creates its folders
	 * and defaults before anything reads it.
	 */
	private Config con = new Config(file);
	
	/**
	 * Stays null when the config disables the plugin, which is why onDisable checks it before
	 * disconnecting.
	 */
	private MySQLConnection sqlcon;
	
	/**
	 * The getters below return these same list objects, so other classes add and remove players on
	 * them directly.
	 */
	private ArrayList<Player> logged = new ArrayList<>();
	private ArrayList<Player> code = new ArrayList<>();
	
	/**
	 * Public, static and mutable, so other classes use them without going through the instance.
	 */
	public static ArrayList<Player> loggers = new ArrayList<>();
	public static ArrayList<String> regers = new ArrayList<>();
	
	/**
	 * Set once at the end of a successful onEnable; advancedLogSupport checks it before scanning
	 * plugins.
	 */
	private static boolean advancedLogEnabled = false;
	
	/**
	 * One shared generator supplies both the digits and the letters of createRandomCode.
	 */
	private static final SecureRandom CODE_RANDOM = new SecureRandom();
	
	@Override
	public void onEnable() {
		// This must come first, because getAdvancedLogServerVersion, called at the end of the
		// enabled branch, reaches the server through getInstance.
		instance = this;
		con.mkdirs();
		// Folders and default values must exist before the enable flag is read below.
		con.setDefaults();
		
		Updater check = new Updater(this);
		check.checkUpdate();
		
		enable = con.loadConfiguration().getBoolean("Options.enable");
		
		if(!enable) {
			getServer().getConsoleSender().sendMessage("§7[§eSimpleAuth§7] §8> §6INFO: Plugin disabled {'enable = false' : at config.yml}");
			// Disabling here leaves sqlcon null and registers no listeners or commands.
			getServer().getPluginManager().disablePlugin(this);
		} else {
			YamlConfiguration config = con.loadConfiguration();
			sqlcon = new MySQLConnection(config.getString("MySQL.hostname"), config.getString("MySQL.port"), config.getString("MySQL.database"), config.getString("MySQL.username"), config.getString("MySQL.password"));
			// The connection must be opened before the table is created, since
			// createTableIfNotExists only prints an error when not connected.
			sqlcon.connect();
			sqlcon.getHandler().createTableIfNotExists();
			
			getServer().getPluginManager().registerEvents(new Listeners(), this);
			getCommand("login").setExecutor(new Commands());
			getCommand("register").setExecutor(new Commands());
			// A non-null version means a plugin named AdvancedLog was found at enable time.
			advancedLogEnabled = getAdvancedLogServerVersion() != null;
		}
	}
	
	@Override
	public void onDisable() {
		if(sqlcon != null) sqlcon.disconnect();
	}
	
	public static Authentification getInstance() {
		return instance;
	}
	
	public String getSelectedLanguage() {
		return con.loadConfiguration().getString("Options.language");
	}
	
	public Config getPluginConfig() {
		return con;
	}
	
	public MySQLConnection getPluginSQLConnection() {
		return sqlcon;
	}
	
	public ArrayList<Player> getLoggedPlayerList() {
		return logged;
	}
	
	public ArrayList<Player> getCodePlayerList() {
		return code;
	}
	
	/**
	 * Returns true only when the enable-time flag is set and a plugin named AdvancedLog is still
	 * in the list; the list is scanned again on each call.
	 */
	public static boolean advancedLogSupport() {
		
		if(advancedLogEnabled) {
			for(Plugin pl : getInstance().getServer().getPluginManager().getPlugins()) {
				if(pl.getDescription().getName().equals("AdvancedLog")) {
					return true;
				}
			}
			return false;
		} else return false;
	}
	
	public static boolean isServerAdvancedLogVersion() {
		
		// Version of the linked AdvancedLog library, compared below with the version of the
		// installed AdvancedLog plugin.
		String libv = Logger.getInstance().getDescription().getVersion();
		// The string "null" marks "not found"; if several plugins share the name, the last one
		// listed wins.
		String sv = "null";
		
		for(Plugin pl : getInstance().getServer().getPluginManager().getPlugins()) {
			if(pl.getDescription().getName().equals("AdvancedLog")) {
				sv = pl.getDescription().getVersion();
			}
		}
		if(sv.equals("null")) {
			return false;
		}
		else {
			// Exact string match only, so "1.2" against "1.2" is true but "1.2" against "1.2.0" is
			// false.
			if(libv.equals(sv)) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	public static String getAdvancedLogServerVersion() {
		
		String sv = "null";
		
		for(Plugin pl : getInstance().getServer().getPluginManager().getPlugins()) {
			if(pl.getDescription().getName().equals("AdvancedLog")) {
				sv = pl.getDescription().getVersion();
			}
		}
		// Turns the "null" marker into a real null, so a plugin whose version string is literally
		// "null" is also reported as absent.
		if(sv.equals("null")) {
			return null;
		} else {
			return sv;
		}
	}
	
	/**
	 * Builds a four-character code that alternates digit and letter: digits 3 and 7 with letters
	 * "a" and "K" give "3a7K". With start and end 0 and letters only, RandomStringUtils picks from
	 * the ASCII letters in both cases.
	 */
	public static String createRandomCode() {
		int[] num = new int[2];
			
		num[0] = CODE_RANDOM.nextInt(10);
		num[1] = CODE_RANDOM.nextInt(10);
			
		String[] letters = new String[2];
			
		letters[0] = RandomStringUtils.random(1, 0, 0, true, false, null, CODE_RANDOM);
		letters[1] = RandomStringUtils.random(1, 0, 0, true, false, null, CODE_RANDOM);
			
		return "" + num[0] + letters[0] + num[1] + letters[1];
	}
}
