/*
 * Compares the plug-in's own version with the first line read from the configured update URL and
 * reports the result to the console. Any failure ends in the failure message instead of an
 * exception, for example an empty URL that cannot be parsed or an empty response whose null line
 * cannot be trimmed.
 */
package de.pelnotro.simpleauth;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Update checker
 * reads the newest released version from the URL at Options.update-url
 *
 */
public class Updater {

	private Plugin plugin;
	private String prefix = "§7[§eSimpleAuth§7] §8> §r";
	
	public Updater(Plugin plugin) {
		this.plugin = plugin;
	}
	
	public void checkUpdate() {
		String version = plugin.getDescription().getVersion();
		String url = Authentification.getInstance().getPluginConfig().loadConfiguration().getString("Options.update-url");
		try(BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(url).openStream()))) {
			String latest = reader.readLine().trim();
			// Only exact equality counts as current, so any other remote string, including an
			// older one, is reported as a new version.
			if(latest.equals(version)) {
				Bukkit.getConsoleSender().sendMessage(prefix + "§aSimpleAuth is up to date! (v" + version + ")");
			} else {
				Bukkit.getConsoleSender().sendMessage(prefix + "§eA new version of SimpleAuth is available: v" + latest + " (current: v" + version + ")");
			}
		} catch(Exception e) {
			Bukkit.getConsoleSender().sendMessage(prefix + "§cThe update check failed! (" + e + ")");
		}
	}
}
