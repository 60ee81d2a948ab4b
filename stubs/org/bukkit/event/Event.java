// Stand-in for the Bukkit server: the base of every event.
package org.bukkit.event;

public abstract class Event {

	public abstract HandlerList getHandlers();
}
