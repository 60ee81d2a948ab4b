/*
 * Cancellable Bukkit event fired when a registered, not yet logged-in player runs /login. It
 * carries the player, the command arguments and a per-event list of players.
 */
package de.pelnotro.simpleauth.event;

import java.util.ArrayList;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * This event will be called when a player will be logging in with
 * "/login"
 *
 */
public class PlayerPreLoginEvent extends Event implements Cancellable {

	private static HandlerList handlers = new HandlerList();
	private boolean cancelled = false;
	private ArrayList<Player> preLogin = new ArrayList<>();
	private Player player;
	private String[] args;

	public PlayerPreLoginEvent(Player player, String[] args) {
		// The list starts with exactly one entry, the constructor's player. getPreLoginContents
		// returns this same ArrayList, so listeners can change its contents.
		this.preLogin.add(player);
		this.args = args;
		this.player = player;
	}

	public Player getPlayer() {
		return player;
	}

	/**
	 * Returns the caller's array as given. Commands fires this event only when the array is empty.
	 */
	public String[] getArguments() {
		return args;
	}

	public ArrayList<Player> getPreLoginContents() {
		return preLogin;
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
