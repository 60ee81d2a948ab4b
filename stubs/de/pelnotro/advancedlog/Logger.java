// Stand-in for the AdvancedLog plug-in (not served by any registry): writes each player's chat to the player's
// log file under plugins/AdvancedLog/, firing a ServerLogEvent before each line, which a listener may cancel.
package de.pelnotro.advancedlog;

import de.pelnotro.advancedlog.data.PlayerLog;
import de.pelnotro.advancedlog.events.ServerLogEvent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Logger extends JavaPlugin implements Listener {

	private static Logger instance;

	public static Logger getInstance() {
		return instance;
	}

	@Override
	public void onEnable() {
		instance = this;
		getServer().getPluginManager().registerEvents(this, this);
	}

	@EventHandler
	public void onChat(AsyncPlayerChatEvent e) {
		PlayerLog log = new PlayerLog(e.getPlayer());
		ServerLogEvent event = new ServerLogEvent(ServerLogEvent.LogType.CHAT, log);
		getServer().getPluginManager().callEvent(event);
		if (!event.isCancelled()) {
			log.put(log.getPlayerDir("chat-commandslog"), e.getMessage());
		}
	}
}
