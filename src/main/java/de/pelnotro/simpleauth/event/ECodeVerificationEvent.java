package de.pelnotro.simpleauth.event;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * This event will be called when an ECode is getting verified
 *
 */
public class ECodeVerificationEvent extends Event implements Cancellable {

	private static HandlerList handlers = new HandlerList();
	private boolean cancelled = false;
	private Player player;
	private String eCode;
	private boolean hasExpired;

	public ECodeVerificationEvent(Player player, String eCode, boolean hasExpired) {
		this.player = player;
		this.eCode = eCode;
		this.hasExpired = hasExpired;
	}

	public Player getPlayer() {
		return player;
	}

	/**
	 * Returns the recent ECode
	 * 
	 * @return Recent ECode
	 */
	public String getECode() {
		return eCode;
	}

	/**
	 * Changes the recent ECode (Only when length is >= 4)
	 * 
	 * @param newValue
	 */
	public void changeECode(String newValue) {
		if (newValue.length() >= 4)
			this.eCode = newValue;
		else {
			Exception ex = new Exception("Invalid ECode");
			ex.printStackTrace();
		}
	}

	public boolean isHasExpired() {
		return hasExpired;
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
