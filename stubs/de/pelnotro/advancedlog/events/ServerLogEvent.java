// Stand-in for the AdvancedLog plug-in: fired before a line is written to a log; cancelled, the line is not written.
package de.pelnotro.advancedlog.events;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class ServerLogEvent extends Event implements Cancellable {

	public enum LogType {
		CHAT
	}

	private static final HandlerList handlers = new HandlerList();
	private final LogType type;
	private final Object logFile;
	private boolean cancelled;

	public ServerLogEvent(LogType type, Object logFile) {
		this.type = type;
		this.logFile = logFile;
	}

	public LogType getType() {
		return type;
	}

	public Object getLogFile() {
		return logFile;
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void setCancelled(boolean cancel) {
		this.cancelled = cancel;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}
}
