/*
 * Hides chat lines from the logging library's player logs while a player is logging in or
 * registering. It writes a fixed placeholder to that player's chat-commands log and cancels the
 * original log event.
 */
package de.pelnotro.simpleauth.event;

import de.pelnotro.advancedlog.data.PlayerLog;
import de.pelnotro.advancedlog.events.ServerLogEvent;
import de.pelnotro.simpleauth.Authentification;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * Listener for logging
 * 
 * @deprecated
 *
 */
@Deprecated
public class AdvancedLogListeners implements Listener {

	@EventHandler
	public void onLog(ServerLogEvent e) {
		if (e.getType() == ServerLogEvent.LogType.CHAT && e.getLogFile() instanceof PlayerLog) {
			PlayerLog log = (PlayerLog) e.getLogFile();
			Player p = log.toPlayer();
			// loggers is checked with the Player object, while regers is checked with the player's
			// name.
			if (Authentification.loggers.contains(p) || Authentification.regers.contains(p.getName())) {
				log.put(log.getPlayerDir("chat-commandslog"), "Entered password > [-]");
				e.setCancelled(true);
				System.out.println("Should cancelled");
			}
		}
	}
}
