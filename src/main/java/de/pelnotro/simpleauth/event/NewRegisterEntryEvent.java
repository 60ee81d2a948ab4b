package de.pelnotro.simpleauth.event;

import java.util.ArrayList;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * This event will be called when a new entry will be registered
 *
 */
public class NewRegisterEntryEvent extends Event implements Cancellable {

	private static HandlerList handlers = new HandlerList();
	private boolean cancelled = false;
	private String entry;
	private int password;
	private ArrayList<String> entryRegistration = new ArrayList<>();
	private String[] args;

	public NewRegisterEntryEvent(String entry, int password, String[] args) {
		this.entryRegistration.add(entry);
		this.args = args;
		this.entry = entry;
		this.password = password;
	}

	/**
	 * Returns the recent entry name
	 * 
	 * @return Entry
	 */
	public String getEntry() {
		return entry;
	}

	/**
	 * Returns the password as integer
	 * 
	 * @return Password as integer
	 */
	public int getPassword() {
		return password;
	}

	public String[] getArguments() {
		return args;
	}

	public ArrayList<String> getEntryRegistrationContents() {
		return entryRegistration;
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
