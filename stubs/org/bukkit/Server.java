// Stand-in for the Bukkit server (not served by any registry), no rebuild of a Minecraft server: it loads the
// plug-ins whose plugin.yml is on the class path, keeps the online players in offline mode and runs console lines
// that stand for what players do. Colour codes are dropped when printing.
package org.bukkit;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Scanner;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByBlockEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {

	private final PluginManager pluginManager = new PluginManager();
	private final Map<String, Player> players = new HashMap<>();
	private final Queue<Runnable> tasks = new ArrayDeque<>();
	private final CommandSender console = Server::print;

	public Server() {
		Bukkit.server = this;
	}

	public static void print(String message) {
		System.out.println(message.replaceAll("§.", ""));
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	/**
	 * Returns the Server itself rather than a BukkitScheduler, so scheduler calls land on
	 * Server.runTask.
	 */
	public Server getScheduler() {
		return this;
	}

	/** Runs the task on the main thread once the events of the current console line are done. */
	public void runTask(Plugin plugin, Runnable task) {
		tasks.add(task);
	}

	public Player getPlayer(String name) {
		// Only an exact, case-sensitive name matches here. Bukkit's getPlayer(String) also accepts
		// a case-insensitive name prefix and returns the closest match.
		return players.get(name);
	}

	/** Loads and enables each plug-in whose plugin.yml is on the class path. */
	@SuppressWarnings("unchecked")
	public void loadPlugins() throws Exception {
		Enumeration<URL> urls = getClass().getClassLoader().getResources("plugin.yml");
		while (urls.hasMoreElements()) {
			try (InputStream in = urls.nextElement().openStream()) {
				Map<String, Object> yml = new Yaml().load(in);
				Map<String, Object> commands = (Map<String, Object>) yml.getOrDefault("commands", Map.of());
				load(Class.forName((String) yml.get("main")), (String) yml.get("name"), String.valueOf(yml.get("version")), commands.keySet());
			}
		}
	}

	/** Creates a plug-in's main class and enables it under the name and version given. */
	public JavaPlugin load(Class<?> main, String name, String version, Iterable<String> commands) throws ReflectiveOperationException {
		JavaPlugin plugin = (JavaPlugin) main.getConstructor().newInstance();
		plugin.initialize(new PluginDescriptionFile(name, version), commands);
		// Each plug-in is enabled as soon as it is created, in class-path order. Bukkit first
		// loads all plug-ins and then enables them in dependency order.
		pluginManager.enablePlugin(plugin);
		return plugin;
	}

	public void stop() {
		for (Plugin plugin : pluginManager.getPlugins()) {
			pluginManager.disablePlugin(plugin);
		}
	}

	public void quit(Player player) {
		if (players.remove(player.getName()) != null) {
			pluginManager.callEvent(new PlayerQuitEvent(player));
		}
	}

	/** Runs one console line, then the tasks that plug-ins handed to runTask meanwhile. */
	public void run(String line) {
		String[] words = line.trim().split(" ", 3);
		Player player = words.length > 1 ? players.get(words[1]) : null;
		if (line.startsWith("/")) {
			command(console, line);
		} else if (words[0].equals("join") && words.length > 1) {
			player = new Player(words[1]);
			players.put(player.getName(), player);
			pluginManager.callEvent(new PlayerJoinEvent(player));
		} else if (player == null) {
			print("Unknown line or player: " + line);
		} else if (words[0].equals("quit")) {
			quit(player);
		} else if (words[0].equals("chat")) {
			chat(player, words.length > 2 ? words[2] : "");
		} else if (words[0].equals("move")) {
			PlayerMoveEvent event = new PlayerMoveEvent(player, new Location(), new Location());
			pluginManager.callEvent(event);
			print(player.getName() + (event.getTo() == event.getFrom() ? " was held back" : " moved"));
		} else if (words[0].equals("break")) {
			report(player, "break", new BlockBreakEvent(player));
		} else if (words[0].equals("place")) {
			report(player, "place", new BlockPlaceEvent(player));
		} else if (words[0].equals("drop")) {
			report(player, "drop", new PlayerDropItemEvent(player));
		} else if (words[0].equals("damage")) {
			String by = words.length > 2 ? words[2] : "other";
			report(player, "damage by " + by, by.equals("block") ? new EntityDamageByBlockEvent(player)
					: by.equals("entity") ? new EntityDamageByEntityEvent(player) : new EntityDamageEvent(player));
		} else {
			print("Unknown line or player: " + line);
		}
		while (!tasks.isEmpty()) {
			tasks.poll().run();
		}
	}

	private <E extends Event & Cancellable> void report(Player player, String action, E event) {
		pluginManager.callEvent(event);
		print(player.getName() + " " + action + ": " + (event.isCancelled() ? "cancelled" : "allowed"));
	}

	private void chat(Player player, String text) {
		if (text.startsWith("/")) {
			command(player, text);
			return;
		}
		AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
		// Fired synchronously on the calling thread, whereas Bukkit fires AsyncPlayerChatEvent for
		// player chat off the main thread.
		pluginManager.callEvent(event);
		if (!event.isCancelled()) {
			print("<" + player.getName() + "> " + text);
		}
	}

	private void command(CommandSender sender, String line) {
		String[] words = line.trim().substring(1).split(" ");
		for (Plugin plugin : pluginManager.getPlugins()) {
			Command command = ((JavaPlugin) plugin).getCommand(words[0]);
			if (command != null) {
				command.execute(sender, Arrays.copyOfRange(words, 1, words.length));
				return;
			}
		}
		print("Unknown command: /" + words[0]);
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server();
		server.loadPlugins();
		Scanner in = new Scanner(System.in);
		String line;
		while (in.hasNextLine() && !(line = in.nextLine()).trim().equals("stop")) {
			server.run(line);
		}
		server.stop();
	}
}
