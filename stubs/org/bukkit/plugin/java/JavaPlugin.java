// Stand-in for the Bukkit server: the base of a plug-in's main class; the Server fills in its description and commands.
package org.bukkit.plugin.java;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {

	private PluginDescriptionFile description;
	private final Map<String, Command> commands = new HashMap<>();

	public void initialize(PluginDescriptionFile description, Iterable<String> commandNames) {
		this.description = description;
		for (String name : commandNames) {
			commands.put(name, new Command(name));
		}
	}

	@Override
	public void onEnable() {
	}

	@Override
	public void onDisable() {
	}

	public Server getServer() {
		return Bukkit.getServer();
	}

	public Command getCommand(String name) {
		return commands.get(name);
	}

	@Override
	public PluginDescriptionFile getDescription() {
		return description;
	}
}
