/*
 * Wraps the plug-in's YAML config file. setDefaults loads the file, adds missing keys and saves it
 * back. loadConfiguration builds a fresh copy from disk on each call, so every caller sees the
 * file as last saved.
 */
package de.pelnotro.simpleauth.datahandling;

import java.io.File;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Configuration manager
 * class for the plugin's config.yml
 *
 */
public class Config {

	private File file;
	private String prefix = "§7[§eSimpleAuth§7] §8> §r";
	
	public Config(File file) {
		this.file = file;
	}
	
	public void mkdirs() {
		file.getParentFile().mkdirs();
	}
	
	/**
	 * Writes every key the plugin reads that the file lacks; values the admin set are kept.
	 */
	public void setDefaults() {
		YamlConfiguration config = loadConfiguration();
		setDefault(config, "Options.enable", true);
		setDefault(config, "Options.language", "EN");
		setDefault(config, "Options.registration-kick", true);
		setDefault(config, "Options.login.expire", "30m");
		setDefault(config, "Options.verify-code.expire", "7d");
		setDefault(config, "Options.update-url", "");
		setDefault(config, "MySQL.hostname", "localhost");
		setDefault(config, "MySQL.port", 3306);
		setDefault(config, "MySQL.database", "simpleauth");
		setDefault(config, "MySQL.username", "simpleauth");
		setDefault(config, "MySQL.password", "simpleauth");
		try {
			// If saving fails, the added defaults exist only in this local copy, and later
			// loadConfiguration calls reread the file without them.
			config.save(file);
		} catch(IOException e) {
			e.printStackTrace();
			Bukkit.getConsoleSender().sendMessage(prefix + "§cThe config could not be saved!");
		}
	}
	
	private void setDefault(YamlConfiguration config, String path, Object value) {
		// contains is true for any value the admin wrote, even false or an empty string. So
		// Options.enable: false or a login expire of 2h survives and is not reset to its default.
		if(!config.contains(path)) {
			config.set(path, value);
		}
	}
	
	public YamlConfiguration loadConfiguration() {
		return YamlConfiguration.loadConfiguration(file);
	}
}
