/*
 * Cancellable Bukkit event that carries a player, the password they supplied and the plugin's
 * MySQLConnection. Listeners read these through getters and can veto the event with
 * setCancelled(true). cancelled starts out false for every new instance.
 */
package de.pelnotro.simpleauth.event;

import de.pelnotro.simpleauth.datahandling.MySQLConnection;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class PlayerLoginEvent extends Event implements Cancellable {

	/**
	 * One HandlerList is shared by all instances, and Bukkit finds it through the static
	 * getHandlerList.
	 */
	private static HandlerList handlers = new HandlerList();
	private boolean cancelled = false;
	private Player player;
	private String password;
	private MySQLConnection sqlcon;

	public PlayerLoginEvent(Player player, String password, MySQLConnection sqlcon) {
		this.player = player;
		this.password = password;
		this.sqlcon = sqlcon;
	}

	public Player getPlayer() {
		return player;
	}

	/**
	 * Returns the recent password
	 * 
	 * @return Password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * Returns the plugin's MySQLConnection
	 * 
	 * @return SQL connection
	 */
	public MySQLConnection getSQLConnection() {
		// Returns the same connection object the caller passed in, without opening or checking it.
		return sqlcon;
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void setCancelled(boolean cancel) {
		this.cancelled = cancel;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

}
