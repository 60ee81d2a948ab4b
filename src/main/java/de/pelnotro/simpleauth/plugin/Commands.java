/*
 * Handles the /login and /register commands for players and replies in German when the selected
 * language is "DE", otherwise in English. Neither command authenticates anything itself. After the
 * logged-in and registration checks pass, it fires PlayerPreLoginEvent or NewRegisterEntryEvent
 * and leaves the rest to listeners of those events.
 */
package de.pelnotro.simpleauth.plugin;

import de.pelnotro.simpleauth.Authentification;
import de.pelnotro.simpleauth.datahandling.SQLHandler;
import de.pelnotro.simpleauth.event.NewRegisterEntryEvent;
import de.pelnotro.simpleauth.event.PlayerPreLoginEvent;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Commands implements CommandExecutor {

	/**
	 * These fields are read once, when the executor is built, so the Authentification instance and
	 * its SQL connection must exist by then.
	 */
	private String lang = Authentification.getInstance().getSelectedLanguage();
	private ArrayList<Player> logged = Authentification.getInstance().getLoggedPlayerList();
	private String prefix = "§7[§eSimpleAuth§7] §8> §r";
	private SQLHandler handler = Authentification.getInstance().getPluginSQLConnection().getHandler();

	/**
	 * Each call builds a fresh executor, which reads those fields again.
	 */
	@Deprecated
	public static Commands getNewInstance() {
		return new Commands();
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String unused, String[] args) {
		if (sender instanceof Player) {
			Player p = (Player) sender;
			if (cmd.getName().equalsIgnoreCase("login")) {
				// /login takes no arguments; any extra argument only shows the hint.
				if (args.length == 0) {
					if (!logged.contains(p)) {
						// Registration is looked up by the player's UUID string.
						if (handler.isRegistered(p.getUniqueId().toString())) {
							Authentification.getInstance().getServer().getPluginManager()
									.callEvent(new PlayerPreLoginEvent(p, args));
						} else if (lang.equals("DE")) {
							p.sendMessage(prefix + "§cDu bist noch nicht registriert! Bitte benutze §e/register §cum fortzufahren!");
						} else {
							p.sendMessage(prefix + "§cYou are not registered yet! Please use §e/register §cto continue!");
						}
					} else if (lang.equals("DE")) {
						p.sendMessage(prefix + "§cDu bist bereits eingeloggt!");
					} else {
						p.sendMessage(prefix + "§cYou are already logged in!");
					}
				} else if (lang.equals("DE")) {
					p.sendMessage(prefix + "§cTipp: /login");
				} else {
					p.sendMessage(prefix + "§cHint: /login");
				}
			} else if (cmd.getName().equalsIgnoreCase("register")) {
				// /register needs exactly one argument, the password; zero or several arguments
				// show the hint.
				if (args.length == 1) {
					if (!logged.contains(p)) {
						if (!handler.isRegistered(p.getUniqueId().toString())) {
							// The event receives String.hashCode of the password, not the text;
							// for example, "abc" becomes 96354.
							int password = args[0].hashCode();
							// The event is given the player's name, while the registration check
							// above uses the UUID.
							Authentification.getInstance().getServer().getPluginManager()
									.callEvent(new NewRegisterEntryEvent(p.getName(), password, args));
						} else if (lang.equals("DE")) {
							p.sendMessage(prefix + "§cDu bist bereits registriert! Bitte benutze §e/login §cum fortzufahren!");
						} else {
							p.sendMessage(prefix + "§cYou are already registered! Please use §e/login §cto continue!");
						}
					} else if (lang.equals("DE")) {
						p.sendMessage(prefix + "§cDu bist bereits eingeloggt!");
					} else {
						p.sendMessage(prefix + "§cYou are already logged in!");
					}
				} else if (lang.equals("DE")) {
					p.sendMessage(prefix + "§cTipp: /register");
				} else {
					p.sendMessage(prefix + "§cHint: /register");
				}
			}
		} else {
			Bukkit.getConsoleSender().sendMessage(prefix + "§cOnly for players!");
		}
		// Always returning true means Bukkit never prints the command's usage text.
		return true;
	}

}
